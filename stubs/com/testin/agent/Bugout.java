// Stand-in for Testin Bugout: only its shake-to-report switch, kept in the app's default preferences.
package com.testin.agent;

import android.content.Context;
import android.preference.PreferenceManager;

public class Bugout {
    private static final String KEY_SHAKE = "bugout_shake_status";

    public static boolean getShakeStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHAKE, true);
    }

    public static void setShakeStatus(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHAKE, enabled).apply();
    }
}
