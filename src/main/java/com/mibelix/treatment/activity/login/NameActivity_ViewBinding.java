/*
 * Binds NameActivity's name field and counter text view by id, and sets both to null in unbind.
 * unbind throws IllegalStateException if called twice.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;
import com.mibelix.treatment.view.widget.ClearEditText;

public class NameActivity_ViewBinding implements Unbinder {
    private NameActivity target;

    @UiThread
    public NameActivity_ViewBinding(NameActivity target) {
        // Resolves views from the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NameActivity_ViewBinding(NameActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the expected type.
        target.mName = Utils.findRequiredViewAsType(source, R.id.personal_name, "field 'mName'", ClearEditText.class);
        target.mCount = Utils.findRequiredViewAsType(source, R.id.personal_name_count, "field 'mCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NameActivity target = this.target;
        // target being null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mCount = null;
    }
}
