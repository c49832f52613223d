/*
 * Binds the order-confirmation layout into an OrderConfirmActivity and sends clicks on the
 * add-address row, the default-address block and the pay button to its onViewClicked. A view that
 * is both a field and a click target is found once and then cast, so the field and the listener
 * refer to the same instance. unbind reverses every binding exactly once and rejects a second
 * call.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class OrderConfirmActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private OrderConfirmActivity target;

  private View addAddressView;

  private View defaultAddressView;

  private View payButtonView;

  @UiThread
  public OrderConfirmActivity_ViewBinding(OrderConfirmActivity target) {
    // Searching from the decor view covers the whole window, so setContentView must have run
    // before this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderConfirmActivity_ViewBinding(final OrderConfirmActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a missing view reports both places
    // that depend on it.
    view = Utils.findRequiredView(source, R.id.add_address_rl, "field 'mAddAddressRl' and method 'onViewClicked'");
    // castView checks the type of the view already found instead of searching again; any other
    // view type at this id throws here.
    target.mAddAddressRl = Utils.castView(view, R.id.add_address_rl, "field 'mAddAddressRl'", RelativeLayout.class);
    addAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_confirm_default_address, "field 'mOrderConfirmDefaultAddress' and method 'onViewClicked'");
    target.mOrderConfirmDefaultAddress = Utils.castView(view, R.id.order_confirm_default_address, "field 'mOrderConfirmDefaultAddress'", LinearLayout.class);
    defaultAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mOrderConfirmReceiver = Utils.findRequiredViewAsType(source, R.id.order_confirm_receiver, "field 'mOrderConfirmReceiver'", TextView.class);
    target.mOrderConfirmPhone = Utils.findRequiredViewAsType(source, R.id.order_confirm_phone, "field 'mOrderConfirmPhone'", TextView.class);
    target.mOrderConfirmAddress = Utils.findRequiredViewAsType(source, R.id.order_confirm_address, "field 'mOrderConfirmAddress'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.order_confirm_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mTotalTv = Utils.findRequiredViewAsType(source, R.id.order_confirm_total, "field 'mTotalTv'", TextView.class);
    target.mBuyerMsgTv = Utils.findRequiredViewAsType(source, R.id.order_confirm_buyer_msg, "field 'mBuyerMsgTv'", EditText.class);
    // The pay button has no field on the activity, so it is looked up only to attach the listener
    // and is kept only so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.order_confirm_pay_btn, "method 'onViewClicked'");
    payButtonView = view;
    // Debouncing collapses rapid repeated taps into one onViewClicked call, which keeps a double
    // tap from starting placeOrder twice.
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
    OrderConfirmActivity target = this.target;
    // A repeated unbind throws instead of clearing fields that are already null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mAddAddressRl = null;
    target.mOrderConfirmDefaultAddress = null;
    target.mOrderConfirmReceiver = null;
    target.mOrderConfirmPhone = null;
    target.mOrderConfirmAddress = null;
    target.mRecyclerView = null;
    target.mTotalTv = null;
    target.mBuyerMsgTv = null;

    // Clearing the listeners stops each view holding an anonymous listener that captures the
    // activity.
    addAddressView.setOnClickListener(null);
    addAddressView = null;
    defaultAddressView.setOnClickListener(null);
    defaultAddressView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
