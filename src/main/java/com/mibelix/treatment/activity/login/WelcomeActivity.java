/*
 * Entry screen with three choices: open LoginActivity, open RegisterActivity, or skip to
 * MainActivity. Clicks reach onViewClicked through the binding class and are routed by the clicked
 * view's id.
 */
package com.mibelix.treatment.activity.login;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.activity.MainActivity;

/**
 * 欢迎页
 */

public class WelcomeActivity extends BaseActivity {

    public WelcomeActivity() {
        super(R.layout.activity_welcome);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStatusBar() {
        showStatusView(R.string.user_login, R.color.light_purple, R.color.white);
    }

    @OnClick({R.id.login, R.id.register, R.id.register_later})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login:
                openActivity(LoginActivity.class);
                break;
            case R.id.register:
                openActivity(RegisterActivity.class);
                break;
            case R.id.register_later:
                // Only this branch calls finishWithSlideOut; the login and register branches open
                // their screen while leaving this one in place.
                finishWithSlideOut();
                openActivity(MainActivity.class);
                break;
            default:
                break;
        }
    }
}
