/*
 * Binds AdviceBackActivity's three fields to views found by id and sets them back to null in
 * unbind. No click listeners are attached here; the screen sets its own title bar and switch
 * listeners in setupViews.
 */
package com.mibelix.treatment.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class AdviceBackActivity_ViewBinding implements Unbinder {
  private AdviceBackActivity target;

  @UiThread
  public AdviceBackActivity_ViewBinding(AdviceBackActivity target) {
    // Uses the window's decor view as the root for every lookup, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdviceBackActivity_ViewBinding(AdviceBackActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the expected class. The quoted
    // string names the field in that error.
    target.mAdviceBackAdviceEt = Utils.findRequiredViewAsType(source, R.id.advice_back_advice_et, "field 'mAdviceBackAdviceEt'", EditText.class);
    target.mAdviceBackCountTv = Utils.findRequiredViewAsType(source, R.id.advice_back_count_tv, "field 'mAdviceBackCountTv'", TextView.class);
    target.shakeSwitch = Utils.findRequiredViewAsType(source, R.id.advice_switch, "field 'shakeSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdviceBackActivity target = this.target;
    // target is cleared on the first call, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references means the activity no longer holds the bound views.
    target.mAdviceBackAdviceEt = null;
    target.mAdviceBackCountTv = null;
    target.shakeSwitch = null;
  }
}
