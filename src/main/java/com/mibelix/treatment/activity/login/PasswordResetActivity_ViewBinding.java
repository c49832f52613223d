/*
 * Connects PasswordResetActivity's fields and click handlers to views in its layout. The
 * constructor looks up each required view by id, which fails if the view is missing or has the
 * wrong type. It assigns the views into the activity's fields and attaches debouncing listeners
 * that call getCode and onViewClicked. unbind reverses all of this and may run only once.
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

public class PasswordResetActivity_ViewBinding implements Unbinder {
    private PasswordResetActivity target;

    /**
     * Views with click listeners, released on unbind
     */
    private View viewGetCode;
    private View viewFinish;

    @UiThread
    public PasswordResetActivity_ViewBinding(PasswordResetActivity target) {
        // Uses the window's decor view as the lookup root, so the layout must already be set as
        // content before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PasswordResetActivity_ViewBinding(final PasswordResetActivity target, View source) {
        this.target = target;

        View view;
        target.mPasswordPhone = Utils.findRequiredViewAsType(source, R.id.password_phone, "field 'mPasswordPhone'", ClearEditText.class);
        target.mPasswordCode = Utils.findRequiredViewAsType(source, R.id.password_code, "field 'mPasswordCode'", ClearEditText.class);
        target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'mPasswordEt'", ClearEditText.class);
        // password_get_code is both a field and a click target, so it is looked up once, cast to
        // Button, and kept in viewGetCode for unbind.
        view = Utils.findRequiredView(source, R.id.password_get_code, "field 'mGetCode' and method 'getCode'");
        target.mGetCode = Utils.castView(view, R.id.password_get_code, "field 'mGetCode'", Button.class);
        viewGetCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.getCode();
            }
        });
        // The finish view has a handler but no field. It is kept only in viewFinish so its
        // listener can be cleared later.
        view = Utils.findRequiredView(source, R.id.finish, "method 'onViewClicked'");
        viewFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PasswordResetActivity target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPasswordPhone = null;
        target.mPasswordCode = null;
        target.mPasswordEt = null;
        target.mGetCode = null;

        // Clearing the listeners stops both views from keeping the activity reachable through the
        // anonymous listeners, which capture target.
        viewGetCode.setOnClickListener(null);
        viewGetCode = null;

        viewFinish.setOnClickListener(null);
        viewFinish = null;
    }
}
