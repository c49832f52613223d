/*
 * Connects AgentApplyActivity's two input fields and its commit button to the views of a layout,
 * and undoes that in unbind. The one-argument constructor uses the window's decor view as the
 * root. The other constructor finds each view by id and sends button clicks to onViewClicked
 * through a debouncing listener.
 */
package com.mibelix.treatment.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class AgentApplyActivity_ViewBinding implements Unbinder {
  private AgentApplyActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View commitButton;

  @UiThread
  public AgentApplyActivity_ViewBinding(AgentApplyActivity target) {
    // Lookups start from the decor view, so the content view must already be in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgentApplyActivity_ViewBinding(final AgentApplyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has a different class. The string
    // names the field for that error.
    target.mAgentApplyName = Utils.findRequiredViewAsType(source, R.id.agent_apply_name, "field 'mAgentApplyName'", EditText.class);
    target.mAgentApplyContent = Utils.findRequiredViewAsType(source, R.id.agent_apply_content, "field 'mAgentApplyContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.agent_apply_commit, "method 'onViewClicked'");
    commitButton = view;
    // Clicks that follow each other too quickly are ignored, so a double tap sends one
    // application.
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
    AgentApplyActivity target = this.target;
    // After the first call target is null, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgentApplyName = null;
    target.mAgentApplyContent = null;

    // Removing the listener before dropping the button ends its reference to the activity.
    commitButton.setOnClickListener(null);
    commitButton = null;
  }
}
