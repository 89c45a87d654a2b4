/*
 * Searches either verse couplets or word definitions as the user types, and a two-tab layout
 * chooses which of the two. The menu's search view and the tab listener both call performSearch.
 * It normalizes the query, matches it, and hands one result group, with a section header row in
 * front, to SearchAdapter. The click handler reads that same list back from displayedItems. The
 * query, tab, results and loaded definitions live in the companion object, so a recreated view
 * shows the last results. A purchase-changed broadcast rebinds the rows, so fading past the search
 * limit follows the current pro status.
 */
package com.quarivo.hafez.view.fragment

import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.quarivo.hafez.App
import com.quarivo.hafez.R
import com.quarivo.hafez.store.SettingsManager
import com.google.android.material.tabs.TabLayout
import app.adapter.DiffAdapter
import app.adapter.HeaderProvider
import app.config.PurchaseBroadcasts
import app.config.FontSpans
import app.ui.click.OnItemClickCallback
import app.evroro.model.Couplet
import app.evroro.model.Ghazal
import app.evroro.model.Interpretation
import app.store.HafezDatabase
import app.store.PoetryHolder
import app.store.ProManager
import app.ui.listener.DelayedFocusRunnable
import app.ui.listener.NoOpFocusListener
import app.ui.listener.SearchCloseListener
import app.ui.listener.SearchFocusListener
import app.ui.listener.ScrollTracker
import app.ui.listener.PurchaseDialogFragment
import app.hafez.extension.addItemClickSupport
import app.hafez.extension.escapeRegex
import app.hafez.extension.formattedString
import app.hafez.extension.getColorCompat
import app.hafez.extension.highlight
import app.hafez.extension.localizedString
import app.hafez.extension.normalizeCharacters
import app.hafez.extension.parseIntOrNull
import app.hafez.extension.removeDiacritics
import app.hafez.extension.simplifyForSearch
import app.hafez.extension.toDisplayText
import app.widget.sticky.StickyHeader
import app.widget.sticky.StickyHeaderDecoration
import java.text.NumberFormat
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class SearchFragment : Fragment() {

    private lateinit var viewAdapter: SearchAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabLayout: TabLayout
    /**
     * Set each time the menu is inflated. It stays null until onCreateOptionsMenu runs, and in
     * that case performSearch reads an empty query.
     */
    @JvmField var searchView: SearchView? = null

    // The result groups of the current segment
    private var resultGroups: MutableList<List<Any>> = mutableListOf()

    // Refreshes the list when the broadcast arrives
    private val updateReceiver = object : BroadcastReceiver() {
        // Only the purchase-changed action causes a full rebind, which recomputes each definition
        // row's alpha from the current pro status. It reads viewAdapter, so it relies on a view
        // having been created.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == PurchaseBroadcasts.purchaseChangedAction) {
                viewAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and removed in onDestroy, so the receiver covers the fragment's
        // whole life, including times when no view exists.
        LocalBroadcastManager.getInstance(App.appContext).registerReceiver(
            this.updateReceiver,
            IntentFilter(PurchaseBroadcasts.purchaseChangedAction)
        )
    }

    /**
     * Requires the search item's action view to be a SearchView whose first child is a
     * LinearLayout, because the cancel button is appended to that row at full height and the row
     * is aligned to the bottom.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu.findItem(R.id.action_search)

        // Configure the SearchView
        val view = searchMenuItem?.actionView as? SearchView
        searchView = view
        view?.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
        view?.setIconifiedByDefault(false)
        val editText = view?.findViewById<TextView>(R.id.search_src_text)
        // An unlimited max width lets the expanded field stretch across the toolbar.
        view?.maxWidth = Int.MAX_VALUE
        editText?.setTextColor(Color.BLACK)
        editText?.setHintTextColor(Color.LTGRAY)
        editText?.hint = localizedString(R.string.SearchView_SearchBar_Placeholder)
        editText?.includeFontPadding = false
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Uses the app font when FontSpans returns a non-empty path and the default typeface
        // otherwise. The theme's selectable background gives touch feedback.
        val cancelButton = Button(requireContext()).apply {
            text = localizedString(R.string.SearchView_SearchBar_Cancel)
            setTextColor(requireContext().getColorCompat(R.color.blueColor))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = if (FontSpans.getFontPath().isEmpty()) {
                Typeface.DEFAULT
            } else {
                Typeface.createFromAsset(App.appContext.assets, FontSpans.getFontPath())
            }
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true)
            background = ContextCompat.getDrawable(context, typedValue.resourceId)
        }
        (view!!.getChildAt(0) as LinearLayout).addView(cancelButton, layoutParams)
        (view.getChildAt(0) as LinearLayout).gravity = Gravity.BOTTOM

        cancelButton.setOnClickListener(SearchCloseListener(this@SearchFragment, view))

        // Restore the search state
        savedQuery?.takeIf { it.isNotEmpty() }?.let { query ->
            editText?.visibility = View.INVISIBLE
            // The edit text is hidden while the action view expands and focus is cleared, then
            // shown again before the query is put back with submit set to false. The query text
            // listener is attached only further down, so this setQuery starts no search. Clearing
            // savedQuery makes the restore happen once.
            menu.findItem(R.id.action_search)?.expandActionView()
            view.clearFocus()
            editText?.visibility = View.VISIBLE
            view.setQuery(query, false)
            savedQuery = null
        }

        // Attached after the restore, so the expand and clearFocus above do not reach
        // SearchFocusListener.
        view.setOnQueryTextFocusChangeListener(SearchFocusListener(this))

        // DelayedFocusRunnable runs 100 ms later on the main thread, after this menu setup has
        // returned.
        Handler(Looper.getMainLooper()).postDelayed(DelayedFocusRunnable(view), 100)

        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // The text has already been searched on change, so on submit performSearch usually
            // returns early because the query and tab match the last run.
            override fun onQueryTextSubmit(query: String?): Boolean {
                view.clearFocus()
                performSearch()
                return true
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                performSearch()
                return true
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception thrown while unregistering is ignored, so destruction continues.
        try {
            val localBroadcastManager = LocalBroadcastManager.getInstance(App.appContext)
            localBroadcastManager.unregisterReceiver(this.updateReceiver)
        } catch (ignored: Exception) { }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The query and selected row are saved here because the SearchView and adapter belong to
        // this view. savedQuery is read back in onCreateOptionsMenu and lastSelectedPosition in
        // onViewCreated. A null selection is stored as -1, which matches no row.
        savedQuery = searchView?.query?.toString()
        val state = SavedState.getInstance()
        state.putInt("lastSelectedPosition", viewAdapter.selectedPosition ?: -1)
        // The no-op listener stops later focus changes on the search view from reaching
        // SearchFocusListener, which holds this fragment.
        searchView?.setOnQueryTextFocusChangeListener(NoOpFocusListener.INSTANCE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.title = localizedString(R.string.SearchView_Title)
        // The tab layout belongs to the activity, so it is looked up there and shown for this
        // screen.
        tabLayout = requireActivity().findViewById(R.id.tabLayout)
        tabLayout.visibility = View.VISIBLE
        // Set up the two search segments
        if (tabLayout.tabCount == 0) {
            // Tabs are added only when the layout has none. The second argument is true only for
            // the first tab added, so the poetry tab (position 0) starts selected and the
            // definition tab (position 1) does not.
            tabLayout.addTab(
                tabLayout.newTab().setText(R.string.SearchView_Segment_Poetry),
                tabLayout.tabCount == 0
            )
            tabLayout.addTab(
                tabLayout.newTab().setText(R.string.SearchView_Segment_Definition),
                tabLayout.tabCount == 0
            )
        }
        // The activity's tab layout outlives this view: listeners that earlier views of this screen
        // added hold their fragments, so they go before this view adds its own.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Skips the search when the newly selected tab is the one the last search already
                // used.
                if (tabLayout.selectedTabPosition != lastTabPosition) {
                    performSearch()
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        val layoutManager = LinearLayoutManager(activity)
        // The adapter is rebuilt for each view but filled from companion state. A returning user
        // therefore sees the previous list, highlight and selected row without searching again.
        viewAdapter = SearchAdapter(activity)
        // Show the last results (displayedItems) at first
        viewAdapter.submitList(displayedItems)
        viewAdapter.keyword = lastKeyword.toDisplayText()
        val savedState = SavedState.getInstance()
        viewAdapter.selectedPosition = savedState.getInt("lastSelectedPosition", -1)
        // With no item animator, the notifyDataSetChanged in performSearch redraws rows without
        // change animations.
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            addItemDecoration(StickyHeaderDecoration())
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = viewAdapter
            itemAnimator = null
        }

        // Handle clicks on list items
        recyclerView.addItemClickSupport(object : OnItemClickCallback {
            override fun onItemClick(position: Int, view: View) {
                // Positions index displayedItems, where position 0 is the section header. Poetry 1
                // is the default. A couplet or a definition replaces it with its own ghazal, while
                // a header row keeps the default.
                val item = displayedItems[position]
                var poetry = PoetryHolder.getPoetry(1)!!
                val couplet = item as? Couplet
                val firstMisra = couplet?.first
                if (firstMisra != null) {
                    poetry = PoetryHolder.getPoetry(firstMisra.ghazalId)!!
                }
                val interpretation = item as? Interpretation
                if (interpretation != null) {
                    poetry = PoetryHolder.getPoetry(interpretation.ghazalId)!!
                }
                val query = lastKeyword.toDisplayText()
                viewAdapter.selectedPosition = position
                // Uses the same test as the fading in bindItem. Once 10 or more searches are
                // counted and pro is off, a definition at position 3 or later opens the purchase
                // dialog instead of navigating; with the header at 0, that is the third result
                // onward.
                if (interpretation != null && position > 2 &&
                    SettingsManager.General.INSTANCE.searchCount >= 10 && !ProManager.isPro()) {
                    val dialog = PurchaseDialogFragment()
                    dialog.show(parentFragmentManager, "DetailView")
                } else {
                    // The bundle carries the display form of the last keyword and the clicked
                    // item's ghazal id. A clicked definition is also stored in App.repository
                    // before navigating.
                    val bundle = Bundle().apply {
                        putString("param2", query)
                        putInt("param1", poetry.ghazalId)
                        putBoolean("param4", false)
                        putInt("param5", 3000)
                        if (interpretation != null) {
                            App.repository = interpretation
                        }
                    }
                    this@SearchFragment.findNavController()
                        .navigate(R.id.action_searchFragment_to_bookFragment, bundle, null)
                }
            }
        })

        // This makes the system call onCreateOptionsMenu, which creates the search view that
        // performSearch reads.
        setHasOptionsMenu(true)
        recyclerView.addOnItemTouchListener(ScrollTracker(Ref.FloatRef(), this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * Sticky header holder. headerKey returns headerId, which starts at 1 and is replaced on every
     * bind in bindHeader.
     */
    class HeaderViewHolder(itemView: View) : ViewHolder(itemView), StickyHeader {
        var headerId: Any = 1

        override fun headerKey(): Any {
            return headerId
        }
    }

    /**
     * Rows come from the list given to submitList. keyword is the text highlighted in each row.
     * When selectedPosition equals a row's position, that row's background is shown.
     */
    inner class SearchAdapter(context: Context?) : DiffAdapter<Any>(), HeaderProvider {
        var keyword: String = ""
        var selectedPosition: Int? = null

        /**
         * Always builds a ResultViewHolder from search_list_item. The header type is built
         * separately in createTypedHolder.
         */
        override fun createHolder(layoutInflater: LayoutInflater, viewType: Int, parent: ViewGroup): ViewHolder {
            val view = layoutInflater.inflate(R.layout.search_list_item, parent, false)
            return ResultViewHolder(view)
        }

        override fun bindItem(item: Any, position: Int, viewHolder: ViewHolder) {
            val resultHolder = viewHolder as ResultViewHolder
            // A couplet shows both misra lines with the keyword highlighted and hides the
            // definition text. Its title comes from the couplet's ghazal.
            if (item is Couplet) {
                val poetry = PoetryHolder.getPoetry(item.first.ghazalId)!!
                resultHolder.poetryTitleTextView.text = poetry.title
                resultHolder.contentTextView.visibility = View.GONE
                resultHolder.misra1TextView.visibility = View.VISIBLE
                resultHolder.misra2TextView.visibility = View.VISIBLE
                val misra1Text = SpannableString(item.first.text)
                misra1Text.highlight(keyword, requireContext().getColorCompat(R.color.redColorSearch))
                resultHolder.misra1TextView.text = misra1Text
                val misra2Text = SpannableString(item.second.text)
                misra2Text.highlight(keyword, requireContext().getColorCompat(R.color.redColorSearch))
                resultHolder.misra2TextView.text = misra2Text
            }
            if (item is Interpretation) {
                // Past the search limit and without pro, definitions after the third row are almost transparent
                val alpha = if (SettingsManager.General.INSTANCE.searchCount >= 10 &&
                    resultHolder.adapterPosition > 2 && !ProManager.isPro()) 0.07f else 1.0f
                val titleText = SpannableString(item.title + ": ")
                titleText.highlight(keyword, requireContext().getColorCompat(R.color.redColorSearch))
                val highlightColor = requireContext().getColorCompat(R.color.redColorSearch)
                // Worked example: once the limit is reached without pro, a row at adapter position
                // 3 gets alpha 0.07. That gives (0.07 × 255).toInt() = 17, which is applied to the
                // body text and highlight colors. The title keeps full colors.
                val alphaValue = (alpha * 255).toInt()
                val fadedHighlightColor = ColorUtils.setAlphaComponent(highlightColor, alphaValue)
                val fadedTextColor = ColorUtils.setAlphaComponent(
                    requireContext().getColorCompat(R.color.textColor), alphaValue
                )
                val bodyText = SpannableString(item.text)
                // The body-wide color span is added first, and the keyword highlight spans are
                // added after it over the same text.
                bodyText.setSpan(ForegroundColorSpan(fadedTextColor), 0, bodyText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                bodyText.highlight(keyword, fadedHighlightColor)
                resultHolder.contentTextView.text = TextUtils.concat(titleText, bodyText)
                val poetry = PoetryHolder.getPoetry(item.ghazalId)!!
                resultHolder.poetryTitleTextView.text = poetry.title
                resultHolder.contentTextView.visibility = View.VISIBLE
                resultHolder.misra1TextView.visibility = View.GONE
                resultHolder.misra2TextView.visibility = View.GONE
            }
            // Every bind resets the background, so a recycled holder never keeps an old selection.
            resultHolder.backgroundView.visibility =
                if (selectedPosition == position) View.VISIBLE else View.GONE
        }

        override fun onBindFooter(item: Any, position: Int, holder: ViewHolder) { }

        /**
         * The count is items.size - 1, which leaves out the header row. The item at position 1
         * picks the string and icon: a header plus 5 couplets gives a count of 5 with the book
         * icon. If that item is neither type, the title stays empty.
         */
        override fun bindHeader(item: Any, position: Int, holder: ViewHolder) {
            val headerHolder = holder as HeaderViewHolder
            if (item is IndexFragment.SectionHeader) {
                val titleView: TextView? = holder.itemView.findViewById(R.id.title)
                val imageView: ImageView? = holder.itemView.findViewById(R.id.imageView)
                titleView?.text = ""
                if (items?.getOrNull(1) is Couplet) {
                    titleView?.text = formattedString(R.string.SearchView_Header_Poetry, items!!.size - 1).toDisplayText()
                    imageView?.setImageResource(R.drawable.ic_book_fill)
                } else if (items?.getOrNull(1) is Interpretation) {
                    titleView?.text = formattedString(R.string.SearchView_Header_Definition, items!!.size - 1).toDisplayText()
                    imageView?.setImageResource(R.drawable.ic_doc_text_fill)
                }
                // Each bind makes a new key
                headerHolder.headerId = (0..Int.MAX_VALUE).random()
            }
        }

        /**
         * A row is a header only when its item is a SectionHeader. performSearch puts one at
         * position 0 of any non-empty result.
         */
        override fun isHeader(position: Int): Boolean {
            return items?.getOrNull(position) is IndexFragment.SectionHeader
        }

        override val headerViewType: Int get() {
            // This view type must equal the one tested in createTypedHolder. Other types go
            // to the HeaderProvider default.
            return 1110
        }

        /**
         * No footer rows exist: footerLayout is null, isFooter is false and onBindFooter does
         * nothing.
         */
        override fun footerLayout(): Int? {
            return null
        }

        override fun createTypedHolder(inflater: LayoutInflater, viewType: Int, parent: ViewGroup): ViewHolder {
            if (viewType == headerViewType) {
                val view = inflater.inflate(R.layout.header_search_item, parent, false)
                return HeaderViewHolder(view)
            }
            return super<HeaderProvider>.createTypedHolder(inflater, viewType, parent)
        }

        override fun isFooter(position: Int): Boolean {
            return false
        }

        override val headerLayout: Int get() {
            return R.layout.header_search_item
        }
    }

    /**
     * Views are looked up once per holder. bindItem switches their visibility between the couplet
     * layout and the definition layout.
     */
    inner class ResultViewHolder(itemView: View) : ViewHolder(itemView) {
        var contentTextView: TextView = itemView.findViewById(R.id.textView)
        var misra1TextView: TextView = itemView.findViewById(R.id.misra1TextView)
        var misra2TextView: TextView = itemView.findViewById(R.id.misra2TextView)
        var poetryTitleTextView: TextView = itemView.findViewById(R.id.poetryTitleTextView)
        var backgroundView: View = itemView.findViewById(R.id.backgroundView)
    }

    /**
     * Normalizes the query and returns early if nothing changed. It loads the definitions once,
     * matches the query on the selected tab, may count a definition search, and then publishes the
     * first result group to the adapter and to the companion state.
     */
    fun performSearch() {
        // The query goes through diacritic removal, character normalization and toDisplayText. A
        // missing search view gives an empty string.
        val queryString = searchView?.query?.toString().orEmpty().removeDiacritics().normalizeCharacters().toDisplayText()
        val sentenceMatches = mutableListOf<Any>()       // couplet matches
        val titleMatches = mutableListOf<Any>()
        val otherDefinitions = mutableListOf<Any>() // other definitions

        val currentTab = tabLayout.selectedTabPosition
        // Text change, submit and tab selection all land here, so an unchanged query on an
        // unchanged tab is a no-op.
        if (queryString == lastKeyword && currentTab == lastTabPosition) return

        // Loaded only while the list is empty, so after the first load the cached list is reused
        // for the rest of the process. Rows come in id order, and a null reference column stays
        // null.
        if (allDefinitions.isEmpty()) {
            // Load the definitions from the database
            val dbHelper = HafezDatabase.instance
            val cursor = dbHelper.readableDatabase.rawQuery(
                "SELECT id, idPoetry, idMisra, wordIndex, title, text, reference FROM Definition ORDER BY id ASC",
                null
            )
            val tempList = mutableListOf<Interpretation>()
            cursor.use { c ->
                while (c.moveToNext()) {
                    val interpretationId = c.getInt(0)
                    val poetryId = c.getInt(1)
                    val misraId = c.getInt(2)
                    val wordIndex = c.getInt(3)
                    val title = c.getString(4)
                    val text = c.getString(5)
                    val reference = if (c.isNull(6)) null else c.getString(6)
                    val data = Interpretation(
                        interpretationId, poetryId, misraId, wordIndex,
                        title, text, reference
                    )
                    // Normalize title and text for searching
                    data.normalizedTitle = title.simplifyForSearch().removeDiacritics().normalizeCharacters()
                    data.normalizedText = text.simplifyForSearch().removeDiacritics().normalizeCharacters()
                    tempList.add(data)
                }
            }
            // A poem's own definition goes before the first definition of the same poem
            for (ghazal in PoetryHolder.poetries) {
                // Worked example: if tempList holds definitions of ghazals [5, 7, 7], ghazal 7's
                // own interpretation is inserted at index 1, giving [5, G7, 7, 7]. A ghazal with
                // no definitions gets its own appended at the end.
                val interpretation = ghazal.buildInterpretation()
                if (interpretation != null) {
                    var insertIndex = -1
                    for ((i, item) in tempList.withIndex()) {
                        if (item.ghazalId == interpretation.ghazalId) {
                            insertIndex = i
                            break
                        }
                    }
                    if (insertIndex != -1) {
                        tempList.add(insertIndex, interpretation)
                    } else {
                        tempList.add(interpretation)
                    }
                }
            }
            allDefinitions = tempList
        }
        // Narrows the search. If the last keyword was "ab" and the query is now "abc", only the
        // previous definition matches are searched again. Going from "abc" back to "ab" resets to
        // all definitions. The narrowed list is replaced only on tab 1.
        if (filteredDefinitions.isEmpty() || !queryString.contains(lastKeyword)) {
            filteredDefinitions = allDefinitions
        }
        resultGroups = mutableListOf()

        // The query string used for matching
        val normalizedQueryForMatching = queryString.simplifyForSearch()
        // Matching runs only for queries longer than one character or containing a decimal digit
        // anywhere. A single non-digit character adds no group, so the list is emptied.
        if (queryString.length > 1 || Pattern.compile(".*\\p{Nd}.*").matcher(queryString).matches()) {

            if (currentTab == 0) {
                for (ghazal in PoetryHolder.poetries) {
                    val couplets = ghazal.couplets.value as List<Couplet>
                    for (couplet in couplets) {
                        // A case-insensitive substring match selects a couplet. If either misra
                        // holds the query as a whole word, the couplet goes first; partial matches
                        // go to titleMatches and are appended later.
                        val firstNorm = couplet.first.getNormalizedText()
                        val secondNorm = couplet.second.getNormalizedText()
                        if (firstNorm.indexOf(normalizedQueryForMatching, 0, ignoreCase = true) != -1 ||
                            secondNorm.indexOf(normalizedQueryForMatching, 0, ignoreCase = true) != -1) {
                            if (firstNorm.containsWholeWord(normalizedQueryForMatching) ||
                                secondNorm.containsWholeWord(normalizedQueryForMatching)) {
                                sentenceMatches.add(couplet)
                            } else {
                                titleMatches.add(couplet)
                            }
                        }
                    }
                }
                // Handle a search for a plain number
                val numberFormat = NumberFormat.getInstance()
                // The query is parsed with the default-locale NumberFormat. Each ghazal whose
                // titleIndex text before the first "/" parses to the same number adds its first
                // couplet; for example, "12/3" yields "12", which matches the query 12. These
                // couplets land after whole-word matches and before partial ones.
                val queryNumber = numberFormat.parseIntOrNull(queryString)
                if (queryNumber != null) {
                    val ghazalList: MutableList<Ghazal> = ArrayList()
                    for (ghazal in PoetryHolder.poetries) {
                        // The ghazal number is read from the text before the first "/" in titleIndex.
                        // split always returns at least one element, so firstOrNull() is never
                        // null here.
                        val raw = ghazal.titleIndex
                            .split("/")
                            .firstOrNull()!!
                        val ghazalNumber = NumberFormat.getInstance().parseIntOrNull(raw)
                        if (ghazalNumber == queryNumber) {
                            ghazalList.add(ghazal)
                        }
                    }
                    for (ghazal in ghazalList) {
                        // Take the first couplet
                        val firstCouplet = (ghazal.couplets.value as List<Couplet>).firstOrNull()!!
                        sentenceMatches.add(firstCouplet)
                    }
                }
                sentenceMatches.addAll(titleMatches)
                resultGroups.add(sentenceMatches) // first group: couplet matches
            }

            if (currentTab == 1) {
                // titleMatches is reused here because the tab 0 block did not run. A definition is
                // skipped when neither normalized field contains the query. A whole-word match in
                // either field puts it first; any other match goes to otherDefinitions.
                for (interp in filteredDefinitions) {
                    val titleIndex = interp.normalizedTitle?.indexOf(normalizedQueryForMatching, ignoreCase = true)
                    val textIndex = interp.normalizedText?.indexOf(normalizedQueryForMatching, ignoreCase = true)
                    if ((titleIndex == -1) && (textIndex == -1)) continue
                    if (interp.normalizedTitle?.containsWholeWord(normalizedQueryForMatching) == true ||
                        interp.normalizedText?.containsWholeWord(normalizedQueryForMatching) == true) {
                        titleMatches.add(interp)
                    } else {
                        otherDefinitions.add(interp)
                    }
                }
                // Put the remaining definitions last
                val combinedDefinitions = titleMatches.apply { addAll(otherDefinitions) }
                filteredDefinitions = combinedDefinitions as List<Interpretation>
                resultGroups.add(combinedDefinitions) // definition matches
            }
        }
        // Search count: whether it is updated depends on the current tab

        if (currentTab == 1) {
            // A definition search is counted only when the query neither extends nor is contained
            // in the last counted keyword. After "abc" was counted, "abcd" and "ab" are not
            // counted, but "xyz" is, so typing a word letter by letter counts it once. The length
            // test comes before resultGroups[0], so that index is reached only after the matching
            // block added the definition group.
            if ((lastSavedKeyword.isEmpty() || !queryString.contains(lastSavedKeyword)) &&
                (lastSavedKeyword.isEmpty() || !lastSavedKeyword.contains(queryString)) &&
                queryString.length > 1 &&
                resultGroups[0].isNotEmpty()
            ) {
                lastSavedKeyword = queryString
                SettingsManager.General.INSTANCE.searchCount = SettingsManager.General.INSTANCE.searchCount + 1
            }
        }

        // These are recorded even when no matching ran, so the next call with the same short query
        // returns early.
        lastKeyword = queryString
        lastTabPosition = currentTab

        val displayed = mutableListOf<Any>()
        // Each call adds at most one group, for the selected tab. A header row is placed at 0 only
        // for a non-empty result. The selection is cleared and the list scrolls to the top.
        resultGroups.firstOrNull()?.let { displayed.addAll(it) }
        if (displayed.isNotEmpty()) {
            displayed.add(0, IndexFragment.SectionHeader(1, ""))
        }
        displayedItems = displayed
        viewAdapter.submitList(displayed)
        viewAdapter.keyword = lastKeyword.toDisplayText()
        viewAdapter.selectedPosition = null
        viewAdapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(0)
    }

    /**
     * Holds one Bundle per process through a private singleton. getInstance returns that same
     * Bundle, so values written in onDestroyView survive the recreation of the view and the
     * fragment while the process lives.
     */
    class SavedState private constructor() {
        companion object {
            private val instance = SavedState()

            fun getInstance(): Bundle = instance.bundle
        }

        private val bundle = Bundle()
    }

    companion object {
        /**
         * Companion state is shared by every SearchFragment instance in the process and outlives
         * any single view.
         */
        var savedQuery: String? = null
        var lastTabPosition: Int = 0

        // The results shown now
        var displayedItems: List<Any> = listOf()
        var allDefinitions: List<Interpretation> = listOf()
        var filteredDefinitions: List<Interpretation> = listOf()
        var lastKeyword: String = ""
        var lastSavedKeyword: String = ""
    }
}

// Matches the keyword at word boundaries
private fun String.containsWholeWord(keyword: String): Boolean {
    // The keyword is escaped so its regex characters match literally, with word boundaries on both
    // sides. For example, "ab" is found in "x ab y" but not in "xaby". The regex is compiled on
    // every call.
    val regex = Regex("\\b" + keyword.escapeRegex() + "\\b")
    return regex.containsMatchIn(this)
}
