/*
 * DiffUtil calls these four methods with positions into the two lists. Both comparisons use Kotlin
 * ==, which is a null-safe equals, so an item whose fields changed counts as removed and
 * re-inserted rather than changed in place.
 */
package app.adapter

import androidx.recyclerview.widget.DiffUtil

/** Compares the shown list of a [DiffAdapter] with a newly submitted one, item by item. */
class DiffCallback<T>(private val oldList: List<T?>, private val newList: List<T>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
