/*
 * A RecyclerView adapter that shows a list of items with a single layout and leaves the binding of
 * each row to convert in subclasses. For the view ids listed in clickViewIds and longClickViewIds,
 * each bind tags the view with its position and routes clicks back through this adapter to
 * clickListener. The mutation helpers change the list and then send the narrowest change notice
 * that still refreshes those position tags.
 */
package com.velrivik.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseRecyclerHolder>,
    View.OnClickListener, View.OnLongClickListener {
    private var items = mutableListOf<T>()
    var clickViewIds: ArrayList<Int>? = null
    var longClickViewIds: ArrayList<Int>? = null
    var clickListener: RecyclerItemClick<T>? = null//item点击监听
    private var context: Context
    @LayoutRes
    private var layoutRes: Int = 0

    fun setItems(value: MutableList<T>) {
        // The passed list is stored, not copied, so later outside changes reach the adapter
        // without a notify call.
        this.items = value
        notifyDataSetChanged()
    }

    fun getItems(): MutableList<T> {
        return this.items
    }

    constructor(context: Context, @LayoutRes layoutRes: Int) : super() {
        this.context = context
        this.layoutRes = layoutRes
        this.setItems(mutableListOf())
    }

    constructor(
        context: Context,
        @LayoutRes layoutResId: Int,
        data: MutableList<T>
    ) : super() {
        this.context = context
        this.setItems(data)
        this.layoutRes = layoutResId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
        return BaseRecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: BaseRecyclerHolder, position: Int) {
        clickViewIds?.forEach {
            // The position is re-tagged on every bind, so recycled holders carry their current
            // position for onClick to read.
            val view = holder.getView<View>(it)
            view?.tag = position
            view?.setOnClickListener(this)
        }
        longClickViewIds?.forEach {
            val view = holder.getView<View>(it)
            view?.tag = position
            view?.setOnLongClickListener(this)
        }

        convert(holder, position)
    }

    override fun getItemCount() = getItems().size

    /**
     * 数据填充
     */
    abstract fun convert(holder: BaseRecyclerHolder, position: Int)

    fun addData(position: Int, data: T) {
        getItems().add(position, data)
        notifyItemInserted(position)
        // Later rows shift down by one, so they are rebound to refresh their tags. For example,
        // inserting at 2 into 5 items gives 6 items and rebinds positions 2 to 5.
        notifyItemRangeChanged(position, getItems().size - position)
        // A list that was empty and now holds one item gets a full refresh.
        compatibilityDataSizeChanged(1)
    }

    fun addData(data: T) {
        getItems().add(data)
        // Appending shifts no existing positions, so only the new slot is notified.
        notifyItemInserted(getItems().size - 1)
    }

    fun getItem(position: Int): T? {
        // Returns null at or past the end of the list.
        return if (position < getItems().size) getItems()[position] else null
    }

    /**
     * 删除指定位置的item
     */
    fun remove(position: Int) {
        // Out-of-range positions are ignored silently.
        if (position >= 0 && position < getItems().size) {
            getItems().removeAt(position)
            notifyItemRemoved(position)
            // For example, removing index 1 from 4 items leaves 3 and rebinds positions 1 and 2.
            notifyItemRangeChanged(position, getItems().size - position)
        }
    }

    fun removeAll() {
        getItems().clear()
        notifyDataSetChanged()
    }

    private fun compatibilityDataSizeChanged(size: Int) {
        if (getItems().size == size) {
            notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        clickListener?.onItemClick(this, v, v.tag as Int)
    }

    override fun onLongClick(v: View): Boolean {
        // With no listener set, the long click is reported as not consumed.
        return clickListener?.onItemLongClick(this, v, v.tag as Int) ?: false
    }
}
