/*
 * Wraps the title-bar views handed in by the activity and offers setters that put text or an icon
 * into one of them. Every text setter goes through showText, and every setter also makes its view
 * visible. The activity is used only to resolve drawable resources.
 */
package com.velrivik.base

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Holds the four views of the title bar in activity_base. Any of them may be missing from the
 * layout, so each is nullable and every setter does nothing for a missing view.
 */
class BaseActivityTitleHandle(
    private val activity: Activity,
    val tv_left: TextView?,
    val tv_title: TextView?,
    private val tv_right1: TextView?,
    val tv_right2: TextView?
) {

    /**
     * 左侧图标, shown before the text of tv_left.
     */
    fun setLeftDrawable(@DrawableRes drawableRes: Int) {
        tv_left?.apply {
            // Passes the icon as the left drawable at its intrinsic size; the nulls also clear any
            // top, right or bottom drawable the view had.
            setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(activity, drawableRes), null, null, null
            )
            visibility = View.VISIBLE
        }
    }

    /**
     * 右侧第二个view的图标, shown after the text of tv_right2.
     */
    fun setRight2Drawable(@DrawableRes drawableRes: Int) {
        tv_right2?.apply {
            setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(activity, drawableRes), null
            )
            visibility = View.VISIBLE
        }
    }

    fun setTitleText(text: String) {
        showText(tv_title, text)
    }

    fun setLeftText(text: String) {
        showText(tv_left, text)
    }

    fun setRight1Text(text: String) {
        showText(tv_right1, text)
    }

    fun setRight2Text(text: String) {
        showText(tv_right2, text)
    }

    private fun showText(textView: TextView?, text: String) {
        // Nothing here hides a view again, so once set a view stays shown, even when it is given
        // an empty string.
        textView?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }
}
