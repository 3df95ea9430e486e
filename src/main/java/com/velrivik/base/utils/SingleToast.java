/*
 * Keeps the current toast in a static field so the next message can cancel it. All work on that
 * field happens on the main thread.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message cancels the toast still on screen.
 */
public class SingleToast {

    private static Toast toast;

    private SingleToast() {
    }

    /**
     * A null context or an empty message shows nothing. Calls from other threads are moved to the
     * main thread, since a toast needs a looper.
     */
    public static void show(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The toast gets the application context when there is one, not the caller's activity.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // On a thread without a looper, myLooper returns null, which also differs from the main
        // looper, so that call is posted too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showOnMain(appContext, msg);
                }
            });
            return;
        }
        showOnMain(appContext, msg);
    }

    private static void showOnMain(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
