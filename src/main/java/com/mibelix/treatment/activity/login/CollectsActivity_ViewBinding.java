/*
 * Connects CollectsActivity's two view fields to the views in its layout and clears them again on
 * unbind. The one-argument constructor searches the activity's whole decor view. Looking up a
 * missing or mistyped view fails with an exception that names the field.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class CollectsActivity_ViewBinding implements Unbinder {
  private CollectsActivity target;

  @UiThread
  public CollectsActivity_ViewBinding(CollectsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectsActivity_ViewBinding(CollectsActivity target, View source) {
    this.target = target;

    target.mCollectsList = Utils.findRequiredViewAsType(source, R.id.collects_list, "field 'mCollectsList'", RecyclerView.class);
    target.mCollectsSwipe = Utils.findRequiredViewAsType(source, R.id.collects_swipe, "field 'mCollectsSwipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectsActivity target = this.target;
    // A second unbind call is rejected, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCollectsList = null;
    target.mCollectsSwipe = null;
  }
}
