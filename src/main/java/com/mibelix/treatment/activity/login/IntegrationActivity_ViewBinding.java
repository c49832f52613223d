/*
 * Binds IntegrationActivity's text views, pager and tab layout to its layout and wires up four
 * clickable views. The date label, the reset button and the shopping link all call onViewClick,
 * which branches on the view id; the withdraw button calls onViewClicked. Clicks go through a
 * debouncing listener, so rapid repeated taps are not delivered twice. Each clickable view is kept
 * in a field so that unbind can detach its listener.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class IntegrationActivity_ViewBinding implements Unbinder {
  private IntegrationActivity target;

  private View dateView;
  private View resetView;

  private View withdrawView;

  private View goShoppingView;

  @UiThread
  public IntegrationActivity_ViewBinding(IntegrationActivity target) {
    // Uses the activity's decor view as the root, so any view in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntegrationActivity_ViewBinding(final IntegrationActivity target, View source) {
    this.target = target;

    View view;
    target.mIntegerTotal = Utils.findRequiredViewAsType(source, R.id.integer_total, "field 'mIntegerTotal'", TextView.class);
    target.mIntegerToday = Utils.findRequiredViewAsType(source, R.id.integer_today, "field 'mIntegerToday'", TextView.class);
    target.mIntegerVp = Utils.findRequiredViewAsType(source, R.id.integer_vp, "field 'mIntegerVp'", ViewPager.class);
    target.mIntegerTab = Utils.findRequiredViewAsType(source, R.id.integer_tab, "field 'mIntegerTab'", TabLayout.class);
    // The date and reset views serve both as a field and as a click target, so each is looked up
    // once untyped, cast for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.integer_date, "field 'mDateTv' and method 'onViewClick'");
    target.mDateTv = Utils.castView(view, R.id.integer_date, "field 'mDateTv'", TextView.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.integer_reset, "field 'mResetTv' and method 'onViewClick'");
    target.mResetTv = Utils.castView(view, R.id.integer_reset, "field 'mResetTv'", TextView.class);
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // withdraw and go_shopping_ll have no field on the activity; only their listeners are set.
    view = Utils.findRequiredView(source, R.id.withdraw, "method 'onViewClicked'");
    withdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_shopping_ll, "method 'onViewClick'");
    goShoppingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntegrationActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIntegerTotal = null;
    target.mIntegerToday = null;
    target.mIntegerVp = null;
    target.mIntegerTab = null;
    target.mDateTv = null;
    target.mResetTv = null;

    // Listeners are removed so the views no longer reach the activity through the anonymous
    // listeners.
    dateView.setOnClickListener(null);
    dateView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    withdrawView.setOnClickListener(null);
    withdrawView = null;
    goShoppingView.setOnClickListener(null);
    goShoppingView = null;
  }
}
