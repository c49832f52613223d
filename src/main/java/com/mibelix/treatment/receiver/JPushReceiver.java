/*
 * Handles broadcasts from the push SDK. It reads the title, message and extras from the intent
 * bundle, logs them, and then branches on the intent action. Registration, custom message and
 * notification-received actions are only logged. When a notification is opened, the extras JSON
 * decides where to go: a non-empty "jumpUrl" opens the web page screen with that URL; otherwise
 * the main screen is started, but only when isAppForeground finds that this package is not in the
 * foreground.
 */
package com.mibelix.treatment.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.WebActivity;
import com.mibelix.treatment.util.LogUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送接收器
 */

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        LogUtils.e("title:" + title + ",message:" + message + ",extras:" + extras);
        // The constant is the receiver of equals, so a null action falls through to the final
        // branch instead of throwing.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LogUtils.log("JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.log("接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.log("接受到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.log("用户点击打开了通知");
            // 没有附加字段或没有跳转地址时打开主页，否则打开文章页
            if (extras == null) {
                // The main screen is launched only when the app is not already in front, so
                // tapping a notification while the app is open leaves the current screen as it is.
                if (!isAppForeground(context)) {
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    // The whole push bundle is forwarded so the main screen can read the same
                    // title, message and extras.
                    mainIntent.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // activity.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(extras);
                    // optString returns an empty string for an absent key, so {"jumpUrl":""} and
                    // {"other":1} both take the main-screen branch.
                    String jumpUrl = jsonObject.optString("jumpUrl");
                    if (TextUtils.isEmpty(jumpUrl)) {
                        if (!isAppForeground(context)) {
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            mainIntent.putExtras(bundle);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mainIntent);
                        }
                    } else {
                        // The article page opens whether or not the app is in the foreground, and
                        // always with the fixed title shown below.
                        Intent articleIntent = new Intent(context, WebActivity.class);
                        articleIntent.putExtra("url", jumpUrl);
                        articleIntent.putExtra("title", "文章详情");
                        articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(articleIntent);
                    }
                } catch (JSONException e) {
                    // Extras that do not parse as a JSON object are only printed, and no screen is
                    // opened.
                    e.printStackTrace();
                }
            }
        } else {
            LogUtils.log("Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Returns true only when some running process has exactly this package name and
     * IMPORTANCE_FOREGROUND; a null process list counts as not in the foreground.
     */
    public boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
