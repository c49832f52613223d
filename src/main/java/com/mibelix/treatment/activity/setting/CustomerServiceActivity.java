/*
 * Shows the customer service page with a back button in the title bar; tapping the phone row opens
 * the phone's dialer with the service number filled in.
 */
package com.mibelix.treatment.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;

/**
 * 功能：客服电话与工作时间，点击拨打客服电话
 */
public class CustomerServiceActivity extends BaseActivity {

    public CustomerServiceActivity() {
        super(R.layout.activity_customer_service);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.customer_service, R.color.light_purple, R.color.white);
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
        findViewById(R.id.customer_service_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer, so the user still presses call and no call
                // permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0571-12345678")));
            }
        });
    }
}
