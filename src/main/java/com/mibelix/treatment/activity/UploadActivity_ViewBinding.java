/*
 * Connects UploadActivity's RecyclerView field and the uploading button's click to the activity,
 * and reverses both in unbind, which may run only once.
 */
package com.mibelix.treatment.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class UploadActivity_ViewBinding implements Unbinder {
  private UploadActivity target;

  private View viewUploading;

  @UiThread
  public UploadActivity_ViewBinding(UploadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadActivity_ViewBinding(final UploadActivity target, View source) {
    this.target = target;

    View view;
    // The list is only looked up and cast to RecyclerView; no listener is attached, so unbind just
    // nulls the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.upload_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.uploading, "method 'uploading'");
    viewUploading = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uploading();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadActivity target = this.target;
    // Nulling target first makes a second unbind throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    viewUploading.setOnClickListener(null);
    viewUploading = null;
  }
}
