/*
 * Binds PersonalShortActivity's input field and counter by id from the given root view, failing if
 * either is missing or has another type; unbind clears both fields and rejects a second call.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;
import com.mibelix.treatment.view.widget.ClearEditText;

public class PersonalShortActivity_ViewBinding implements Unbinder {
  private PersonalShortActivity target;

  @UiThread
  public PersonalShortActivity_ViewBinding(PersonalShortActivity target) {
    // Searches from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalShortActivity_ViewBinding(PersonalShortActivity target, View source) {
    this.target = target;

    target.mShort = Utils.findRequiredViewAsType(source, R.id.personal_name, "field 'mShort'", ClearEditText.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.personal_name_count, "field 'mCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalShortActivity target = this.target;
    // A second call throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShort = null;
    target.mCount = null;
  }
}
