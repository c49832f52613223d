/*
 * Binds CommentFragment's list and swipe fields to the views with ids announcement_list and
 * announcement_swipe under a root view, and releases them again. The constructor looks both views
 * up, and unbind nulls the fields. A second unbind call throws.
 */
package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class CommentFragment_ViewBinding implements Unbinder {
    private CommentFragment target;

    @UiThread
    public CommentFragment_ViewBinding(CommentFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception if the id is absent or the view is of
        // another type; the quoted text names the field in that message.
        target.mAnnouncementList = Utils.findRequiredViewAsType(source, R.id.announcement_list, "field 'mAnnouncementList'", RecyclerView.class);
        target.mAnnouncementSwipe = Utils.findRequiredViewAsType(source, R.id.announcement_swipe, "field 'mAnnouncementSwipe'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling the target first means any repeated unbind call finds null and throws above.
        this.target = null;

        target.mAnnouncementList = null;
        target.mAnnouncementSwipe = null;
    }
}
