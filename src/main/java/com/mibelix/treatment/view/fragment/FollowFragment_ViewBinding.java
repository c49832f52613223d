/*
 * Writes FollowFragment's list and swipe fields from the inflated layout by id, and nulls them in
 * unbind, which throws if called twice.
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

public class FollowFragment_ViewBinding implements Unbinder {
  private FollowFragment target;

  @UiThread
  public FollowFragment_ViewBinding(FollowFragment target, View source) {
    this.target = target;

    // Fails if either id is absent from the layout or refers to a view of another type.
    target.mArticleList = Utils.findRequiredViewAsType(source, R.id.article_list, "field 'mArticleList'", RecyclerView.class);
    target.mArticleSwipe = Utils.findRequiredViewAsType(source, R.id.article_swipe, "field 'mArticleSwipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeat call hits the check above.
    this.target = null;

    target.mArticleList = null;
    target.mArticleSwipe = null;
  }
}
