/*
 * Connects the activity's view fields and click handlers to views found under a root view, and
 * releases them in unbind. The constructor looks up each required id, casts it into the matching
 * field, and attaches a debouncing listener. The certification row calls onViewClicked() and every
 * other row calls onViewClicked(View). Each clicked view is also kept in a field so unbind can
 * remove its listener; unbind clears all of this, and a second call throws.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class PersonalDataActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; the null check there uses it to reject a second call.
   */
  private PersonalDataActivity target;

  /**
   * Each of these fields holds one clickable view, for example the R.id.authentic view set just
   * below. They are kept only so unbind can detach the listener.
   */
  private View view2131296355;

  private View view2131296387;

  private View view2131296636;

  private View view2131296694;

  private View view2131296704;

  private View view2131296714;

  private View view2131296726;

  private View view2131296727;

  private View view2131296929;

  @UiThread
  public PersonalDataActivity_ViewBinding(PersonalDataActivity target) {
    // Searches the activity's window decor view, so every bound id must be in the activity's
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalDataActivity_ViewBinding(final PersonalDataActivity target, View source) {
    this.target = target;

    View view;
    // The string names the field in the error raised when the id is missing or has another view
    // type.
    target.mPersonalDataName = Utils.findRequiredViewAsType(source, R.id.personal_data_name, "field 'mPersonalDataName'", TextView.class);
    target.mPersonalDataSex = Utils.findRequiredViewAsType(source, R.id.personal_data_sex, "field 'mPersonalDataSex'", TextView.class);
    target.mPersonalDataClerk = Utils.findRequiredViewAsType(source, R.id.personal_data_clerk, "field 'mPersonalDataClerk'", TextView.class);
    target.mPersonalDataShort = Utils.findRequiredViewAsType(source, R.id.personal_data_short, "field 'mPersonalDataShort'", TextView.class);
    target.mPersonalDataPhone = Utils.findRequiredViewAsType(source, R.id.personal_data_phone, "field 'mPersonalDataPhone'", TextView.class);
    target.mPersonalId = Utils.findRequiredViewAsType(source, R.id.personal_data_id, "field 'mPersonalId'", TextView.class);
    target.mPersonalTime = Utils.findRequiredViewAsType(source, R.id.personal_time, "field 'mPersonalTime'", TextView.class);
    target.mCircleImageView = Utils.findRequiredViewAsType(source, R.id.personal_data_avatar, "field 'mCircleImageView'", ImageView.class);
    target.mWorkTv = Utils.findRequiredViewAsType(source, R.id.personal_data_work_msg, "field 'mWorkTv'", TextView.class);
    // The certification row calls the no-argument overload. The debouncing listener drops repeat
    // clicks that arrive too quickly.
    view = Utils.findRequiredView(source, R.id.authentic, "method 'onViewClicked'");
    view2131296355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // All remaining rows forward the clicked view so the activity can branch on its id.
    view = Utils.findRequiredView(source, R.id.name, "method 'onViewClicked'");
    view2131296714 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.short_detail, "method 'onViewClicked'");
    view2131296726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_phone, "method 'onViewClicked'");
    view2131296704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_sex, "method 'onViewClicked'");
    view2131296727 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_data_avatar_rl, "method 'onViewClicked'");
    view2131296636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password, "method 'onViewClicked'");
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_account_binding, "method 'onViewClicked'");
    view2131296929 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_data_work_rl, "method 'onViewClicked'");
    view2131296694 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Takes the target into a local before clearing the field, so the field-nulling below still
   * reaches the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    PersonalDataActivity target = this.target;
    // Rejects a second unbind instead of failing later on the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPersonalDataName = null;
    target.mPersonalDataSex = null;
    target.mPersonalDataClerk = null;
    target.mPersonalDataShort = null;
    target.mPersonalDataPhone = null;
    target.mPersonalId = null;
    target.mPersonalTime = null;
    target.mCircleImageView = null;
    target.mWorkTv = null;

    // Removing the listeners matters because each anonymous listener captured target; a view that
    // outlives the activity would otherwise keep it reachable.
    view2131296355.setOnClickListener(null);
    view2131296355 = null;
    view2131296714.setOnClickListener(null);
    view2131296714 = null;
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
    view2131296704.setOnClickListener(null);
    view2131296704 = null;
    view2131296727.setOnClickListener(null);
    view2131296727 = null;
    view2131296636.setOnClickListener(null);
    view2131296636 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296929.setOnClickListener(null);
    view2131296929 = null;
    view2131296694.setOnClickListener(null);
    view2131296694 = null;
  }
}
