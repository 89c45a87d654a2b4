/*
 * isHeader picks the header positions, getHeaderViewType maps them all to one shared type, and
 * createTypedHolder branches on that type. If an item type ever equalled headerViewType, its rows
 * would get bare header holders. Only isHeader, bindHeader, createHolder and the two properties
 * must be implemented; every other member has a default.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Header rows of a [DiffAdapter]. The adapter's items already hold the header objects; [isHeader]
 * tells which positions they take. DiffAdapter gives header rows [headerViewType], creates their
 * holders through [createTypedHolder] and binds them with [bindHeader] instead of `bindItem`.
 */
interface HeaderProvider {
    /** View type of header rows; it must differ from the item view types. */
    val headerViewType: Int

    /** Layout the default [createTypedHolder] inflates for a header row. */
    val headerLayout: Int

    fun isHeader(index: Int): Boolean

    fun bindHeader(item: Any, elementIndex: Int, holder: RecyclerView.ViewHolder)

    /** The item holder; DiffAdapter.createHolder implements it. */
    fun createHolder(inflater: LayoutInflater, viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder

    /** Creates the holder of any row: a plain holder over [headerLayout] for headers, else [createHolder]. */
    fun createTypedHolder(inflater: LayoutInflater, viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder {
        if (viewType == headerViewType) {
            // The anonymous holder adds nothing to itemView, so bindHeader has to look up the
            // header's views itself each time it binds.
            return object : RecyclerView.ViewHolder(inflater.inflate(headerLayout, parent, false)) {}
        }
        return createHolder(inflater, viewType, parent)
    }

    /** [headerViewType] for a header position, null for an item. */
    fun getHeaderViewType(position: Int): Int? = if (isHeader(position)) headerViewType else null

    /** The shown list; the items already contain their headers, so they are shown as they are. */
    fun insertHeaders(items: List<Any?>): Any? = items

    /**
     * This member and the ones below default to no-ops, false or null. So no section is bound,
     * nothing is sticky and no position is a footer unless an implementer overrides them.
     */
    fun bindSection(section: Any, sectionIndex: Int, holder: RecyclerView.ViewHolder) {}

    fun isStickyHeader(sectionIndex: Int): Boolean = false

    fun getStickyHeaderPosition(): Int? = null

    fun isFooter(position: Int): Boolean = false

    fun footerLayout(): Int? = null

    fun onBindFooter(item: Any, position: Int, holder: RecyclerView.ViewHolder) {}
}
