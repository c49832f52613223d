/*
 * Binds ChangePhoneActivity's four input and button fields and routes clicks on the get-code and
 * submit buttons to onViewClicked through debouncing listeners. unbind clears the fields and
 * detaches the listeners, and it may run only once.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;
import com.mibelix.treatment.view.widget.ClearEditText;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
  private ChangePhoneActivity target;

  private View viewGetCode;

  private View viewChangePhoneBtn;

  @UiThread
  public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
    // The decor view is the lookup root, so the activity's layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
    this.target = target;

    View view;
    target.mChangePhone = Utils.findRequiredViewAsType(source, R.id.change_phone, "field 'mChangePhone'", ClearEditText.class);
    target.mChangePhoneCode = Utils.findRequiredViewAsType(source, R.id.change_phone_code, "field 'mChangePhoneCode'", ClearEditText.class);
    // The get-code button is found once and serves both as the mGetCode field, after a cast to
    // Button, and as a click source.
    view = Utils.findRequiredView(source, R.id.change_phone_get_code, "field 'mGetCode' and method 'onViewClicked'");
    target.mGetCode = Utils.castView(view, R.id.change_phone_get_code, "field 'mGetCode'", Button.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The password field is bound between the two click targets, and each lookup fails with the
    // quoted name if the view is absent.
    target.mChangePhonePassword = Utils.findRequiredViewAsType(source, R.id.change_phone_password, "field 'mChangePhonePassword'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.change_phone_btn, "method 'onViewClicked'");
    viewChangePhoneBtn = view;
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
    ChangePhoneActivity target = this.target;
    // The target is cleared before anything else, so a repeated unbind throws instead of touching
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChangePhone = null;
    target.mChangePhoneCode = null;
    target.mGetCode = null;
    target.mChangePhonePassword = null;

    // Removing the listeners releases the anonymous listeners that capture the activity.
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewChangePhoneBtn.setOnClickListener(null);
    viewChangePhoneBtn = null;
  }
}
