/*
 * Binds the goods-detail layout into a GoodsDetailActivity and wires three clickable views to its
 * single onViewClicked handler. The constructor looks up each view by resource id under a root
 * view, which defaults to the window's decor view. It keeps the clickable views so unbind can
 * detach their listeners later. unbind is meant to run once, after the activity no longer needs
 * its views: it nulls the target's fields and the listeners, and it rejects a second call.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class GoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so a null here is how a repeated unbind is
   * detected.
   */
  private GoodsDetailActivity target;

  /**
   * Stored only so unbind can remove the listener set on it.
   */
  private View instanceExchangeView;

  private View shoppingCartView;

  private View addToCartView;

  @UiThread
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target) {
    // Searching from the decor view covers the whole window, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsDetailActivity_ViewBinding(final GoodsDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is absent or the view
    // has another type, so the layout and the fields must stay in step.
    target.mImageDetailVp = Utils.findRequiredViewAsType(source, R.id.image_detail_vp, "field 'mImageDetailVp'", ViewPager.class);
    target.imagePage = Utils.findRequiredViewAsType(source, R.id.goods_image_page, "field 'imagePage'", TextView.class);
    target.mGoodsDetailTitle = Utils.findRequiredViewAsType(source, R.id.goods_detail_title, "field 'mGoodsDetailTitle'", TextView.class);
    target.mGoodsDetailValue = Utils.findRequiredViewAsType(source, R.id.goods_detail_value, "field 'mGoodsDetailValue'", TextView.class);
    target.mGoodsDetailSales = Utils.findRequiredViewAsType(source, R.id.goods_detail_sales, "field 'mGoodsDetailSales'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.goods_detail_content, "field 'mWebView'", WebView.class);
    target.mGoodDetailBack = Utils.findRequiredViewAsType(source, R.id.good_detail_back, "field 'mGoodDetailBack'", LinearLayout.class);
    // All three views call the same method, so the handler has to tell them apart by the clicked
    // view's id.
    view = Utils.findRequiredView(source, R.id.instance_exchange_btn, "method 'onViewClicked'");
    instanceExchangeView = view;
    // The debouncing listener ignores a click that arrives too soon after another, so a quick
    // double tap triggers onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shopping_cart_rl, "method 'onViewClicked'");
    shoppingCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_to_shopping_cart, "method 'onViewClicked'");
    addToCartView = view;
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
    GoodsDetailActivity target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mImageDetailVp = null;
    target.imagePage = null;
    target.mGoodsDetailTitle = null;
    target.mGoodsDetailValue = null;
    target.mGoodsDetailSales = null;
    target.mWebView = null;
    target.mGoodDetailBack = null;

    // Each listener is cleared before its stored view is nulled, because the stored reference is
    // the only way to reach the view.
    instanceExchangeView.setOnClickListener(null);
    instanceExchangeView = null;
    shoppingCartView.setOnClickListener(null);
    shoppingCartView = null;
    addToCartView.setOnClickListener(null);
    addToCartView = null;
  }
}
