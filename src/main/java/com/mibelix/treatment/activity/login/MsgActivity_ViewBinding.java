/*
 * Looks up MsgActivity's tab layout and view pager by id when constructed, and clears both in
 * unbind. unbind throws IllegalStateException if called a second time.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class MsgActivity_ViewBinding implements Unbinder {
    private MsgActivity target;

    @UiThread
    public MsgActivity_ViewBinding(MsgActivity target) {
        // The single-argument form binds against the window's decor view, so the layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MsgActivity_ViewBinding(MsgActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the expected type.
        target.mMsgTl = Utils.findRequiredViewAsType(source, R.id.msgs_tl, "field 'mMsgTl'", TabLayout.class);
        target.mMsgVp = Utils.findRequiredViewAsType(source, R.id.msgs_vp, "field 'mMsgVp'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MsgActivity target = this.target;
        // target being null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMsgTl = null;
        target.mMsgVp = null;
    }
}
