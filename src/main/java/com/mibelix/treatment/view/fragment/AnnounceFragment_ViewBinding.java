/*
 * Looks up the RecyclerView and SwipeRefreshLayout of AnnounceFragment in the given view and
 * assigns them to its fields; unbind sets both fields back to null.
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

public class AnnounceFragment_ViewBinding implements Unbinder {
  private AnnounceFragment target;

  @UiThread
  public AnnounceFragment_ViewBinding(AnnounceFragment target, View source) {
    this.target = target;

    target.mAnnouncementList = Utils.findRequiredViewAsType(source, R.id.announcement_list, "field 'mAnnouncementList'", RecyclerView.class);
    target.mAnnouncementSwipe = Utils.findRequiredViewAsType(source, R.id.announcement_swipe, "field 'mAnnouncementSwipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnounceFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws. After unbind the fragment's
    // view fields are null, which any callback arriving later must allow for.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAnnouncementList = null;
    target.mAnnouncementSwipe = null;
  }
}
