/*
 * Provides empty default item callbacks so subclasses override only what they need, with long
 * clicks not consumed.
 */
package com.velrivik.base.adapter

import android.view.View

open class RecyclerItemClick<T> {
    open fun onItemClick(adapter: BaseRecyclerAdapter<T>, view: View, position: Int) {}
    open fun onItemLongClick(adapter: BaseRecyclerAdapter<T>, view: View, position: Int): Boolean {
        return false
    }
}
