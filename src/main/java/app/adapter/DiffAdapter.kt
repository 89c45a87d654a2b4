/*
 * Base RecyclerView adapter that holds a mutable item list and replaces it through submitList,
 * either by diffing against the current list and dispatching granular updates or by a full
 * refresh. Subclasses that also implement HeaderProvider, ItemProvider or ListTransformer are
 * detected with is-checks, so they can insert headers, pick view types, create holders, bind views
 * or sort incoming lists before the abstract createHolder and bindItem apply.
 */
package app.adapter

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil

abstract class DiffAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val selection = SparseBooleanArray()
    val items: MutableList<T?> = mutableListOf()

    var useDiffUtil: Boolean = true

    // Current items, with headers inserted when the adapter provides them
    val list: List<T?>?
        get() {
            var headeredList: Any? = items
            // If insertHeaders returns anything other than a List, the getter returns null.
            if (this is HeaderProvider) headeredList = this.insertHeaders(items)
            if (headeredList is List<*>) return headeredList as List<T?>
            return null
        }

    fun submitList(newList: List<T>?) {
        // Copies the input so that later changes to the caller's list don't reach items; a null
        // input becomes empty.
        var tempList: List<T> = ArrayList(newList ?: arrayListOf())
        if (this is ListTransformer<*>) {
            val someList = this as ListTransformer<T>
            tempList = someList.doSort(tempList) as List<T>
        }
        if (useDiffUtil) {
            // Diff against the current list and dispatch granular change events
            val oldList = ArrayList(list ?: arrayListOf())
            val diffUtilCallback = DiffCallback(oldList, tempList)
            val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
            // Items must hold the new list before dispatching, so the item count seen after the
            // notifications matches the new list.
            items.clear()
            items.addAll(tempList)
            diffResult.dispatchUpdatesTo(this)
        } else {
            items.clear()
            items.addAll(tempList)
            notifyDataSetChanged()
        }
    }

    abstract fun bindItem(item: T, position: Int, holder: RecyclerView.ViewHolder)
    abstract fun createHolder(inflater: LayoutInflater, viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        var viewType: Int? = null
        if (this is HeaderProvider) viewType = getHeaderViewType(position)
        // A header type takes priority; ItemProvider is asked only when no header type was given,
        // and 0 is the fallback.
        if (viewType == null && this is ItemProvider) viewType = getItemType(position)
        return viewType ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (this is HeaderProvider && isHeader(position)) return bindHeader(item as Any, position, holder)
        // Items from an ItemProvider still go through bindItem after bindItemView.
        if (this is ItemProvider) bindItemView(item, position, holder)
        try {
            bindItem(item as T, position, holder)
        } catch (ex: Exception) {}
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        var holder: RecyclerView.ViewHolder? = null
        if (this is HeaderProvider) holder = createTypedHolder(inflater, viewType, viewGroup)
        // When both interfaces apply, the ItemProvider holder replaces any header holder;
        // createHolder runs only if neither produced one.
        if (this is ItemProvider) holder = createItemHolder(inflater, viewType, viewGroup)
        if (holder == null) holder = createHolder(inflater, viewType, viewGroup)
        return holder
    }
}
