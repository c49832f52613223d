/*
 * Binds ArticleDetailActivity's views and wires four clickable areas to its handlers. The list,
 * tip layout, progress bar, collect checkbox and root layout are assigned to fields. The tip
 * layout, collect row, comment area and share button get debouncing click listeners, and each of
 * those views is kept so unbind can detach its listener. unbind clears fields and listeners, and
 * it can run only once.
 */
package com.mibelix.treatment.activity.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class ArticleDetailActivity_ViewBinding implements Unbinder {
  private ArticleDetailActivity target;

  private View forwardTipView;
  private View collectView;
  private View commentView;
  private View shareView;

  @UiThread
  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleDetailActivity_ViewBinding(final ArticleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mArticleDetailList = Utils.findRequiredViewAsType(source, R.id.article_detail_list, "field 'mArticleDetailList'", RecyclerView.class);
    // The tip view is both a field and a click target, so it is found once and then cast, which
    // checks that it is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.forward_tip, "field 'mTipRl' and method 'forwardTip'");
    target.mTipRl = Utils.castView(view, R.id.forward_tip, "field 'mTipRl'", RelativeLayout.class);
    forwardTipView = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a fast double tap
    // calls forwardTip once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardTip();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.article_detail_pb, "field 'mProgressBar'", ProgressBar.class);
    target.mArticleDetailCollect = Utils.findRequiredViewAsType(source, R.id.article_detail_collect, "field 'mArticleDetailCollect'", CheckBox.class);
    target.mArticleDetailRoot = Utils.findRequiredViewAsType(source, R.id.article_detail_root, "field 'mArticleDetailRoot'", LinearLayout.class);
    // The collect row only gets a click handler; its CheckBox was bound separately above.
    view = Utils.findRequiredView(source, R.id.article_detail_collect_ll, "method 'onViewClicked'");
    collectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_rl, "method 'commentAndReply'");
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commentAndReply(p0);
      }
    });
    // Comment and share both call commentAndReply with the clicked view, so that method has to
    // tell them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.article_detail_share, "method 'commentAndReply'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commentAndReply(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mArticleDetailList = null;
    target.mTipRl = null;
    target.mProgressBar = null;
    target.mArticleDetailCollect = null;
    target.mArticleDetailRoot = null;

    // Listeners are detached so these views no longer hold anonymous listeners that reference
    // target.
    forwardTipView.setOnClickListener(null);
    forwardTipView = null;
    collectView.setOnClickListener(null);
    collectView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
