/*
 * Process-wide registry of live activities that lets a screen close everything opened above it, or
 * everything but the first. Both close methods copy the affected slice under the lock and call
 * finish outside it, leaving the removal to removeActivity.
 */
package com.velrivik.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in the order they were created. BaseActivity adds itself in onCreate
 * and removes itself in onDestroy, so index 0 is the first screen still open.
 */
public class ActivityManager {

    private static volatile ActivityManager manager;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    /**
     * Double-checked locking; the field is volatile, so a thread that skips the lock still sees a
     * fully built instance.
     */
    public static ActivityManager getManager() {
        if (manager == null) {
            synchronized (ActivityManager.class) {
                if (manager == null) {
                    manager = new ActivityManager();
                }
            }
        }
        return manager;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and repeated adds are ignored, so each activity is listed once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭在指定Activity之后打开的所有Activity, 指定的Activity本身保留.
     * Does nothing when the activity is not in the stack. The finished activities leave the stack
     * in their own onDestroy.
     */
    public void closeUpActivity(Activity activity) {
        List<Activity> toFinish;
        synchronized (this) {
            int index = activities.indexOf(activity);
            if (index < 0) {
                return;
            }
            // Example: stack [A, B, C, D] and activity B give index 1 and the copy [C, D]. The
            // copy is detached from the list that removeActivity later shrinks.
            toFinish = new ArrayList<>(activities.subList(index + 1, activities.size()));
        }
        finishAll(toFinish);
    }

    /**
     * 关闭除首页(第一个Activity)以外的所有Activity.
     */
    public void closeIndexActivity() {
        List<Activity> toFinish;
        synchronized (this) {
            if (activities.size() <= 1) {
                return;
            }
            // Example: [A, B, C] copies [B, C]; a stack of one or none does nothing.
            toFinish = new ArrayList<>(activities.subList(1, activities.size()));
        }
        finishAll(toFinish);
    }

    /**
     * Finishes from the top of the stack down.
     */
    private static void finishAll(List<Activity> toFinish) {
        for (int i = toFinish.size() - 1; i >= 0; i--) {
            Activity activity = toFinish.get(i);
            // Activities already finishing are skipped, so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
