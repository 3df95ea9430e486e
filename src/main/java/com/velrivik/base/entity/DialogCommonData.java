/*
 * Plain holder of public, mutable dialog settings with their defaults; it has no logic, and the
 * caller fills the fields before handing it over.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

/**
 * Settings read by CommonTipDialog. A colour of -1 and a size of 0 keep what the layout sets; a
 * resource id of 0 sets nothing. An empty text hides its view.
 */
public class DialogCommonData {

    /**
     * Both default to true, so unless they are turned off the dialog is cancelable and cancels on
     * a touch outside it.
     */
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public DialogInterface.OnDismissListener dismissListener;

    /** 标题 */
    public String title;
    /** 标题字号 (sp) */
    public float titleSize = 0;
    /** 标题颜色 (colour value) */
    public int titleColor = -1;

    /** 内容, shown instead of htmlMsg when both are set */
    public String msg;
    public CharSequence htmlMsg;
    public int msgGravity = Gravity.CENTER;
    /** 内容字号 (sp) */
    public float msgSize = 0;
    /** 内容颜色 (colour value) */
    public int msgColor = -1;

    /** 左侧按钮 */
    public String leftBtnText;
    /**
     * Listeners stay null unless set; each button's text, listener, background and text colour are
     * separate fields, so setting one leaves the others at their defaults.
     */
    public View.OnClickListener leftClick;
    /** 左侧按钮背景 (drawable resource) */
    public int leftIconRes = 0;
    /** 左侧按钮文字颜色 (colour resource) */
    public int leftTextColorRes = 0;

    /** 右侧按钮 */
    public String rightBtnText;
    public View.OnClickListener rightClick;
    /** 右侧按钮背景 (drawable resource) */
    public int rightIconRes = 0;
    /** 右侧按钮文字颜色 (colour resource) */
    public int rightTextColorRes = 0;
}
