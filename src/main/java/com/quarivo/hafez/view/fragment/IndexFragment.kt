/*
 * Groups the ghazals by the last letter of their normalized second misra and lists them in a
 * fast-scroll RecyclerView. In the list, each group's header row is followed by that group's
 * ghazals. onCreate must fill items and groups before onViewCreated flattens them and records each
 * header's row in sectionPositions, which the index bar uses to jump. Tapping a ghazal marks it
 * selected and navigates to the book with its id. The selected row is kept in the process-wide
 * ScrollState bundle, so the highlight comes back when the fragment is recreated.
 */
package com.quarivo.hafez.view.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DiffAdapter
import app.adapter.HeaderProvider
import app.evroro.model.Ghazal
import app.store.PoetryHolder
import app.ui.click.OnItemClickCallback
import com.quarivo.hafez.R
import com.quarivo.hafez.other.thirdparty.IndexFastScrollRecyclerView
import app.text.util.StringUtils
import app.widget.sticky.StickyHeader
import app.widget.sticky.StickyHeaderDecoration

class IndexFragment : Fragment() {
  /**
   * Assigned in onViewCreated. onPause reads it, so a pause before the view exists would throw.
   */
  lateinit var viewAdapter: PoetryAdapter


  lateinit var groups: Array<String>
  lateinit var items: List<List<Ghazal>>
  lateinit var sectionPositions: List<Int>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val list = mutableListOf<List<Ghazal>>()
    var item = mutableListOf<Ghazal>()

    // Only consecutive ghazals are merged, so a letter that comes back later opens a new group.
    // For example, letters A A B A give the groups [A A], [B], [A].
    PoetryHolder.poetries.forEach {
      if(item.isNotEmpty()) {
        // Each ghazal needs at least two misras. lastOrNull gives null for an empty text, and null
        // letters compare equal to each other.
        val previousRhymeLetter = StringUtils.normalizePersian(item.lastOrNull()!!.misras[1].text).lastOrNull()

        val rhymeLetter = StringUtils.normalizePersian(it.misras[1].text).lastOrNull()

        // Ghazals 424 and 426 never open a new group. They always join the group before them,
        // whatever their letter.
        if (previousRhymeLetter != rhymeLetter && !listOf(424, 426).contains(it.ghazalId)) {
          list.add(item)
          item = mutableListOf()
        }
      }
      item.add(it)


    }
    // The last open group is added here. An empty PoetryHolder.poetries would leave one empty
    // group, and it[0] below would throw.
    list.add(item)
    items = list


    // A group's title is the letter of its first ghazal, or an empty string when that misra is
    // empty.
    groups = list.map {
      StringUtils.normalizePersian(it[0].misras[1].text).lastOrNull()?.toString() ?: ""
    }.toTypedArray()



  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_index, container, false)
  }

  override fun onPause() {
    super.onPause()

    // -1 is saved when nothing is selected.
    ScrollState.savedState.putInt("lastSelectedPosition", viewAdapter.selectedPosition ?: -1)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    activity?.title = StringUtils.getAppString(R.string.IndexView_Title)

    val viewManager = LinearLayoutManager(this.activity)
    viewAdapter = PoetryAdapter(activity)

    // -1 matches no row, so no row is highlighted.
    viewAdapter.selectedPosition = ScrollState.savedState.getInt("lastSelectedPosition", -1)

    val rows = mutableListOf<Any>()
    val positions = mutableListOf<Int>()
    var accumulatedSize = 0

    // With group sizes 3 and 2, the rows are H0 g g g H1 g g and positions is [0, 4]. Each group
    // adds its size plus one for its header.
    items.forEachIndexed { index, group ->
      positions.add(accumulatedSize)
      rows.add(SectionHeader(index, groups[index]))
      rows.addAll(group)
      accumulatedSize += group.size + 1 // Include header
    }
    sectionPositions = positions
    // From here on, adapter indexes refer to this mixed list of SectionHeader and Ghazal rows, not
    // to the grouped items.
    viewAdapter.submitList(rows)


    val fastScrollRecyclerView = view.findViewById<IndexFastScrollRecyclerView>(R.id.recyclerView)
    fastScrollRecyclerView.apply {
      setHasFixedSize(true)
      layoutManager = viewManager
      adapter = viewAdapter
      addItemDecoration(StickyHeaderDecoration())
      setIndexBarStrokeVisibility(false)
      setIndexBarTextColor(R.color.blueColor)
      setIndexbarMargin(4f)

      setPreviewVisibility(false)
      setTypeface(Typeface.DEFAULT_BOLD)
    }

    StringUtils.setItemClickListener(fastScrollRecyclerView, object : OnItemClickCallback {
      override fun onItemClick(elementIndex: Int, view: View) {
        // elementIndex counts header rows too. Taps on a header fail the Ghazal cast and are
        // ignored.
        val poetry = viewAdapter.items?.getOrNull(elementIndex) as? Ghazal ?: return

        // The selection is recorded before navigating, so the onPause that follows saves it.
        viewAdapter.selectedPosition = elementIndex
        val bundle = Bundle()
        bundle.putInt("param1", poetry.ghazalId)
        bundle.putBoolean("param4", false)
        bundle.putInt("param5", 2000)
        findNavController().navigate(R.id.action_indexFragment_to_bookFragment, bundle)
      }
    })

    setHasOptionsMenu(true)
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    // Clearing the menu on every prepare keeps the index screen free of menu items.
    menu.clear()
  }



  object ScrollState {
    /**
     * A singleton bundle lives as long as the process. It survives recreating the fragment but is
     * not written to saved instance state.
     */
    val savedState: Bundle = Bundle()
  }

  /**
   * Being inner gives access to the fragment's groups and sectionPositions. Inside, the name items
   * resolves to the adapter's own nullable row list.
   */
  inner class PoetryAdapter(context: Context?) : DiffAdapter<Any>(), HeaderProvider, SectionIndexer {

    var selectedPosition: Int? = null

    override fun createHolder(inflater: LayoutInflater, viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder {
      val v = inflater.inflate(R.layout.index_list_item, parent, false)
      return PoetryViewHolder(v)
    }

    override fun createTypedHolder(inflater: LayoutInflater, viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder {
      // Rows of viewType 1110 get the header layout. All other types go to the base class.
      if(viewType == headerViewType) {
        val v = inflater.inflate(headerLayout, parent, false)
        return HeaderViewHolder(v)
      }

      return super.createTypedHolder(inflater, viewType, parent)
    }

    override fun bindItem(item: Any, elementIndex: Int, viewHolder: RecyclerView.ViewHolder) {
      val holder = viewHolder as PoetryViewHolder

      val poetry = item as Ghazal
      holder.textView.text = "${poetry.titleIndex}- ${poetry.misras[0].text}"


      // The divider is hidden on the last ghazal before a header. The final row has no next row,
      // so getOrNull gives null and it keeps its divider.
      if(items?.getOrNull(elementIndex + 1) is SectionHeader) {
        holder.divider.visibility = View.GONE
      } else {
        holder.divider.visibility = View.VISIBLE
      }

      // Only the row whose index equals selectedPosition shows its background.
      holder.backgroundView.visibility = if (selectedPosition == elementIndex) View.VISIBLE else View.GONE
    }

    override fun bindHeader(item: Any, elementIndex: Int, holder: RecyclerView.ViewHolder) {
      val holder = holder as HeaderViewHolder
      if(item is SectionHeader) {
        val textView = holder.itemView.findViewById<TextView>(R.id.title)
        textView?.text = item.title

        // The header's title becomes its key for the sticky-header decoration.
        holder.headerText = textView?.text ?: ""
      }

    }

    override fun bindSection(section: Any, sectionIndex: Int, viewHolder: RecyclerView.ViewHolder) {}

    override val headerViewType: Int
      get() = 1110

    override val headerLayout: Int
      get() = R.layout.header_item

    override fun isHeader(index: Int): Boolean {
      return items?.getOrNull(index) is SectionHeader
    }

    override fun getSectionForPosition(elementIndex: Int): Int {
      return 0
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
      // Maps an index-bar section to the row of its header. An index outside groups throws.
      return sectionPositions[sectionIndex]
    }

    override fun getSections(): Array<out Any> {
      // The group letters are the labels of the index bar, in the same order as sectionPositions.
      return groups
    }

    override fun isStickyHeader(sectionIndex: Int): Boolean {
      return false
    }

    override fun getStickyHeaderPosition(): Int? {
      return null
    }



  }

  inner class PoetryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    var textView: TextView = itemView.findViewById(R.id.textView)
    var divider: View = itemView.findViewById(R.id.divider)
    var backgroundView: View = itemView.findViewById(R.id.backgroundView)
  }

  class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), StickyHeader {
    /**
     * It holds 1 until bindHeader sets the title.
     */
    var headerText: Any = 1

    override fun headerKey(): Any {
      return headerText
    }
  }

  /**
   * Only the title is kept; bindHeader shows it in the header row.
   */
  class SectionHeader(groupIndex: Int, val title: String)
}
