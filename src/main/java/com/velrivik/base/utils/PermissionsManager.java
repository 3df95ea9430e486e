/*
 * Asks the system only for the permissions not yet granted, stores the caller's callback under its
 * request code, and resolves it once the activity passes the answer back. Callbacks live in a
 * per-instance SparseArray, so the manager that sent a request must be the one that receives its
 * result.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for one activity. The activity must forward its
 * onRequestPermissionsResult here; BaseActivity does.
 */
public class PermissionsManager {

    private final Activity activity;
    /**
     * 每个请求码对应的回调, kept until the system answers that request.
     */
    private final SparseArray<RequestPermissionCallBack> callBacks = new SparseArray<>();

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 请求权限. When every permission is already granted the callback succeeds at once and the
     * system is not asked. Otherwise only the missing permissions are requested, and the answer
     * arrives through onRequestPermissionsResult.
     */
    public void requestPermissions(int requestCode, RequestPermissionCallBack callBack, String... permissions) {
        // A null permissions array leaves denied empty and so succeeds at once.
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            if (callBack != null) {
                callBack.onPermissionsSuccess(requestCode);
            }
            return;
        }
        // A second request with the same code before the first is answered replaces the earlier
        // callback. A null callback is stored as null, so its result is later ignored.
        callBacks.put(requestCode, callBack);
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    /**
     * 权限请求结果. An empty result (the request was interrupted) counts as a failure. Codes this
     * manager did not request are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionCallBack callBack = callBacks.get(requestCode);
        if (callBack == null) {
            return;
        }
        // Removed before the callback runs, so the callback may start a new request under the same
        // code.
        callBacks.remove(requestCode);
        // Example: results [GRANTED, GRANTED] succeed, while [GRANTED, DENIED] fail at the second
        // entry.
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (allGranted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted) {
            callBack.onPermissionsSuccess(requestCode);
        } else {
            callBack.onPermissionsFailure(requestCode);
        }
    }

    public interface RequestPermissionCallBack {
        /**
         * 所有权限都已授予
         */
        void onPermissionsSuccess(int requestCode);

        /**
         * 至少有一个权限被拒绝
         */
        void onPermissionsFailure(int requestCode);
    }
}
