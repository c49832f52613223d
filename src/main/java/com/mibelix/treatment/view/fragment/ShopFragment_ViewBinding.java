/*
 * Connects ShopFragment to its layout. The constructor stores four required views in the
 * fragment's fields and wires three clickable views to its click handlers, keeping those views so
 * unbind can remove their listeners. unbind nulls the fields and listeners; since target is
 * cleared on the first call, a second call throws.
 */
package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.mibelix.treatment.R;

public class ShopFragment_ViewBinding implements Unbinder {
  private ShopFragment target;

  private View exchangeRecordView;

  private View addFunctionView;

  private View rightView;

  @UiThread
  public ShopFragment_ViewBinding(final ShopFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a missing id fails while binding instead of leaving a null
    // field.
    target.mCommonTab = Utils.findRequiredViewAsType(source, R.id.common_tab, "field 'mCommonTab'", CommonTabLayout.class);
    target.mShopRv = Utils.findRequiredViewAsType(source, R.id.shop_rv, "field 'mShopRv'", RecyclerView.class);
    target.mShopSwipe = Utils.findRequiredViewAsType(source, R.id.shop_swipe, "field 'mShopSwipe'", SwipeRefreshLayout.class);
    target.mPersonalInteger = Utils.findRequiredViewAsType(source, R.id.personal_integer, "field 'mPersonalInteger'", TextView.class);
    view = Utils.findRequiredView(source, R.id.exchange_record_btn, "method 'onViewClicked'");
    exchangeRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The add-function view and the right-hand view both call onTitleClicked, whose switch treats
    // the two ids the same way.
    view = Utils.findRequiredView(source, R.id.tvAddFunction, "method 'onTitleClicked'");
    addFunctionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTitleClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_right, "method 'onTitleClicked'");
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTitleClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopFragment target = this.target;
    // Guards against unbinding twice; target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonTab = null;
    target.mShopRv = null;
    target.mShopSwipe = null;
    target.mPersonalInteger = null;

    // Removing the listeners releases the lambdas that hold the fragment, and the view references
    // are dropped afterwards.
    exchangeRecordView.setOnClickListener(null);
    exchangeRecordView = null;
    addFunctionView.setOnClickListener(null);
    addFunctionView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
