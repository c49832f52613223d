/*
 * Attaches click handling for the login, register and register_later views of WelcomeActivity. All
 * three call the same onViewClicked(View) with the clicked view, so the activity decides by id. No
 * fields are bound, so unbind only checks that it runs once, drops the target and detaches the
 * three listeners.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  /**
   * These views are kept only so unbind can clear their listeners; the activity itself holds no
   * reference to them.
   */
  private View loginView;
  private View registerView;
  private View registerLaterView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout has no view with this id, so a missing button fails
    // at bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.login, "method 'onViewClicked'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "method 'onViewClicked'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_later, "method 'onViewClicked'");
    registerLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    // Detaching the listeners stops the views from calling onViewClicked on an activity whose
    // binding has been released.
    loginView.setOnClickListener(null);
    loginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    registerLaterView.setOnClickListener(null);
    registerLaterView = null;
  }
}
