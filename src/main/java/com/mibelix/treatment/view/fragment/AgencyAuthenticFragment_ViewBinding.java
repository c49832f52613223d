/*
 * Connects AgencyAuthenticFragment to its layout: it looks up the two EditText fields and routes
 * clicks on the commit button to onViewClicked, and unbind undoes all of it.
 */
package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class AgencyAuthenticFragment_ViewBinding implements Unbinder {
  private AgencyAuthenticFragment target;

  private View commitView;

  @UiThread
  public AgencyAuthenticFragment_ViewBinding(final AgencyAuthenticFragment target, View source) {
    this.target = target;

    target.mAgentApplyName = Utils.findRequiredViewAsType(source, R.id.agent_apply_name, "field 'mAgentApplyName'", EditText.class);
    target.mAgentApplyContent = Utils.findRequiredViewAsType(source, R.id.agent_apply_content, "field 'mAgentApplyContent'", EditText.class);
    View view;
    // The commit view is kept so that unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.agent_apply_commit, "method 'onViewClicked'");
    commitView = view;
    // DebouncingOnClickListener filters rapid repeated taps, so a quick double tap does not start
    // two submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgencyAuthenticFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgentApplyName = null;
    target.mAgentApplyContent = null;

    commitView.setOnClickListener(null);
    commitView = null;
  }
}
