/*
 * Wires RegisterActivity's seven view fields and its three click handlers to the views with
 * matching ids, looked up from the given root or, by default, the window's decor view. get_code
 * calls the no-argument onViewClicked, register_login calls register, and account_login calls
 * onViewClicked(View) with the clicked view. The three clickable views are also kept here, so
 * unbind can detach their listeners after clearing the activity's fields.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;
import com.mibelix.treatment.view.widget.ClearEditText;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Held only so unbind can remove the listeners. account_login has no field on the activity, so
   * accountLoginView is the only reference to it.
   */
  private View getCodeView;
  private View registerView;
  private View accountLoginView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.get_code, "field 'mGetCode' and method 'onViewClicked'");
    target.mGetCode = Utils.castView(view, R.id.get_code, "field 'mGetCode'", Button.class);
    getCodeView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // quick double tap requests the code once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", ClearEditText.class);
    target.mCode = Utils.findRequiredViewAsType(source, R.id.code, "field 'mCode'", ClearEditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", ClearEditText.class);
    // The same view fills mRegisterBtn, which the checkbox listener enables and disables, and also
    // carries the click that calls register.
    view = Utils.findRequiredView(source, R.id.register_login, "field 'mRegisterBtn' and method 'register'");
    target.mRegisterBtn = Utils.castView(view, R.id.register_login, "field 'mRegisterBtn'", Button.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.mRegisterChk = Utils.findRequiredViewAsType(source, R.id.register_chk, "field 'mRegisterChk'", CheckBox.class);
    target.mRegisterUserProtocol = Utils.findRequiredViewAsType(source, R.id.register_user_protocol, "field 'mRegisterUserProtocol'", TextView.class);
    view = Utils.findRequiredView(source, R.id.account_login, "method 'onViewClicked'");
    accountLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the clicked view lets the switch in onViewClicked(View) branch on its id.
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // unbind may run only once; a second call finds target already cleared and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mGetCode = null;
    target.mPhone = null;
    target.mCode = null;
    target.mPassword = null;
    target.mRegisterBtn = null;
    target.mRegisterChk = null;
    target.mRegisterUserProtocol = null;

    // Listeners are removed before the references are dropped, so the views no longer call into an
    // activity that has been released.
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    accountLoginView.setOnClickListener(null);
    accountLoginView = null;
  }
}
