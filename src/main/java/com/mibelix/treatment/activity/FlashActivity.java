/*
 * Shows the activity_flash layout for one second, then slides itself out and opens MainActivity;
 * the pending callback is cleared if the screen is destroyed first.
 */
package com.mibelix.treatment.activity;

import android.os.Handler;

import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;

public class FlashActivity extends BaseActivity {

    private Handler handler;

    public FlashActivity() {
        super(R.layout.activity_flash);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithSlideOut();
                openActivity(MainActivity.class);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed runnable so leaving early does not launch MainActivity after
        // this screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
