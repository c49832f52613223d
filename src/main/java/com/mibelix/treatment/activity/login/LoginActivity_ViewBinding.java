/*
 * Connects LoginActivity's annotated fields to views in its layout and routes clicks on the login
 * button and the password-reset view to onViewClicked. The constructor performs every lookup at
 * once. unbind undoes them and may be called only once; after it, the activity's view fields are
 * null.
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

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses the null value to detect a second call.
     */
    private LoginActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View loginBtnView;
    private View passwordResetView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content must already
        // be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted text names the field in that error.
        target.mLoginPhone = Utils.findRequiredViewAsType(source, R.id.login_phone, "field 'mLoginPhone'", ClearEditText.class);
        target.mLoginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mLoginPassword'", ClearEditText.class);
        view = Utils.findRequiredView(source, R.id.phone_login, "field 'mLoginBtn' and method 'onViewClicked'");
        target.mLoginBtn = Utils.castView(view, R.id.phone_login, "field 'mLoginBtn'", Button.class);
        loginBtnView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap does not
        // start two login requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.mRegisterChk = Utils.findRequiredViewAsType(source, R.id.register_chk, "field 'mRegisterChk'", CheckBox.class);
        target.mRegisterUserProtocol = Utils.findRequiredViewAsType(source, R.id.register_user_protocol, "field 'mRegisterUserProtocol'", TextView.class);
        // The reset view has no field; it is looked up only to attach the click listener.
        view = Utils.findRequiredView(source, R.id.password_reset, "method 'onViewClicked'");
        passwordResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second call throws IllegalStateException instead of failing later on the
        // already-cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoginPhone = null;
        target.mLoginPassword = null;
        target.mLoginBtn = null;
        target.mRegisterChk = null;
        target.mRegisterUserProtocol = null;

        // Removing the listeners drops the anonymous classes that hold a reference to the
        // activity.
        loginBtnView.setOnClickListener(null);
        loginBtnView = null;
        passwordResetView.setOnClickListener(null);
        passwordResetView = null;
    }
}
