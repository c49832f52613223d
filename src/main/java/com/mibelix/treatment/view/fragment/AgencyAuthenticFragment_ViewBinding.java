package com.mibelix.treatment.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.e;

import com.mibelix.treatment.R;

public class AgencyAuthenticFragment_ViewBinding implements Unbinder {
  private AgencyAuthenticFragment target;

  private View commitView;

  @UiThread
  public AgencyAuthenticFragment_ViewBinding(final AgencyAuthenticFragment target, View source) {
    this.target = target;

    target.mAgentApplyName = e.b(source, R.id.agent_apply_name, "field 'mAgentApplyName'", EditText.class);
    target.mAgentApplyContent = e.b(source, R.id.agent_apply_content, "field 'mAgentApplyContent'", EditText.class);
    View view;
    view = e.a(source, R.id.agent_apply_commit, "method 'onViewClicked'");
    commitView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void a() {
    AgencyAuthenticFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgentApplyName = null;
    target.mAgentApplyContent = null;

    commitView.setOnClickListener(null);
    commitView = null;
  }
}
