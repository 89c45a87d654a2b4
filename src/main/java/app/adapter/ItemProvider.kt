/*
 * The type and binding hooks work by position, but holder creation works by view type, so a holder
 * returned here must suit every row given that type.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets a [DiffAdapter] give rows their own view types and holders: a null type or holder leaves
 * the row to the adapter's defaults.
 */
interface ItemProvider {
    fun getItemType(position: Int): Int?

    fun bindItemView(item: Any?, position: Int, holder: RecyclerView.ViewHolder)

    fun createItemHolder(inflater: LayoutInflater, viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder?
}
