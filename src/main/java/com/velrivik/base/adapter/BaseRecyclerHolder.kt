/*
 * Caches a list row's child views by id in a SparseArray that getView fills on first lookup.
 */
package com.velrivik.base.adapter

import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Looks up child views of the item once and keeps them, so rebinding a recycled row does not
 * search the view tree again.
 */
class BaseRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    /**
     * Returns null when the item layout has no view with this id. The cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes viewId: Int): T? {
        var view = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            // Only views that were found are cached, so an id missing from the layout is searched
            // for again on every call.
            if (view != null) {
                views.put(viewId, view)
            }
        }
        return view as T?
    }
}
