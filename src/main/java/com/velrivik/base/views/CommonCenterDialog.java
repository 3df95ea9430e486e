/*
 * Builds a centred dialog with a title, a read-only message, an editable input field and confirm
 * and cancel buttons, configured only through the nested Builder. The Builder creates the dialog
 * in its own constructor, and each Builder setter changes that live dialog at once. build() hands
 * back the same instance without showing it, so the caller must call show(). Clicking confirm
 * passes the trimmed input text to the confirm listener. Clicking cancel calls the cancel listener
 * and then dismisses.
 */
package com.velrivik.base.views;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;

public class CommonCenterDialog extends Dialog {
    /**
     * Root of the inflated layout. Every child view in initView is looked up from it.
     */
    private View view;

    private TextView title, confirm, cancel;

    /**
     * The editable field whose trimmed text the confirm click hands to the listener.
     */
    private InputEditext content;

    private TextView tv_content;

    private View lin_email;

    /**
     * Both listener fields are read only when a click happens, so they may be set before or after
     * setConfirm or setCancel.
     */
    private OnConfirmClickListener onConfirmClickListener;

    private OnCancleClickListener onCancleClickListener;

    private CommonCenterDialog(@NonNull Context context) {
        super(context, R.style.dialog_NoTitle);
        // The layout is inflated with a null parent, so its root layout params are dropped. The
        // window attributes set below decide the dialog's size.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_common_center_tip, null);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        setContentView(view);
        initView();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The window fills the screen width, takes the content's height and is centred. The back
        // key and a tap outside both close it.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void initView() {
        title = view.findViewById(R.id.tv_title);
        confirm = view.findViewById(R.id.tv_confirm);
        cancel = view.findViewById(R.id.tv_cancel);
        content = view.findViewById(R.id.ie_msg);
        tv_content = view.findViewById(R.id.tv_msg);
        lin_email = view.findViewById(R.id.line_email);
        content.setCanInputSpace(true);
        // The input starts focused. setNotInput later makes it unfocusable for dialogs that only
        // show a message.
        content.requestFocus();

    }

    private void setOnCancleClickListener(OnCancleClickListener onCancleClickListener) {
        this.onCancleClickListener = onCancleClickListener;

    }

    private void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * Turns the dialog into a message-only prompt: the field can no longer take focus and the
     * line_email view is hidden.
     */
    private void setNotInput() {
        content.setFocusable(false);
        lin_email.setVisibility(View.GONE);
    }

    private void setTitle(String text) {
        title.setText(text);
    }

    private void setCancel(String text) {
        cancel.setText(text);
        // A click handler is installed only when setCancel is called. It runs the callback while
        // the dialog is still showing, then dismisses.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancle();
                }
                dismiss();
            }
        });
    }

    private void setInputDigit() {
        content.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void setInputText() {
        content.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void setSpecialCharacters(String words) {
        content.setSpecialCharacters(words);
    }

    private void setContent(String content_text, String content_hint) {
        // A null or empty hint leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(content_hint)) {
            SpannableString ss = new SpannableString(content_hint);//定义hint的值
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//设置字体大小 true表示单位是sp
            // The span covers the whole hint, so the hint shows at 14sp whatever the field's text
            // size is. For example, the hint "Email" gets a span over characters 0 to 5.
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setHint(new SpannedString(ss));
        }
        // Null or empty text leaves the field unchanged.
        if (!TextUtils.isEmpty(content_text)) {
            content.setText(content_text);
            // Puts the cursor after the last character. For "abc", the selection index is 3.
            content.setSelection(content_text.length());
        }
    }

    private void setErrorInputListener(InputEditext.ErrorInputListener errorInputListener) {
        content.setErrorInputListener(errorInputListener);
    }
    /**
     * This one-argument overload fills the read-only message view, not the input field. An empty
     * message keeps the layout's text.
     */
    private void setContent(String msg){
        if (!TextUtils.isEmpty(msg)){
            tv_content.setText(msg);
        }
    }

    private void setConfirm(String text) {
        confirm.setText(text);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmClickListener != null) {
                    // The value passed on is trimmed, so "  42 " arrives as "42". This handler
                    // does not dismiss the dialog; that is left to the listener.
                    onConfirmClickListener.onConfirm(content.getText().toString().trim());
                }
            }
        });
    }

    public interface OnConfirmClickListener {
        void onConfirm(String content);
    }

    public interface OnCancleClickListener {
        void onCancle();
    }

    /**
     * Each setter forwards to the dialog's private method and returns this, so calls can be
     * chained in any order.
     */
    public static class Builder {
        private CommonCenterDialog commonCenterDialog;

        public Builder(Context context) {
            commonCenterDialog = new CommonCenterDialog(context);
        }

        public Builder setTitle(String text) {
            commonCenterDialog.setTitle(text);
            return this;
        }

        public Builder setCancel(String text) {
            commonCenterDialog.setCancel(text);
            return this;
        }

        public Builder setConfirm(String text) {
            commonCenterDialog.setConfirm(text);
            return this;
        }

        public Builder setContent(String content_text, String content_hint) {
            commonCenterDialog.setContent(content_text, content_hint);
            return this;
        }
        public Builder setContent(String msg){
            commonCenterDialog.setContent(msg);
            return this;
        }

        public Builder setNotInput() {
            commonCenterDialog.setNotInput();
            return this;
        }

        public Builder setInputDigit() {
            commonCenterDialog.setInputDigit();
            return this;
        }

        public Builder setInputText() {
            commonCenterDialog.setInputText();
            return this;
        }

        public Builder setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
            commonCenterDialog.setOnConfirmClickListener(onConfirmClickListener);
            return this;
        }

        public Builder setOnCancleClickListener(OnCancleClickListener onCancleClickListener) {
            commonCenterDialog.setOnCancleClickListener(onCancleClickListener);
            return this;
        }

        public Builder setOnErrorInputListener(InputEditext.ErrorInputListener errorInputListener) {
            commonCenterDialog.setErrorInputListener(errorInputListener);
            return this;
        }
        public Builder setSpecialCharacters(String words) {
            commonCenterDialog.setSpecialCharacters(words);
            return this;
        }

        /**
         * Returns the one dialog created by this Builder. Calling build again returns the same
         * object, not a new one.
         */
        public CommonCenterDialog build() {
            return commonCenterDialog;
        }
    }

}
