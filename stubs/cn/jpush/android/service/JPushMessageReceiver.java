// Stand-in for JPush's JPushMessageReceiver: hands the alias / tag operation results that JPushInterface reports to
// the subclass.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> tags = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
        JPushMessage message = new JPushMessage(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                new LinkedHashSet<>(tags != null ? tags : new ArrayList<String>()));
        // Only alias and tag results are passed on; JPush's receiver also delivers messages,
        // notifications and registration callbacks.
        if (JPushInterface.OPERATION_ALIAS.equals(intent.getStringExtra(JPushInterface.EXTRA_OPERATION))) {
            onAliasOperatorResult(context, message);
        } else if (JPushInterface.OPERATION_TAGS.equals(intent.getStringExtra(JPushInterface.EXTRA_OPERATION))) {
            onTagOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
