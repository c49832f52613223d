/*
 * Binds SearchActivity's views. The constructor looks up the article list, swipe layout and search
 * field by id, assigns them to the activity's fields and fails if any is missing. It also wires
 * the close button to onViewClicked through a debouncing click listener. unbind reverses this by
 * clearing those fields and the listener, and may run only once.
 */
package com.mibelix.treatment.activity.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View searchFinishView;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // With no explicit root, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.mSearchArticleList = Utils.findRequiredViewAsType(source, R.id.search_article_list, "field 'mSearchArticleList'", RecyclerView.class);
    target.mSearchSwipe = Utils.findRequiredViewAsType(source, R.id.search_swipe, "field 'mSearchSwipe'", SwipeRefreshLayout.class);
    target.mSearchContent = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'mSearchContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_finish, "method 'onViewClicked'");
    searchFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchArticleList = null;
    target.mSearchSwipe = null;
    target.mSearchContent = null;

    searchFinishView.setOnClickListener(null);
    searchFinishView = null;
  }
}
