/*
 * Connects WithdrawActivity's annotated fields and its withdraw button to the views of a layout,
 * and undoes that in unbind. The one-argument constructor uses the window's decor view as the
 * root. The two-argument constructor looks up each view by id and sends button clicks to
 * onViewClicked through a debouncing listener.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class WithdrawActivity_ViewBinding implements Unbinder {
  private WithdrawActivity target;

  /**
   * Kept so that unbind can remove the click listener attached to it.
   */
  private View withdrawButton;

  @UiThread
  public WithdrawActivity_ViewBinding(WithdrawActivity target) {
    // Looking views up from the decor view needs the activity's content view to be set already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawActivity_ViewBinding(final WithdrawActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view is of another class. The
    // quoted string names the field in that error message.
    target.mWithdrawIntegration = Utils.findRequiredViewAsType(source, R.id.withdraw_integration, "field 'mWithdrawIntegration'", TextView.class);
    target.mWithdrawName = Utils.findRequiredViewAsType(source, R.id.withdraw_name, "field 'mWithdrawName'", EditText.class);
    target.mWithdrawAccount = Utils.findRequiredViewAsType(source, R.id.withdraw_account, "field 'mWithdrawAccount'", EditText.class);
    target.mWithdrawValue = Utils.findRequiredViewAsType(source, R.id.withdraw_value, "field 'mWithdrawValue'", EditText.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.withdraw_tip, "field 'mTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.withdraw_btn, "method 'onViewClicked'");
    withdrawButton = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a fast double tap
    // does not send two withdrawal requests.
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
    WithdrawActivity target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to the bound views.
    target.mWithdrawIntegration = null;
    target.mWithdrawName = null;
    target.mWithdrawAccount = null;
    target.mWithdrawValue = null;
    target.mTipTv = null;

    // Removing the listener drops its reference to the activity held through target.
    withdrawButton.setOnClickListener(null);
    withdrawButton = null;
  }
}
