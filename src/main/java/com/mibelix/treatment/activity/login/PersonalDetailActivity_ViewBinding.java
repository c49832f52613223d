/*
 * Connects PersonalDetailActivity's views and clicks. The constructor looks up each required view
 * by id under the source view, stores it in the activity's fields, and attaches debouncing
 * listeners that call followBtn, personalAvatar and onViewClicked. unbind reverses this by nulling
 * the fields and removing the listeners, and it may run only once.
 */
package com.mibelix.treatment.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class PersonalDetailActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind call is detected.
   */
  private PersonalDetailActivity target;

  /**
   * Clicked views are kept so unbind can remove their listeners; the finish view exists only here,
   * since it has no field on the activity.
   */
  private View viewFollowBtn;

  private View viewAvatar;

  private View viewFinish;

  @UiThread
  public PersonalDetailActivity_ViewBinding(PersonalDetailActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalDetailActivity_ViewBinding(final PersonalDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted description if the id is missing or the view
    // has another type.
    target.mPersonalDetailTab = Utils.findRequiredViewAsType(source, R.id.personal_detail_tab, "field 'mPersonalDetailTab'", TabLayout.class);
    target.mPersonalDetailVp = Utils.findRequiredViewAsType(source, R.id.personal_detail_vp, "field 'mPersonalDetailVp'", ViewPager.class);
    target.mPersonalDetailAppbar = Utils.findRequiredViewAsType(source, R.id.personal_detail_appbar, "field 'mPersonalDetailAppbar'", AppBarLayout.class);
    // One lookup serves both the field and the click binding; castView then checks the type.
    view = Utils.findRequiredView(source, R.id.follow_btn, "field 'mFollowBtn' and method 'followBtn'");
    target.mFollowBtn = Utils.castView(view, R.id.follow_btn, "field 'mFollowBtn'", Button.class);
    viewFollowBtn = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, which
    // stops a double tap from calling followBtn twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.followBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_detail_avatar, "field 'mPersonalDetailAvatar' and method 'personalAvatar'");
    target.mPersonalDetailAvatar = Utils.castView(view, R.id.personal_detail_avatar, "field 'mPersonalDetailAvatar'", ImageView.class);
    viewAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.personalAvatar();
      }
    });
    target.mPersonalDetailName = Utils.findRequiredViewAsType(source, R.id.personal_detail_name, "field 'mPersonalDetailName'", TextView.class);
    target.mPersonalDetailIntro = Utils.findRequiredViewAsType(source, R.id.personal_detail_intro, "field 'mPersonalDetailIntro'", TextView.class);
    view = Utils.findRequiredView(source, R.id.personal_detail_finish, "method 'onViewClicked'");
    viewFinish = view;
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
    PersonalDetailActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPersonalDetailTab = null;
    target.mPersonalDetailVp = null;
    target.mPersonalDetailAppbar = null;
    target.mFollowBtn = null;
    target.mPersonalDetailAvatar = null;
    target.mPersonalDetailName = null;
    target.mPersonalDetailIntro = null;

    // Clearing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    viewFollowBtn.setOnClickListener(null);
    viewFollowBtn = null;
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewFinish.setOnClickListener(null);
    viewFinish = null;
  }
}
