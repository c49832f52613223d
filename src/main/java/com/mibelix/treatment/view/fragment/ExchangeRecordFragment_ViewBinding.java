/*
 * Connects an ExchangeRecordFragment to its inflated layout. The constructor looks up the list,
 * the swipe layout and the tip bar by id and writes them into the fragment's fields. It also
 * routes clicks on the tip's delete view to onViewClicked through a debouncing listener. unbind
 * nulls all of these and may run only once.
 */
package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class ExchangeRecordFragment_ViewBinding implements Unbinder {
  private ExchangeRecordFragment target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View tipDeleteView;

  @UiThread
  public ExchangeRecordFragment_ViewBinding(final ExchangeRecordFragment target, View source) {
    this.target = target;

    View view;
    target.mRecordList = Utils.findRequiredViewAsType(source, R.id.exchange_record_rv, "field 'mRecordList'", RecyclerView.class);
    target.mSwipe = Utils.findRequiredViewAsType(source, R.id.exchange_record_swipe, "field 'mSwipe'", SwipeRefreshLayout.class);
    target.mTipLl = Utils.findRequiredViewAsType(source, R.id.order_msg_tip_ll, "field 'mTipLl'", LinearLayout.class);
    // Fails if the id is missing from the layout, with a message naming the method that needed it.
    view = Utils.findRequiredView(source, R.id.order_msg_tip_delete, "method 'onViewClicked'");
    tipDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExchangeRecordFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordList = null;
    target.mSwipe = null;
    target.mTipLl = null;

    // Removing the listener stops a late click from reaching a fragment whose fields are now null.
    tipDeleteView.setOnClickListener(null);
    tipDeleteView = null;
  }
}
