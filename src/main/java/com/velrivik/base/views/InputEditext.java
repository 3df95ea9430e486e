/*
 * Extends an edit text with two optional right-edge icons, a clear button and a password
 * visibility toggle, and with an input filter that caps length and admits only digits, ASCII
 * letters, an optional CJK ideograph range and a configurable set of special characters. init
 * reads the icons and enable flags from the inputAttrs styleable and installs the filters. Every
 * setter for the character rules rebuilds them through setFilter. onDraw paints the icons offset
 * by the horizontal scroll that onScrollChanged records, and onTouchEvent maps ACTION_UP positions
 * near the right edge to toggling the mask or clearing the text. Rejected input is reported
 * through ErrorInputListener.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.velrivik.base.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputEditext extends AppCompatEditText {
    private final static String TAG = "InputEdittext";
    /**
     * View width cached by onDraw for the draw helpers, so it holds a value only once the first
     * draw has run.
     */
    private int width;
    private Drawable mCloseDrawable;
    private Drawable mPasswordTogDrawableOpen;
    private Drawable passwordTogDrawableClose;
    private Bitmap mCloseBitmap;
    private Bitmap mPasswordCloseBitmap;
    private Bitmap mPasswordOpenBitmap;
    private boolean mCloseEnabled;
    private boolean mPasswordEnabled = false;
    /**
     * False means the text is masked by PasswordTransformationMethod; onDraw picks the open or
     * closed toggle icon from this flag, and onTouchEvent flips it.
     */
    private boolean mPasswordVisible = false;
    private int maxLength = 18;
    private boolean canInputChinese = false;
    /**
     * Characters accepted besides digits and letters, each tested alone with String.contains, so
     * their order and any duplicates make no difference.
     */
    private String specialCharacters = "`~!@#$%^&*()-_=+,.;\':|><?";
    /**
     * Last horizontal scroll offset. It is added to icon x positions because the canvas given to
     * onDraw is already shifted by the scroll, and adding it back keeps the icons pinned to the
     * visible right edge.
     */
    private int mHorizontalScroll = 0;
    private ErrorInputListener errorInputListener;
    /**
     * Reason 1 means a typed or pasted character was rejected. Reason 2 means the text already
     * held maxLength characters when the edit arrived.
     */
    public interface ErrorInputListener {
        void onErrorInput(int reason);
    }

    public ErrorInputListener getErrorInputListener() {
        return errorInputListener;
    }

    public void setErrorInputListener(ErrorInputListener errorInputListener) {
        this.errorInputListener = errorInputListener;
    }

    public InputEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    Paint mPaint, mPaint2;

    private void init(Context context, AttributeSet attrs) {

        mPaint = getPaint();
        mPaint2 = getPaint();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.inputAttrs);

            //输入密码可见与不可见状态的图片
            mPasswordTogDrawableOpen = array.getDrawable(R.styleable.inputAttrs_passwordTogDrawableOpen);
            passwordTogDrawableClose = array.getDrawable(R.styleable.inputAttrs_passwordTogDrawableClose);

            //删除按钮的图标
            mCloseDrawable = array.getDrawable(R.styleable.inputAttrs_closeTogDrawable);

            // Drawable.draw paints inside the drawable's bounds, which start empty, so without
            // these calls the icons would draw nothing.
            if (mCloseDrawable != null)
                mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(), mCloseDrawable.getIntrinsicHeight());//此处必须设置
            if (mPasswordTogDrawableOpen != null)
                mPasswordTogDrawableOpen.setBounds(0, 0, mPasswordTogDrawableOpen.getIntrinsicWidth(), mPasswordTogDrawableOpen.getIntrinsicHeight());//此处必须设置
            if (passwordTogDrawableClose != null)
                passwordTogDrawableClose.setBounds(0, 0, passwordTogDrawableClose.getIntrinsicWidth(), passwordTogDrawableClose.getIntrinsicHeight());
            // 默认设置隐藏图标
            mCloseEnabled = array.getBoolean(R.styleable.inputAttrs_closeTogEnabled, false);
            mPasswordEnabled = array.getBoolean(R.styleable.inputAttrs_passwordTogEnabled, false);
            array.recycle();
        }
        // Starts masked, which matches mPasswordVisible starting false.
        if (mPasswordEnabled) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Runs even when attrs is null, so the defaults of 18 characters and the built-in special
        // set still apply.
        setFilter();
    }

    public void setMaxLength(int maxlength) {
        this.maxLength = maxlength;
        setFilter();
    }

    /**
     * Passing true replaces the set with the default characters plus a space, which drops any set
     * given earlier to setSpecialCharacters. Passing false only rebuilds the filters.
     */
    public void setCanInputSpace(boolean canInputSpace) {
        if (canInputSpace) {
            this.specialCharacters = "`~!@#$%^&*()-_=+,.;\':|><? ";
        }
        setFilter();
    }

    public void setCanInputChinese(boolean canInputChinese) {
        this.canInputChinese = canInputChinese;
        setFilter();
    }

    public void setSpecialCharacters(String specialCharacters) {
        this.specialCharacters = specialCharacters;
        setFilter();
    }

    /**
     * setFilters replaces every filter on the view, including a maxLength set in XML. Text length
     * is capped here at maxLength characters, 18 unless setMaxLength gives another.
     */
    private void setFilter() {
        // Filters run in array order, each receiving the previous one's output as its source, so
        // the length filter trims an insertion before the character check sees it.
        InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
        InputFilter[] allFilters = new InputFilter[]{inputFilter,
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {

                        // One bad character rejects the whole insertion. For example, pasting "a
                        // b" with the default set, which has no space, inserts nothing and reports
                        // reason 1.
                        for (int i = start; i < end; i++) {
                            String character = Character.toString(source.charAt(i));
                            if (!checkLegalCharacters(character, specialCharacters, canInputChinese)) {
                                if (errorInputListener != null) {
                                    errorInputListener.onErrorInput(1);
                                }
                                return "";
                            }
                        }
                        // This also fires on a deletion from a full text. Source is then empty, so
                        // returning it still lets the deletion happen.
                        if (dest.toString().length() >= maxLength) {
                            if (errorInputListener != null) {
                                errorInputListener.onErrorInput(2);
                            }
                            // Inserting at the caret into a full text has already been cut to an
                            // empty source by the length filter, so nothing is added and the
                            // listener still hears reason 2.
                            return source.toString();
                        }

                        // Null tells the framework to keep the source as it is.
                        return null;
                    }
                }
        };
        setFilters(allFilters);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        if (mCloseEnabled) {
            // The clear icon shows only while there is text and the field has focus. The toggle
            // icon is drawn whenever the toggle is enabled.
            if (getText().toString().length() > 0) {
                if (hasFocus())
                    closeDraw(canvas);
            }
        }
        if (mPasswordEnabled) {
            if (mPasswordVisible) {
                passwordDrawOpen(canvas);
            } else {
                passwordDrawClose(canvas);
            }
        }
    }

    private void closeDraw(Canvas canvas) {
        if (mCloseDrawable == null) return;
        canvas.save();
        if (mPasswordEnabled) {
            // With the toggle present, the clear icon moves left by two icon widths plus 25 px so
            // that it sits beside the toggle. For example, width 600 and a 48 px icon give x = 600
            // - 96 - 25 = 479 before the scroll offset, against 542 without the toggle. The y
            // offset centres the icon vertically.
            canvas.translate(width - mCloseDrawable.getIntrinsicWidth() * 2 - 25 + mHorizontalScroll, getHeight() / 2
                    - mCloseDrawable.getIntrinsicHeight() / 2);
        } else {
            canvas.translate(width - mCloseDrawable.getIntrinsicWidth() + mHorizontalScroll - 10, getHeight() / 2
                    - mCloseDrawable.getIntrinsicHeight() / 2);
        }
        if (mCloseDrawable != null) {
            mCloseDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private void passwordDrawOpen(Canvas canvas) {
        if (mPasswordTogDrawableOpen == null) return;
        canvas.save();
        // Places the icon 14 px in from the visible right edge, centred vertically.
        canvas.translate(width - mPasswordTogDrawableOpen.getIntrinsicWidth() + mHorizontalScroll - 14, getHeight() / 2
                - mPasswordTogDrawableOpen.getIntrinsicHeight() / 2);
        if (mPasswordTogDrawableOpen != null) {
            mPasswordTogDrawableOpen.draw(canvas);
        }
        canvas.restore();
    }

    private void passwordDrawClose(Canvas canvas) {
        if (passwordTogDrawableClose == null) return;
        canvas.save();
        canvas.translate(width - passwordTogDrawableClose.getIntrinsicWidth() + mHorizontalScroll - 14, getHeight() / 2
                - passwordTogDrawableClose.getIntrinsicHeight() / 2);
        if (passwordTogDrawableClose != null) {
            passwordTogDrawableClose.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP is acted on. The toggle zone is the rightmost strip as wide as
                // the open icon. It is tested before the clear zone, so a tap there toggles the
                // mask instead of clearing.
                if (mPasswordEnabled && mPasswordTogDrawableOpen != null
                        && event.getX() > getWidth() - mPasswordTogDrawableOpen.getIntrinsicWidth()) {
                    if (mPasswordVisible) {
                        setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mPasswordVisible = false;
                    } else {
                        // HideReturnsTransformationMethod shows the characters, so swapping the
                        // method is what unmasks the text.
                        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mPasswordVisible = true;
                    }

                    // 光标置后
                    setSelection(getText().toString().length());
                    requestFocusFromTouch();
                    // Returning true keeps super from also handling this up event.
                    return true;
                }
                // The clear zone reaches two icon widths plus 15 px from the right edge. Its width
                // comes from the open toggle drawable, or from the clear icon when there is none.
                Drawable zoneIcon = mPasswordTogDrawableOpen != null ? mPasswordTogDrawableOpen : mCloseDrawable;
                // For example, width 600 and a 48 px icon make any up event with x above 489 and y
                // inside the view clear the text.
                if (mCloseEnabled && zoneIcon != null && event.getX() > getWidth() - zoneIcon.getIntrinsicWidth() * 2 - 15
                        && event.getY() > 0F && event.getY() < getHeight()) {
                    setText("");
                    requestFocusFromTouch();
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l is the new horizontal scroll offset, which onDraw adds to the icon positions.
        this.mHorizontalScroll = l;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Drawable 转换成 Bitmap
     */
    public Bitmap drawableToBitmap(Drawable drawable) {

        // The drawable needs a positive intrinsic width and height. Drawables without an intrinsic
        // size report -1, and Bitmap.createBitmap rejects sizes of zero or less.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // Any drawable not reported as opaque gets an alpha channel. Opaque ones use the smaller
        // 16-bit RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // After the call the drawable's bounds stay at its intrinsic size.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 検査文字列対象中の文字コードが許可の文字コード集合に属するかどうかチェックする
     *
     * @param target                検査する文字列
     * @param specialCharacters     許要する特殊文字
     * @param canInputChinese       中国語の文字を許可するかどうか
     * @return true:OK false:NG
     */
    private boolean checkLegalCharacters(String target, String specialCharacters, boolean canInputChinese) {
        int pos = 0;
        String check = "";
        boolean ret = true;
        String decimal = "[0-9]*"; //数字
        Pattern patternDecimal = Pattern.compile(decimal);
        String english = "[a-zA-Z]"; //英字
        Pattern patternEnglish = Pattern.compile(english);
        String chine = "[\u4e00-\u9fa5]"; //中国
        Pattern patternChine = Pattern.compile(chine);
        Matcher matcherDecimal;
        Matcher matcherEnglish;
        Matcher matcherChine;
        // Each character must be a digit, an ASCII letter, a CJK ideograph in U+4E00 to U+9FA5
        // when canInputChinese is set, or a member of specialCharacters. The first failure ends
        // the loop with false, and an empty target returns true.
        while (pos < target.length()) {
            check = target.substring(pos, pos + 1);
            matcherDecimal = patternDecimal.matcher(check);
            matcherEnglish = patternEnglish.matcher(check);
            if (canInputChinese) {
                matcherChine = patternChine.matcher(check);
                if (!matcherDecimal.matches() && !matcherEnglish.matches() && !matcherChine.matches() && !specialCharacters.contains(check)) {
                    ret = false;
                    break;
                }
            } else {
                if (!matcherDecimal.matches() && !matcherEnglish.matches() && !specialCharacters.contains(check)) {
                    ret = false;
                    break;
                }
            }
            pos++;
        }
        return ret;
    }

}
