/*
 * Binds the article detail screen's views and click handlers to an ArticleDetailRichActivity, and
 * later clears them. The constructor looks up each required view by id, stores it in the
 * activity's fields, and attaches debounced click listeners that call back into the activity.
 * Views that only carry a listener are kept in private fields so that unbind can detach them.
 * unbind must be called at most once, and only after construction.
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

public class ArticleDetailRichActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then uses it to detect a second call.
   */
  private ArticleDetailRichActivity target;

  /**
   * These four views are held only so unbind can remove their click listeners; they are not
   * exposed to the activity.
   */
  private View viewForwardTip;

  private View viewCollect;

  private View viewComment;

  private View viewShare;

  @UiThread
  public ArticleDetailRichActivity_ViewBinding(ArticleDetailRichActivity target) {
    // Uses the window's decor view as the root, so every id must exist somewhere in the activity's
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleDetailRichActivity_ViewBinding(final ArticleDetailRichActivity target,
      View source) {
    this.target = target;

    View view;
    target.mArticleDetailList = Utils.findRequiredViewAsType(source, R.id.article_detail_list, "field 'mArticleDetailList'", RecyclerView.class);
    // Looked up once and used twice: cast into the mTipRl field and given the forwardTip click
    // handler.
    view = Utils.findRequiredView(source, R.id.forward_tip, "field 'mTipRl' and method 'forwardTip'");
    target.mTipRl = Utils.castView(view, R.id.forward_tip, "field 'mTipRl'", RelativeLayout.class);
    viewForwardTip = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so rapid taps
    // do not run forwardTip several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forwardTip();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.article_detail_pb, "field 'mProgressBar'", ProgressBar.class);
    target.mArticleDetailCollect = Utils.findRequiredViewAsType(source, R.id.article_detail_collect, "field 'mArticleDetailCollect'", CheckBox.class);
    target.mArticleDetailRoot = Utils.findRequiredViewAsType(source, R.id.article_detail_root, "field 'mArticleDetailRoot'", LinearLayout.class);
    // The click target is the enclosing collect row, not the mArticleDetailCollect CheckBox; the
    // activity's onViewClicked handles the whole row.
    view = Utils.findRequiredView(source, R.id.article_detail_collect_ll, "method 'onViewClicked'");
    viewCollect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_rl, "method 'commentAndReply'");
    viewComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so that commentAndReply can tell the comment row from the
        // share button, which share the same handler.
        target.commentAndReply(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.article_detail_share, "method 'commentAndReply'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commentAndReply(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleDetailRichActivity target = this.target;
    // A second unbind call fails fast instead of nulling fields on an activity that may already be
    // rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mArticleDetailList = null;
    target.mTipRl = null;
    target.mProgressBar = null;
    target.mArticleDetailCollect = null;
    target.mArticleDetailRoot = null;

    // Listeners are removed before the references are dropped so the anonymous handlers, which
    // capture target, stop holding the activity.
    viewForwardTip.setOnClickListener(null);
    viewForwardTip = null;
    viewCollect.setOnClickListener(null);
    viewCollect = null;
    viewComment.setOnClickListener(null);
    viewComment = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
