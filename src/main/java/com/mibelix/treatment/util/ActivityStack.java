/*
 * Keeps a static list of activities in the order they were pushed, with no duplicates, so the last
 * one is the top. It can finish every listed activity and empty the list, or finish all whose
 * class differs from a given one.
 */
package com.mibelix.treatment.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动栈管理
 */

public class ActivityStack {
    /**
     * Public and static, so any caller can read or change this list directly.
     */
    public static List<Activity> activities = new ArrayList<>();

    public static void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void popActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public static Activity getTopActivity() {
        // The list must not be empty, or get throws IndexOutOfBoundsException.
        return activities.get(activities.size() - 1);
    }

    public static void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void finishOtherActivities(Class<?> clazz) {
        for (Activity activity : activities) {
            // Only an exact class match is kept, so subclasses are finished too; finished entries
            // stay in the list.
            if (!activity.getClass().equals(clazz)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
