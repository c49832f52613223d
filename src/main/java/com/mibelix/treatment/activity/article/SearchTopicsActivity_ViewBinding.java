/*
 * Connects SearchTopicsActivity's grid and swipe layout fields to views from its layout by id, and
 * clears them again on unbind. The one-argument constructor searches the activity's whole window.
 */
package com.mibelix.treatment.activity.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class SearchTopicsActivity_ViewBinding implements Unbinder {
    private SearchTopicsActivity target;

    @UiThread
    public SearchTopicsActivity_ViewBinding(SearchTopicsActivity target) {
        // Uses the window's decor view as the root, so both ids are searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchTopicsActivity_ViewBinding(SearchTopicsActivity target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has another type, so a layout change fails here
        // rather than later with a null field.
        target.mTopicsList = Utils.findRequiredViewAsType(source, R.id.topics_list, "field 'mTopicsList'", RecyclerView.class);
        target.mTopicsSwipe = Utils.findRequiredViewAsType(source, R.id.topics_swipe, "field 'mTopicsSwipe'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchTopicsActivity target = this.target;
        // target is nulled below, so a second unbind call ends here with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the view references so the activity no longer holds them.
        target.mTopicsList = null;
        target.mTopicsSwipe = null;
    }
}
