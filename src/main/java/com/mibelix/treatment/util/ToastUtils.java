/*
 * Shows short toasts from the application context. A call on the main thread shows the toast
 * directly, and a call from any other thread posts it to a Handler on the main looper.
 */
package com.mibelix.treatment.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toast 工具。
 * 可在任意线程调用：提示总是在主线程弹出。
 */
public class ToastUtils {

    public static void show(final String text) {
        // Comparing loopers tells whether the caller is on the main thread, where the toast is
        // created and shown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showTextRes(@StringRes int resId) {
        show(AppContext.getContext().getString(resId));
    }
}
