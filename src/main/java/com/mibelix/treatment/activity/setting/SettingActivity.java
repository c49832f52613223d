/*
 * Settings menu page: the three rows share this activity as their click listener, and onClick
 * routes by view id to the page for changing the phone number, sending feedback or applying as an
 * agent, each opened with the base class's slide-in animation.
 */
package com.mibelix.treatment.activity.setting;

import android.view.View;

import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.ChangePhoneActivity;
import com.mibelix.treatment.base.BaseActivity;

/**
 * 功能：设置界面，进入更换手机号、意见反馈、代理商申请
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public SettingActivity() {
        super(R.layout.activity_setting);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.settings, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // All three ids must exist in activity_setting, since a missing one makes findViewById
        // return null and this call throw.
        findViewById(R.id.setting_change_phone).setOnClickListener(this);
        findViewById(R.id.setting_advice_back).setOnClickListener(this);
        findViewById(R.id.setting_agent_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other id falls through and nothing happens.
        switch (view.getId()) {
            case R.id.setting_change_phone:
                openActivity(ChangePhoneActivity.class);
                break;
            case R.id.setting_advice_back:
                openActivity(AdviceBackActivity.class);
                break;
            case R.id.setting_agent_apply:
                openActivity(AgentApplyActivity.class);
                break;
        }
    }
}
