/*
 * Connects TipActivity's balance label and amount field to views by id, and routes taps on the
 * confirm button to onViewClicked. unbind clears the fields and detaches the click listener.
 */
package com.mibelix.treatment.activity.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class TipActivity_ViewBinding implements Unbinder {
    private TipActivity target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View viewTipConfirmBtn;

    @UiThread
    public TipActivity_ViewBinding(TipActivity target) {
        // The window's decor view is the root for all id lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TipActivity_ViewBinding(final TipActivity target, View source) {
        this.target = target;

        View view;
        target.mTipTotal = Utils.findRequiredViewAsType(source, R.id.tip_total, "field 'mTipTotal'", TextView.class);
        target.mTipValue = Utils.findRequiredViewAsType(source, R.id.tip_value, "field 'mTipValue'", EditText.class);
        // Throws if the button id is missing, naming the onViewClicked method in the message.
        view = Utils.findRequiredView(source, R.id.tip_confirm_btn, "method 'onViewClicked'");
        viewTipConfirmBtn = view;
        // Butter Knife's debouncing listener drops a quick repeated tap, so a double tap does not
        // send the tip twice.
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
        TipActivity target = this.target;
        // target is nulled next, so a repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTipTotal = null;
        target.mTipValue = null;

        // Detaching the listener stops a later tap from calling into an activity that has been
        // unbound.
        viewTipConfirmBtn.setOnClickListener(null);
        viewTipConfirmBtn = null;

    }
}
