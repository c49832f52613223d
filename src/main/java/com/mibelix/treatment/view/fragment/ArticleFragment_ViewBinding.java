/*
 * Connects ArticleFragment's two view fields to the views with ids article_list and article_swipe
 * inside a given root view, and clears them again. The constructor fills the fields, and unbind
 * sets them to null. Unbind may run only once for each binding.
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

public class ArticleFragment_ViewBinding implements Unbinder {
    private ArticleFragment target;

    @UiThread
    public ArticleFragment_ViewBinding(ArticleFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type; the
        // quoted text names the field in that error.
        target.mArticleList = Utils.findRequiredViewAsType(source, R.id.article_list, "field 'mArticleList'", RecyclerView.class);
        target.mArticleSwipe = Utils.findRequiredViewAsType(source, R.id.article_swipe, "field 'mArticleSwipe'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ArticleFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the target before the fields makes any second unbind call reach the exception
        // above.
        this.target = null;

        target.mArticleList = null;
        target.mArticleSwipe = null;
    }
}
