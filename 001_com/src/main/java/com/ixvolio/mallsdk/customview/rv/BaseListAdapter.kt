/*
 * Wraps a RecyclerView adapter around a private mutable list so that, while the list is empty,
 * exactly one placeholder row is shown in a loading, empty or failed look. Subclasses supply the
 * view holders, the binding and the item equality. setData diffs new lists through DiffUtil, while
 * the add, replace and remove calls edit the list and send their own notify calls. Item count,
 * view type and span size all switch on the list being empty, so every edit must also announce the
 * placeholder row leaving or arriving when the list crosses between empty and non-empty.
 */
package com.ixvolio.mallsdk.customview.rv

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class BaseListAdapter<T : Any, V : BaseVH> : RecyclerView.Adapter<BaseVH>() {

    /**
     * Turns DiffUtil's insert, remove, move and change events into notify calls on this adapter.
     */
    private val adapterListUpdateCallback = AdapterListUpdateCallback(this)

    /**
     * The state shown by the placeholder row; it starts as loading, so a list with no data yet
     * shows the loading look.
     */
    private var emptyItem: EmptyItem = EmptyItem.LOADING

    /**
     * Data-class equality skips redundant redraws, and the row is only redrawn while the
     * placeholder is actually the list's row.
     */
    private fun setEmptyItem(value: EmptyItem) {
        val changed = emptyItem != value
        emptyItem = value
        if (changed && source.isEmpty()) notifyDataSetChanged()
    }

    /**
     * Read when each placeholder holder is created, so replacing it later only affects holders
     * built afterwards.
     */
    var emptyCallback: EmptyCallback = DefaultEmpty()

    private val source = mutableListOf<T>()

    /**
     * A read-only view of the live list, not a copy, so it changes as the adapter is edited.
     */
    val data: List<T>
        get() = source

    private fun setData(newList: List<T>) {
        // A list equal element by element to the current one skips all work.
        if (newList == source) return
        // Going to or from empty uses a full redraw, because diffing would not cover the single
        // placeholder row.
        if (newList.isEmpty()) {
            source.clear()
            notifyDataSetChanged()
            return
        }
        if (source.isEmpty()) {
            source.clear()
            source.addAll(newList)
            notifyDataSetChanged()
            return
        }

        // Snapshot of the current items, compared against the new list
        val oldList = source.toList()
        // The diff runs against the snapshot, and the source is swapped after the calculation but
        // before dispatch, so the notify calls arrive when getItemCount already reports the new
        // list; for example, old [A,B] and new [B,C] yield a removal of A and an insertion of C.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return this@BaseListAdapter.areItemsTheSame(
                    oldList[oldItemPosition],
                    newList[newItemPosition]
                )
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return this@BaseListAdapter.areContentsTheSame(
                    oldList[oldItemPosition],
                    newList[newItemPosition]
                )
            }

            // A non-null payload reaches the adapter through its change notification for that row.
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                return this@BaseListAdapter.getChangePayload(
                    oldList[oldItemPosition],
                    newList[newItemPosition]
                )
            }
        }).apply {
            source.clear()
            source.addAll(newList)
        }.dispatchUpdatesTo(adapterListUpdateCallback)
    }

    /**
     * With refresh, the list is replaced and fully redrawn; otherwise it is diffed. Either way the
     * placeholder switches to the empty state when no items are left.
     */
    fun setData(_data: List<T>, refresh: Boolean = false) {
        if (refresh) refreshData(_data) else {
            setData(_data)
            autoSetEmpty()
        }
    }

    fun refreshData(_data: List<T>) {
        source.clear()
        source.addAll(_data)
        notifyDataSetChanged()
        autoSetEmpty()
    }

    fun addData(_data: T) = addDataPosition(_data, source.size)

    fun addDataFirst(_data: T) = addDataPosition(_data, 0)

    /**
     * Hides the placeholder before the first item goes in; position must lie in 0..size, or
     * List.add throws.
     */
    fun addDataPosition(_data: T, position: Int) {
        checkEmptyBeforeInsert()
        source.add(position, _data)
        notifyItemInserted(position)
    }

    /**
     * Appends at the end and announces one range starting at the old size.
     */
    fun addData(_data: List<T>) {
        if (_data.isNotEmpty()) checkEmptyBeforeInsert()
        val positionStart = source.size
        source.addAll(_data)
        Log.i("baseListAdapter", "$source newData $_data")
        notifyItemRangeInserted(positionStart, _data.size)
    }

    /**
     * Out-of-range positions are ignored, and the new item is sent as the change payload.
     */
    fun replaceData(_data: T, position: Int) {
        val size = source.size
        if (0 <= position && size > position) {
            source[position] = _data
            notifyItemChanged(position, _data)
        }
    }

    fun removeData(_data: T) {
        // indexOf matches by equals and gives -1 for an absent item, which removePosition then
        // ignores.
        val index = source.indexOf(_data)
        removePosition(index)
    }

    fun removePosition(position: Int) {
        val size = source.size
        if (0 <= position && size > position) {
            source.removeAt(position)
            notifyItemRemoved(position)
            // The placeholder takes the emptied list's only row.
            if (source.isEmpty()) notifyItemInserted(0)
        }
        // Runs even when the position was out of range.
        autoSetEmpty()
    }

    private fun autoSetEmpty() {
        if (source.isEmpty()) setEmpty()
    }

    /**
     * 下面是生成emptyVH的代码
     */

    private fun checkEmptyBeforeInsert() {
        // On an empty list the only row is the placeholder, so it is announced as removed before
        // real items are inserted.
        if (source.isEmpty() && itemCount == 1) notifyItemRemoved(0)
    }

    companion object {
        /**
         * Subclass view types from getItemVT must differ from this value, or a real row would be
         * built as a placeholder.
         */
        private const val TYPE_EMPTY = 101
    }


    fun setLoading() {
        setEmptyItem(EmptyItem.LOADING)
    }

    fun setEmpty() {
        setEmptyItem(EmptyItem.EMPTY)
    }

    fun setFail() {
        setEmptyItem(EmptyItem.FAIL)
    }

    /**
     * Final so that subclasses cannot bypass the placeholder; they override getItemVT instead.
     */
    final override fun getItemViewType(position: Int): Int {
        return if (source.isEmpty()) TYPE_EMPTY else getItemVT(position)
    }

    protected open fun getItemVT(position: Int) = super.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH =
        if (viewType == TYPE_EMPTY) EmptyVH(parent, emptyCallback) else onCreateVH(parent, viewType)

    abstract fun onCreateVH(parent: ViewGroup, viewType: Int): V

    /**
     * One placeholder row when the list is empty, which is why empty transitions need explicit
     * placeholder notifications.
     */
    override fun getItemCount(): Int = if (source.isEmpty()) 1 else source.size

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        // Placeholder holders receive the current state; all other holders go to the subclass
        // binder.
        if (holder is EmptyVH) holder.setData(emptyItem)
        else onBindVH(holder as V, position)
    }

    /**
     * Wraps the existing span lookup so that the placeholder spans the whole grid width while
     * other rows keep their old spans.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val lm = recyclerView.layoutManager
        if (lm is GridLayoutManager) {
            val originLookup = lm.spanSizeLookup
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when {
                        isEmptyVH(position) -> lm.spanCount
                        originLookup != null -> originLookup.getSpanSize(position)
                        else -> 1
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseVH) {
        super.onViewAttachedToWindow(holder)
        if (holder is EmptyVH) {
            val lp = holder.itemView.layoutParams
            // Staggered grids have no span lookup, so the placeholder is made full span through
            // its layout params when it appears.
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            }
        }
    }

    private fun isEmptyVH(position: Int): Boolean = position == 0 && source.isEmpty()

    abstract fun onBindVH(holder: V, position: Int)

    /**
     * DiffUtil uses this to match items across the two lists, and only asks areContentsTheSame for
     * pairs that match.
     */
    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean

    /**
     * Optional method to return the payload for a particular item movement.
     */
    open fun getChangePayload(oldItem: T, newItem: T): Any? {
        // With null, a changed row is rebound without a payload.
        return null
    }

    /**
     * layoutRes is inflated once for each placeholder holder, onInit runs once for that holder,
     * and onData runs on every bind.
     */
    interface EmptyCallback {
        val layoutRes: Int

        fun onInit(itemView: View)

        fun onData(emptyItem: EmptyItem)
    }

}
