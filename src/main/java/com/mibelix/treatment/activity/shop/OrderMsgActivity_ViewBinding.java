/*
 * Butter Knife binding for OrderMsgActivity. The constructor looks up each annotated view in the
 * given root and stores it in the matching field, then wires the confirm button to onViewClicked.
 * unbind undoes all of this and can run only once.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class OrderMsgActivity_ViewBinding implements Unbinder {
  private OrderMsgActivity target;

  private View confirmButton;

  @UiThread
  public OrderMsgActivity_ViewBinding(OrderMsgActivity target) {
    // With no root given, the activity window's decor view is searched, so every view in the
    // window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderMsgActivity_ViewBinding(final OrderMsgActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has a different type, so a
    // layout change shows up at bind time rather than as a later null field.
    target.mOrderConfirmReceiver = Utils.findRequiredViewAsType(source, R.id.order_confirm_receiver, "field 'mOrderConfirmReceiver'", TextView.class);
    target.mOrderConfirmPhone = Utils.findRequiredViewAsType(source, R.id.order_confirm_phone, "field 'mOrderConfirmPhone'", TextView.class);
    target.mOrderConfirmAddress = Utils.findRequiredViewAsType(source, R.id.order_confirm_address, "field 'mOrderConfirmAddress'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.order_confirm_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mTotalTv = Utils.findRequiredViewAsType(source, R.id.order_confirm_total, "field 'mTotalTv'", TextView.class);
    target.mConfirmLl = Utils.findRequiredViewAsType(source, R.id.order_msg_confirm_ll, "field 'mConfirmLl'", RelativeLayout.class);
    target.mStateTv = Utils.findRequiredViewAsType(source, R.id.order_msg_state, "field 'mStateTv'", TextView.class);
    target.mOrderNum = Utils.findRequiredViewAsType(source, R.id.order_msg_num, "field 'mOrderNum'", TextView.class);
    target.mOrderDate = Utils.findRequiredViewAsType(source, R.id.order_msg_date, "field 'mOrderDate'", TextView.class);
    target.mBuyerMsg = Utils.findRequiredViewAsType(source, R.id.order_msg_buyer_msg, "field 'mBuyerMsg'", TextView.class);
    target.mOrderMsgTransNum = Utils.findRequiredViewAsType(source, R.id.order_msg_trans_num, "field 'mOrderMsgTransNum'", TextView.class);
    target.mOrderMsgTransCompany = Utils.findRequiredViewAsType(source, R.id.order_msg_trans_date, "field 'mOrderMsgTransCompany'", TextView.class);
    target.mOrderMsgTransportRl = Utils.findRequiredViewAsType(source, R.id.order_msg_transport_rl, "field 'mOrderMsgTransportRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.order_confirm_pay_btn, "method 'onViewClicked'");
    // The button is kept in a field only so that unbind can remove its listener later.
    confirmButton = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap does not start two confirmation requests.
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
    OrderMsgActivity target = this.target;
    // A second call to unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrderConfirmReceiver = null;
    target.mOrderConfirmPhone = null;
    target.mOrderConfirmAddress = null;
    target.mRecyclerView = null;
    target.mTotalTv = null;
    target.mConfirmLl = null;
    target.mStateTv = null;
    target.mOrderNum = null;
    target.mOrderDate = null;
    target.mBuyerMsg = null;
    target.mOrderMsgTransNum = null;
    target.mOrderMsgTransCompany = null;
    target.mOrderMsgTransportRl = null;

    // Removing the listener drops the button's reference to this binding and, through it, to the
    // activity.
    confirmButton.setOnClickListener(null);
    confirmButton = null;
  }
}
