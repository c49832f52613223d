// Stand-in for WordPress-Android utils' AppLog: debug log lines by area.
package org.wordpress.android.util;

import android.util.Log;

public class AppLog {
    public enum T {
        EDITOR
    }

    public static void d(T tag, String message) {
        Log.d("WordPress-" + tag, message);
    }
}
