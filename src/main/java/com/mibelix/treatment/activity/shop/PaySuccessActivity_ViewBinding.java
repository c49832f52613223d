/*
 * Butter Knife binding for PaySuccessActivity. The constructor finds the goods RecyclerView in the
 * decor view or in the given root and stores it in mPaySuccessRv; unbind clears that field.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class PaySuccessActivity_ViewBinding implements Unbinder {
  private PaySuccessActivity target;

  @UiThread
  public PaySuccessActivity_ViewBinding(PaySuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaySuccessActivity_ViewBinding(PaySuccessActivity target, View source) {
    this.target = target;

    target.mPaySuccessRv = Utils.findRequiredViewAsType(source, R.id.pay_success_rv, "field 'mPaySuccessRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaySuccessActivity target = this.target;
    // A second call to unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPaySuccessRv = null;
  }
}
