/*
 * Binds CommunityFragment's article list and swipe layout from the inflated view by id and type,
 * and sets both fields back to null on unbind.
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

public class CommunityFragment_ViewBinding implements Unbinder {
  private CommunityFragment target;

  @UiThread
  public CommunityFragment_ViewBinding(CommunityFragment target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type makes findRequiredViewAsType fail, with the field
    // name in its message.
    target.mCommunityArticleList = Utils.findRequiredViewAsType(source, R.id.community_article_list, "field 'mCommunityArticleList'", RecyclerView.class);
    target.mCommunitySwipe = Utils.findRequiredViewAsType(source, R.id.community_swipe, "field 'mCommunitySwipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityFragment target = this.target;
    // Unbinding works only once. A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommunityArticleList = null;
    target.mCommunitySwipe = null;
  }
}
