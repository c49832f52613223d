/*
 * Receives the results of push SDK tag and alias operations, lets the base receiver handle each
 * result first, and then logs the resulting tag set or alias at error level.
 */
package com.mibelix.treatment.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.mibelix.treatment.util.LogUtils;

/**
 * 别名与标签广播接收器
 *
 */

public class AliasAndTagReceiver extends JPushMessageReceiver {
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        // The whole tag set is logged through its toString, so every tag appears on a single log
        // line.
        LogUtils.e(jPushMessage.getTags().toString());

    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        LogUtils.e(jPushMessage.getAlias());
    }
}
