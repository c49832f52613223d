/*
 * Connects MainActivity's five tab radio buttons to its fields and to onViewClicked, and undoes
 * both in unbind. The two-argument constructor looks up each id under source, fails through
 * findRequiredView when an id is absent, casts the view to RadioButton, stores it on the target
 * and keeps its own reference so unbind can clear the listener later.
 */
package com.mibelix.treatment.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewCommunity;

  private View viewScan;

  private View viewSelection;

  private View viewDiscover;

  private View viewMine;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The one-argument form uses the activity's decor view as the root, so every id is searched in
    // the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.community, "field 'mCommunity' and method 'onViewClicked'");
    target.mCommunity = Utils.castView(view, R.id.community, "field 'mCommunity'", RadioButton.class);
    viewCommunity = view;
    // Each click is forwarded to the single onViewClicked, which tells the tabs apart by view id;
    // DebouncingOnClickListener filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan, "field 'mScan' and method 'onViewClicked'");
    target.mScan = Utils.castView(view, R.id.scan, "field 'mScan'", RadioButton.class);
    viewScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.selection, "field 'mShop' and method 'onViewClicked'");
    target.mShop = Utils.castView(view, R.id.selection, "field 'mShop'", RadioButton.class);
    viewSelection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.discover, "field 'mDiscover' and method 'onViewClicked'");
    target.mDiscover = Utils.castView(view, R.id.discover, "field 'mDiscover'", RadioButton.class);
    viewDiscover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine, "field 'mMine' and method 'onViewClicked'");
    target.mMine = Utils.castView(view, R.id.mine, "field 'mMine'", RadioButton.class);
    viewMine = view;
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
    MainActivity target = this.target;
    // unbind works once: target is nulled first, so a second call throws IllegalStateException
    // instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommunity = null;
    target.mScan = null;
    target.mShop = null;
    target.mDiscover = null;
    target.mMine = null;

    // Listeners are removed from the kept views so clicks no longer reach the activity after
    // unbinding.
    viewCommunity.setOnClickListener(null);
    viewCommunity = null;
    viewScan.setOnClickListener(null);
    viewScan = null;
    viewSelection.setOnClickListener(null);
    viewSelection = null;
    viewDiscover.setOnClickListener(null);
    viewDiscover = null;
    viewMine.setOnClickListener(null);
    viewMine = null;
  }
}
