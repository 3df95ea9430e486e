/*
 * Builds the loading dialog in code as a rounded translucent panel with a rotating icon and an
 * optional white caption. It keeps the dialog in a static field, so dismissDialog can close it
 * from anywhere. showLoading always closes the previous dialog first, even when it then returns
 * without showing anything.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivik.base.R;

/**
 * One loading dialog for the whole app: showing a new one closes the one before.
 */
public class DialogUtil {

    /**
     * Set just before show and cleared on dismiss; it holds a dialog built on the context passed
     * to showLoading.
     */
    private static Dialog loadingDialog;

    private DialogUtil() {
    }

    /**
     * 显示加载框, 不可取消.
     */
    public static void showLoading(Context context, String msg) {
        showLoading(context, msg, false);
    }

    /**
     * 显示加载框. An empty msg shows the spinning icon alone. A null context, or an activity that is
     * finishing, shows nothing.
     */
    public static void showLoading(Context context, String msg, boolean cancelable) {
        // Runs before the checks, so a null or finishing context still removes the old dialog.
        dismissDialog();
        if (context == null) {
            return;
        }
        // A dialog needs the window of a live activity; other kinds of context are not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Sizes go through dp2px: at density 2.0, the 20 dp padding is 40 px and the 8 dp corner
        // radius is 16 px.
        int padding = dp2px(context, 20);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(dp2px(context, 8));
        content.setBackground(background);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.device_icon_refresh_rotating);
        content.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(msg)) {
            TextView textView = new TextView(context);
            textView.setText(msg);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = dp2px(context, 10);
            content.addView(textView, textParams);
        }

        Dialog dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        // Touching outside never closes it; cancelable decides only the back key.
        dialog.setCanceledOnTouchOutside(false);
        // Stored before show, so a dismissDialog call reaches this dialog from the moment it
        // appears.
        loadingDialog = dialog;
        dialog.show();
        // Started after show so the icon is attached when the animation begins.
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_loading_anim));
    }

    /**
     * 关闭加载框. Safe to call when none is shown. Dialog.dismiss itself hands the work to the
     * dialog's own thread, so this may be called from any thread.
     */
    public static void dismissDialog() {
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        // The field is cleared before dismissing, so a second call finds nothing, and a dialog
        // that is no longer showing is simply dropped.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already gone with its activity.
            }
        }
    }

    private static int dp2px(Context context, float dp) {
        // The float result is truncated, so 1.5 dp at density 1.0 becomes 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
