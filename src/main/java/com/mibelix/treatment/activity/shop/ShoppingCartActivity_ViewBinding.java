/*
 * Connects ShoppingCartActivity's view fields and its click handler to the views in a given root.
 * It looks up each id, checks the view type, and stores the result in the activity's fields. The
 * deleter_or_exchange view gets a debouncing click listener that calls onViewClicked. unbind
 * undoes all of this and may run only once.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class ShoppingCartActivity_ViewBinding implements Unbinder {
  private ShoppingCartActivity target;

  private View viewDeleterOrExchange;

  @UiThread
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target) {
    // With no root view given, the window's decor view is used, so every id is looked up in the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingCartActivity_ViewBinding(final ShoppingCartActivity target, View source) {
    this.target = target;

    View view;
    target.mShoppingCartRv = Utils.findRequiredViewAsType(source, R.id.shopping_cart_rv, "field 'mShoppingCartRv'", RecyclerView.class);
    target.mShoppingCartSwipe = Utils.findRequiredViewAsType(source, R.id.shopping_cart_swipe, "field 'mShoppingCartSwipe'", SwipeRefreshLayout.class);
    target.mTotalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'mTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.deleter_or_exchange, "field 'mDeleterOrExchange' and method 'onViewClicked'");
    target.mDeleterOrExchange = Utils.castView(view, R.id.deleter_or_exchange, "field 'mDeleterOrExchange'", TextView.class);
    // The clicked view is kept so that unbind can remove its listener later.
    viewDeleterOrExchange = view;
    // The debouncing listener ignores a repeated click until the main thread has handled the
    // first, so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.mAllChk = Utils.findRequiredViewAsType(source, R.id.all_chk, "field 'mAllChk'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingCartActivity target = this.target;
    // A second unbind fails fast, because target has already been nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShoppingCartRv = null;
    target.mShoppingCartSwipe = null;
    target.mTotalPrice = null;
    target.mDeleterOrExchange = null;
    target.mAllChk = null;

    // Removing the listener stops the view from holding onto the activity through the anonymous
    // class.
    viewDeleterOrExchange.setOnClickListener(null);
    viewDeleterOrExchange = null;
  }
}
