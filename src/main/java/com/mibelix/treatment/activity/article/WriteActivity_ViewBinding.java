/*
 * Connects WriteActivity's annotated fields to views in its layout. It also routes clicks on the
 * add-image and take-photo buttons to onViewClicked through debouncing listeners. unbind undoes
 * both and may run only once.
 */
package com.mibelix.treatment.activity.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class WriteActivity_ViewBinding implements Unbinder {
  private WriteActivity target;

  private View viewAddImage;

  private View viewTakePhoto;

  @UiThread
  public WriteActivity_ViewBinding(WriteActivity target) {
    // With no root given, views are looked up under the window's decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WriteActivity_ViewBinding(final WriteActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, makes this lookup fail, and the quoted field name
    // appears in the error.
    target.mTextLength = Utils.findRequiredViewAsType(source, R.id.text_length, "field 'mTextLength'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mWriteList = Utils.findRequiredViewAsType(source, R.id.write_list, "field 'mWriteList'", RecyclerView.class);
    target.mWriteTitle = Utils.findRequiredViewAsType(source, R.id.write_title, "field 'mWriteTitle'", EditText.class);
    target.mWriteChk = Utils.findRequiredViewAsType(source, R.id.write_chk, "field 'mWriteChk'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.write_add_image, "method 'onViewClicked'");
    // The button view is kept so that unbind can remove its listener later.
    viewAddImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_take_photo, "method 'onViewClicked'");
    viewTakePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WriteActivity target = this.target;
    // Clearing the target first makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextLength = null;
    target.mContent = null;
    target.mWriteList = null;
    target.mWriteTitle = null;
    target.mWriteChk = null;

    // Removing the listeners stops the anonymous listeners, which capture the activity, from being
    // kept alive by the views.
    viewAddImage.setOnClickListener(null);
    viewAddImage = null;
    viewTakePhoto.setOnClickListener(null);
    viewTakePhoto = null;
  }
}
