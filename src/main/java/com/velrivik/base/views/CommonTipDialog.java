/*
 * Shows a tip dialog built from one DialogCommonData object, with an optional title, a message and
 * left and right buttons. The constructor inflates the layout, applies the cancel and dismiss
 * settings, fills the views, shows the dialog and then widens its window to full width. Each field
 * is applied only when it holds a usable value, so blank text hides its view and size, colour or
 * resource values of zero or -1 keep the layout's look.
 */
package com.velrivik.base.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogCommonData;

public class CommonTipDialog extends Dialog {

    private View dialogView;

    /**
     * Building this dialog also shows it, so callers do not call show() themselves.
     */
    public CommonTipDialog(@NonNull Context context, @NonNull DialogCommonData commonData) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        setCancelable(commonData.cancelable);
        setCanceledOnTouchOutside(commonData.canceledOnTouchOutside);
        setOnDismissListener(commonData.dismissListener);
        setView(commonData, dialogView);
        show();
        // The size is set after show(), so the full-width, content-height attributes go to a
        // window that is already displayed.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    private void setView(DialogCommonData commonData, View view) {
        TextView tvTitle = view.findViewById(R.id.text_title);
        TextView tvContent = view.findViewById(R.id.text_content);
        TextView tvCancel = view.findViewById(R.id.text_cancel);
        TextView tvConfirm = view.findViewById(R.id.text_confirm);

        // Each view is null-checked, so a layout without one of these ids just skips that block.
        if (tvTitle != null) {
            if (!TextUtils.isEmpty(commonData.title)) {
                tvTitle.setText(commonData.title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            // Only positive sizes are applied. setTextSize(float) reads them as sp.
            if (commonData.titleSize > 0) {
                tvTitle.setTextSize(commonData.titleSize);
            }
            if (commonData.titleColor != -1) {
                tvTitle.setTextColor(commonData.titleColor);
            }
        }

        if (tvContent != null) {
            // A plain msg wins over htmlMsg. The gravity is applied only when one of them is
            // shown.
            if (!TextUtils.isEmpty(commonData.msg)) {
                tvContent.setText(commonData.msg);
                tvContent.setGravity(commonData.msgGravity);
            } else if (!TextUtils.isEmpty(commonData.htmlMsg)) {
                tvContent.setText(commonData.htmlMsg);
                tvContent.setGravity(commonData.msgGravity);
            } else {
                tvContent.setVisibility(View.GONE);
            }

            if (commonData.msgSize > 0) {
                tvContent.setTextSize(commonData.msgSize);
            }
            if (commonData.msgColor != -1) {
                tvContent.setTextColor(commonData.msgColor);
            }
        }

        if (tvCancel != null) {
            // A blank left label hides the button. Its background and text colour are still set
            // afterwards, even on a hidden button.
            if (!TextUtils.isEmpty(commonData.leftBtnText)) {
                tvCancel.setText(commonData.leftBtnText);
                if (commonData.leftClick != null) {
                    tvCancel.setOnClickListener(commonData.leftClick);
                } else {
                    // This fallback closes this dialog, and is used only when the caller gives no left
                    // click handler.
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            } else {
                tvCancel.setVisibility(View.GONE);
            }
            if (commonData.leftIconRes != 0) {
                tvCancel.setBackgroundResource(commonData.leftIconRes);
            }
            if (commonData.leftTextColorRes != 0) {
                // The colour resource is resolved through the dialog's context.
                tvCancel.setTextColor(this.getContext().getResources().getColor(commonData.leftTextColorRes));
            }
        }

        if (tvConfirm != null) {
            if (!TextUtils.isEmpty(commonData.rightBtnText)) {
                tvConfirm.setText(commonData.rightBtnText);
                // The right button gets rightClick exactly as given, with no dismiss fallback. A
                // handler that should close the dialog must call dismiss itself.
                tvConfirm.setOnClickListener(commonData.rightClick);
            } else {
                tvConfirm.setVisibility(View.GONE);
            }
            if (commonData.rightIconRes != 0) {
                tvConfirm.setBackgroundResource(commonData.rightIconRes);
            }
            if (commonData.rightTextColorRes != 0) {
                tvConfirm.setTextColor(this.getContext().getResources().getColor(commonData.rightTextColorRes));
            }
        }
    }

}
