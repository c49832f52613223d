/*
 * Connects MineFragment to its layout. The constructor finds seven display views and assigns them
 * directly to the fragment's fields. It then finds ten clickable rows, keeps each in its own field
 * and attaches a DebouncingOnClickListener that forwards the click to onViewClicked. unbind
 * reverses all of this in one pass, clearing the fragment's fields and detaching every listener,
 * and it may be called only once.
 */
package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value means the bindings have already been released.
   */
  private MineFragment target;

  /**
   * Each clickable row is kept only so that unbind can remove its listener.
   */
  private View personalDataView;
  private View collectsView;
  private View pictureView;
  private View msgView;
  private View integrationView;
  private View articleView;
  private View followView;
  private View fansView;
  private View settingView;
  private View customerServiceView;

  /**
   * Must run on the UI thread. Every id must exist in source or the lookup throws, so the layout
   * has to match the ids in MineFragment's bindings and click list.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    // Reused for each clickable row in turn, then saved to that row's own field.
    View view;
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mMineName = Utils.findRequiredViewAsType(source, R.id.mine_name, "field 'mMineName'", TextView.class);
    target.mMineShort = Utils.findRequiredViewAsType(source, R.id.mine_short, "field 'mMineShort'", TextView.class);
    target.mMineArticles = Utils.findRequiredViewAsType(source, R.id.mine_articles, "field 'mMineArticles'", TextView.class);
    target.mMineFollows = Utils.findRequiredViewAsType(source, R.id.mine_follows, "field 'mMineFollows'", TextView.class);
    target.mMineFans = Utils.findRequiredViewAsType(source, R.id.mine_fans, "field 'mMineFans'", TextView.class);
    target.mCustomerTv = Utils.findRequiredViewAsType(source, R.id.customer_service_tv, "field 'mCustomerTv'", TextView.class);
    // The description string goes into the failure message if the row's id is missing.
    view = Utils.findRequiredView(source, R.id.personal_data, "method 'onViewClicked'");
    personalDataView = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick. doClick passes
    // the view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.collects, "method 'onViewClicked'");
    collectsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.picture, "method 'onViewClicked'");
    pictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.msg, "method 'onViewClicked'");
    msgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.integration, "method 'onViewClicked'");
    integrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.article, "method 'onViewClicked'");
    articleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow, "method 'onViewClicked'");
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fans, "method 'onViewClicked'");
    fansView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'onViewClicked'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound last but handled like the others; the row does something only because its id also
    // appears in the switch in onViewClicked.
    view = Utils.findRequiredView(source, R.id.customer_service_rl, "method 'onViewClicked'");
    customerServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fragment's view fields to null means it no longer holds the view hierarchy; code
    // in the fragment that runs after unbind must not use these fields.
    target.mAvatar = null;
    target.mMineName = null;
    target.mMineShort = null;
    target.mMineArticles = null;
    target.mMineFollows = null;
    target.mMineFans = null;
    target.mCustomerTv = null;

    // Each listener is removed before its reference is dropped, so the rows no longer call back
    // into target.
    personalDataView.setOnClickListener(null);
    personalDataView = null;
    collectsView.setOnClickListener(null);
    collectsView = null;
    pictureView.setOnClickListener(null);
    pictureView = null;
    msgView.setOnClickListener(null);
    msgView = null;
    integrationView.setOnClickListener(null);
    integrationView = null;
    articleView.setOnClickListener(null);
    articleView = null;
    followView.setOnClickListener(null);
    followView = null;
    fansView.setOnClickListener(null);
    fansView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    customerServiceView.setOnClickListener(null);
    customerServiceView = null;
  }
}
