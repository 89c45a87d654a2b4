/*
 * Shows one ghazal as styled text with tappable star markers for its word definitions, plus a
 * panel that shows the tapped definition. renderPoetry reads the poem's Definition rows from the
 * database and builds two texts: content, which holds the verses with search highlights, and
 * contentWithDefinition, which adds a star image and a ClickableSpan for each definition;
 * toggleDefinition fades between the two. A star click sets selectedSpan, refreshes the toolbar
 * title star, and then goes through onVerseSelected either to showDefinition or to a purchase
 * dialog; clearSelection and hideDefinition undo this. selectedSpan, showDefinitions, textScale
 * and baseTextSize are shared by the click spans, by the listener objects given this fragment, and
 * by the panel sizing code, so the views must be bound in onViewCreated before any of them run.
 * The toolbar and menu change only while hostFragment is the first child of the parent's first
 * fragment.
 */
package com.quarivo.hafez.view.fragment

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AlignmentSpan
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.database.getStringOrNull
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.quarivo.hafez.App
import com.quarivo.hafez.R
import com.quarivo.hafez.store.SettingsManager
import com.quarivo.hafez.view.activity.InterpretationActivity
import com.quarivo.hafez.view.activity.MainActivity

import app.text.util.StringUtils

import app.config.CachedImageSpan
import app.config.PurchaseBroadcasts
import app.config.SpanClickMovementMethod
import app.evroro.model.Ghazal
import app.evroro.model.Interpretation
import app.store.HafezDatabase
import app.store.PoetryHolder
import app.store.ProManager
import app.ui.listener.BookmarkSaveListener
import app.ui.listener.CancelDialogListener
import app.ui.listener.ConsumeTouchListener
import app.ui.listener.PoetryTapListener
import app.ui.listener.MenuRefreshTask
import app.ui.listener.OnClosedCallback
import app.ui.listener.PoetryRefreshListener
import app.ui.listener.UpdateTitleTask
import app.ui.listener.PoetryTouchListener
import app.ui.listener.PurchaseDialogFragment
import app.ui.listener.PoetryOverlayHider
import app.ui.listener.PoetryResultListener
import app.ui.listener.ScaleTouchListener
import app.evroro.core.view.fragment.ScrollToDefinitionTask
import app.ui.listener.ScrollToLineTask
import app.ui.listener.SelectionClearListener
import app.evroro.core.view.fragment.ShowDefinitionTask
import app.ui.listener.ToggleDefinitionListener
import app.ui.listener.ZoomInClickListener
import app.ui.listener.ZoomOutClickListener

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

class PoetryFragment : Fragment() {

    /**
     * Bound in onViewCreated. showDefinition reads its layout and clearSelection casts its parent
     * to LinearLayout, so the layout must keep this text inside a LinearLayout.
     */
    lateinit var textView: TextView
    lateinit var scrollView: NestedScrollView
    lateinit var definitionView: LinearLayout
    lateinit var definitionTitleTextView: TextView
    lateinit var definitionScrollView: NestedScrollView
    lateinit var definitionTextView: TextView
    lateinit var definitionReferenceTextView: TextView
    lateinit var definitionBottomBar: View
    lateinit var toggleDefinitionButton: ImageButton
    lateinit var zoomInButton: ImageButton
    lateinit var zoomOutButton: ImageButton
    /**
     * Looked up in onCreate from the id argument; the !! there throws if PoetryHolder has no
     * ghazal for that id.
     */
    lateinit var poetry: Ghazal

    /**
     * Chooses which usage counter onVerseSelected increases and which counter renderPoetry checks
     * for the free allowance.
     */
    var isSecondary: Boolean = false
    var toolbarTitle: AppCompatTextView? = null

    /**
     * Compared with the parent's first child fragment in onCreateOptionsMenu and onResume to
     * decide whether this fragment owns the toolbar; hideDefinition calls its onDone when the
     * panel is already gone.
     */
    @JvmField var hostFragment: OnClosedCallback? = null

    /**
     * Definition text size in pixels before pinch scaling. renderPoetry derives it from the poem's
     * fitted size, and showDefinition resets it to the panel's current size.
     */
    var baseTextSize: Float = 0F

    /**
     * Selected when the definition opened at start belongs to the whole ghazal rather than one
     * word; updateTitle then paints the title star red.
     */
    val emptySpan: ClickableSpan = NoopClickSpan()

    /**
     * Raw pixels until onViewCreated converts 140 dp, and the first layout raises it to 20% of the
     * screen height if that is larger. It is used as the panel's compact height and as the bottom
     * padding under the poem.
     */
    var definitionMaxHeight: Int = 140
    /**
     * Holds the star span whose definition is shown, or emptySpan, or null. While drawing, each
     * click span compares itself with this value to choose red over blue or gray.
     */
    var selectedSpan: ClickableSpan? = null
    /**
     * Verses with alignment and search highlights but no stars.
     */
    lateinit var content: SpannableString
    /**
     * The same verses with the star images and their click spans inserted.
     */
    lateinit var contentWithDefinition: SpannableString
    /**
     * True while contentWithDefinition is shown. Only toggleDefinition flips it, and
     * styleDefinitionOption reads it to color the menu entry.
     */
    @JvmField var showDefinitions: Boolean = false
    /**
     * Set by showDefinition: true when the panel was placed at the top because the verse sat low
     * on the screen.
     */
    var isDefinitionAbove: Boolean = false
    /**
     * Makes the usage counters in onVerseSelected grow at most once per fragment instance.
     */
    var hasShownDefinitionHint = false
    var searchQuery = ""
    /**
     * Pinch zoom factor for the definition text. It is kept between 1 and maxTextScale and is
     * saved to settings on every applyTextSize call.
     */
    @JvmField var textScale: Float = 1f
    var maxTextScale = 1.5f

    // Opens the ghazal's interpretation page; PoetryResultListener turns the definitions on when the
    // page asks for it.
    val interpretationLauncher: ActivityResultLauncher<Intent>

    init {
        // Registering in the initializer meets the rule that result launchers are registered
        // before the fragment is created.
        interpretationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PoetryResultListener(this))
    }

    /**
     * Registered in onCreate on the app-wide LocalBroadcastManager. A purchase change rebuilds the
     * text, so stars gain or lose their gray locked tint.
     */
    val definitionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                PurchaseBroadcasts.purchaseChangedAction -> renderPoetry()
            }
        }
    }

    /**
     * Returns true when the definition panel is taller than 60% of the fragment's view.
     */
    fun isDefinitionExpanded(): Boolean {
        // With no view the threshold is 0, so any panel of nonzero height counts as expanded. For
        // example, a 1000 px view and a 601 px panel give true. Heights change only at the next
        // layout pass, so right after new layout params are set this still reports the old state.
        return definitionView.height > (view?.height ?: 0) * 0.6
    }

    companion object {
        /**
         * onCreate reads the three argument keys back. A null query is stored as is and leaves
         * searchQuery empty.
         */
        fun newInstance(poetry: Ghazal, query: String?, isSecondary: Boolean): PoetryFragment {
            return PoetryFragment().apply {
                arguments = Bundle().apply {
                    putInt("param1", poetry.ghazalId)
                    putString("param2", query)
                    putBoolean("param3", isSecondary)
                }
            }
        }
    }

    inner class PinchZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Pinch acts only on the expanded panel. Returning false leaves the gesture unhandled,
            // so the detector keeps accumulating scale until an event is handled.
            if (!isDefinitionExpanded())
                return false
            // For example, textScale 1.4 with scaleFactor 1.2 gives 1.68, which is clamped to 1.5;
            // pinching in below 1 is clamped back to 1.
            textScale *= detector.scaleFactor
            textScale = max(1f, min(textScale, maxTextScale))
            applyTextSize(isDefinitionExpanded())
            return true
        }
    }

    fun applyTextSize(big: Boolean) {
        // A compact panel uses baseTextSize unscaled; only the expanded panel applies textScale.
        // textScale is saved either way, so the next onCreate restores the same zoom.
        val size = if (big) baseTextSize * textScale else baseTextSize
        definitionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        definitionTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        SettingsManager.General.INSTANCE.fontScale = textScale
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Restores the zoom that applyTextSize last saved.
        textScale = SettingsManager.General.INSTANCE.fontScale
        arguments?.let {
            // A missing id falls back to 1.
            val id = it.getInt("param1", 1)
            poetry = PoetryHolder.getPoetry(id)!!
            val query = it.getString("param2")
            if (query != null) {
                searchQuery = query
            }
            isSecondary = it.getBoolean("param3")
        }

        // Re-render the poetry when the purchase state changes, so the stars are refreshed.
        val localBroadcastManager = LocalBroadcastManager.getInstance(App.appContext)
        localBroadcastManager.registerReceiver(
            definitionReceiver,
            IntentFilter(PurchaseBroadcasts.purchaseChangedAction))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Any exception from unregistering is ignored.
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(definitionReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_poetry, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // First estimate of the compact panel height; the layout listener below may raise it.
        definitionMaxHeight = StringUtils.dpToPx(requireContext(), 140)
        // Finds the toolbar's title view so updateTitle can invalidate it and attach the refresh
        // click listener to it. The result is null when the activity has no toolbar or no such
        // child.
        toolbarTitle = activity?.findViewById<Toolbar>(R.id.toolbar)?.children?.firstOrNull { it is AppCompatTextView } as? AppCompatTextView
        val viewTreeObserver = view.viewTreeObserver

        // Runs once the layout is ready, so view sizes are known.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // definitionView is assigned further down in onViewCreated. Reading it here works
            // because this callback fires at the first layout pass, after onViewCreated has
            // returned.
            override fun onGlobalLayout() {
                // The definition panel takes 20% of the screen height, but at least 140 dp.
                definitionMaxHeight = (resources.displayMetrics.heightPixels * 0.2).toInt()
                definitionMaxHeight = max(definitionMaxHeight, StringUtils.dpToPx(requireContext(), 140))
                StringUtils.getLogger().d("$definitionMaxHeight ${StringUtils.dpToPx(requireContext(), 140)}")
                (definitionView.layoutParams as FrameLayout.LayoutParams).apply {
                    height = definitionMaxHeight
                    definitionView.layoutParams = this
                }
                // The title refresh and the scroll to the line are posted after 100 and 500 ms, so
                // they run once this layout has settled.
                Handler(Looper.getMainLooper()).postDelayed(UpdateTitleTask(this@PoetryFragment), 100L)
                Handler(Looper.getMainLooper()).postDelayed(ScrollToLineTask(this@PoetryFragment), 500L)
                App.repository?.also { defi -> // a definition to open right away, e.g. chosen from the search results
                    if (defi.id == poetry.buildInterpretation()?.id) {
                        selectedSpan = emptySpan
                        updateTitle()
                    }
                    // Switches to the starred text at once, with no fade, before the panel is
                    // filled.
                    toggleDefinition(instant = true)
                    showDefinition(defi)
                    Handler(Looper.getMainLooper()).postDelayed(ShowDefinitionTask(this@PoetryFragment), 500L)
                }
                // Removing itself makes this run only once, so later layouts keep the computed
                // height.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        definitionView = view.findViewById(R.id.definitionView)
        definitionTitleTextView = view.findViewById(R.id.definitionTitleTextView)
        definitionTextView = view.findViewById(R.id.definitionTextView)
        definitionScrollView = view.findViewById(R.id.definitionScrollView)
        definitionReferenceTextView = view.findViewById(R.id.definitionReferenceTextView)
        definitionBottomBar = view.findViewById(R.id.definitionBottomBar)
        zoomInButton = view.findViewById(R.id.zoomInButton)
        zoomOutButton = view.findViewById(R.id.zoomOutButton)
        textView = view.findViewById(R.id.textView)
        scrollView = view.findViewById(R.id.scrollView)
        // Lets the ClickableSpans on the stars receive taps; the transparent highlight hides any
        // tint over a tapped span.
        textView.movementMethod = SpanClickMovementMethod()
        textView.highlightColor = Color.TRANSPARENT

        activity?.title = poetry.title
        // renderPoetry reads textView's size and typeface, so it runs only after the lookups
        // above.
        renderPoetry()

        zoomInButton.setOnClickListener(ZoomInClickListener(this))
        zoomOutButton.setOnClickListener(ZoomOutClickListener(this))

        // Create the ScaleGestureDetector
        val scaleGestureDetector = ScaleGestureDetector(context, PinchZoomListener())

        // Apply the Scale Gesture detection to the definitionScrollView
        definitionScrollView.setOnTouchListener(ScaleTouchListener(scaleGestureDetector))
        definitionView.setOnTouchListener(ConsumeTouchListener.instance)
        view.setOnTouchListener(PoetryTouchListener(this))

        textView.setOnClickListener(SelectionClearListener(this))

        toggleDefinitionButton = view.findViewById(R.id.toggleDefinitionButton)
        toggleDefinitionButton.setOnClickListener(ToggleDefinitionListener(this))

        // A mutable holder shared with PoetryTapListener, so the listener can keep a value across
        // touch events.
        val startClickTime = Ref.LongRef()
        scrollView.setOnTouchListener(PoetryTapListener(startClickTime, 200, this))

        val navBar = activity?.findViewById<LinearLayout>(R.id.coverNavBar)

        // Hides the activity's cover navigation bar while the poem is shown; onCreateOptionsMenu
        // inflates the menu only when that bar isn't visible.
        navBar?.visibility = View.GONE
        setHasOptionsMenu(true)
        updateTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // fragments.first() throws if the parent manager, or the child manager of its first
        // fragment, holds no fragments.
        if (parentFragmentManager.fragments.first().childFragmentManager.fragments.first() != hostFragment) {
            StringUtils.getLogger().d("return ${parentFragmentManager.fragments.first().childFragmentManager.fragments.first()}")
            return
        }
        // Clearing first means the menu stays empty whenever the cover bar is visible.
        menu.clear()
        if (activity?.findViewById<LinearLayout>(R.id.coverNavBar)?.visibility != View.VISIBLE) {
            inflater.inflate(R.menu.menu_poetry, menu)
            updateTitle()
            // The first two items are restyled by position, so their order in menu_poetry matters.
            // The second one turns red while definitions are shown.
            menu.getItem(0).title = menu.getItem(0).title.styleTitle()
            menu.getItem(1).title = menu.getItem(1).title.styleDefinitionOption()
        }
    }

    private fun CharSequence.styleTitle(): SpannableString =
        SpannableString(this).apply {
            setSpan(RelativeSizeSpan(1.3f), 0, length, 0)
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

    /**
     * Rebuilt each time the menu is created, so its red color follows showDefinitions only after
     * the menu is invalidated.
     */
    private fun CharSequence.styleDefinitionOption(): SpannableString =
        SpannableString(this).apply {
            if (showDefinitions) {
                setSpan(
                    ForegroundColorSpan(StringUtils.resolveColor(requireContext(), R.color.redColor)),
                    0,
                    length,
                    0
                )
            }
            setSpan(RelativeSizeSpan(1.3f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When textView has zero width, the fragment drops its options menu and leaves the item
        // unhandled.
        return if (textView.width == 0) {
            setHasOptionsMenu(false)
            activity?.invalidateOptionsMenu()
            false
        } else when (item.itemId) {
            R.id.action_bookmark -> {
                val builder = AlertDialog.Builder(requireContext())
                val title = StringUtils.getAppString(R.string.PoetryView_Alert_Add_Title)
                builder.setTitle(title)
                val message =
                    StringUtils.getAppString(R.string.PoetryView_Alert_Add_Text)
                builder.setMessage(message)
                val input = EditText(requireContext())
                input.inputType = InputType.TYPE_CLASS_TEXT
                builder.setView(input)
                val okText = StringUtils.getAppString(R.string.PoetryView_Alert_Add_OK)
                // The dialog's text field and this fragment are handed to BookmarkSaveListener for
                // the OK button.
                builder.setPositiveButton(okText, BookmarkSaveListener(input, this))
                val cancelText =
                    StringUtils.getAppString(R.string.PoetryView_Alert_Add_Cancel)
                builder.setNegativeButton(cancelText, CancelDialogListener.instance)
                builder.create().show()
                true
            }

            R.id.action_definition -> {
                // Animated toggle, unlike the instant one used when a definition opens at start.
                toggleDefinition(instant = false)
                true
            }

            R.id.action_interpretation -> {
                openInterpretation()
                true
            }

            else -> false
        }
    }

    fun openInterpretation() {
        val intent = Intent(requireContext(), InterpretationActivity::class.java)
        // The ghazal id goes under the same param1 key used for this fragment's arguments; the
        // result comes back through PoetryResultListener.
        intent.putExtra("param1", poetry.ghazalId)
        interpretationLauncher.launch(intent)
    }

    override fun onPause() {
        super.onPause()
        // The activity must be a MainActivity, otherwise this cast throws. The menu stays when
        // paused is set.
        if ((activity as MainActivity).paused) {
            return
        }
        // Otherwise the fragment gives up its menu; onResume adds it back.
        setHasOptionsMenu(false)
        activity?.invalidateOptionsMenu()
    }

    /**
     * isAllowed is the star's defiEnabled flag from renderPoetry.
     */
    fun onVerseSelected(definition: Interpretation, isAllowed: Boolean) {
        if (isAllowed) {
            showDefinition(definition)
            // Only the first definition shown per fragment instance counts toward the free
            // allowance. renderPoetry unlocks all stars while the matching counter is below 5.
            if (!hasShownDefinitionHint) {
                if (isSecondary) {
                    SettingsManager.General.INSTANCE.definitionUsedInFalCount++
                } else {
                    SettingsManager.General.INSTANCE.definitionUsedInPoetryCount++
                }
            }
            hasShownDefinitionHint = true
        } else {
            clearSelection()
            // A locked star clears the selection and opens the purchase dialog instead.
            PurchaseDialogFragment().show(childFragmentManager, "DetailView")
        }
    }

    fun clearSelection() {
        // Dropping the selection turns the title star blue through updateTitle. The invalidate
        // makes each star span redraw in blue or gray.
        selectedSpan = null
        updateTitle()
        textView.invalidate()
        // Only the alpha changes here; the panel's visibility is left as it was.
        definitionView.alpha = 0f
        if (isDefinitionExpanded()) {
            toggleDefinitionLayout()
        }
        // Both paddings that showDefinition may have set on the parent are reset to 0.
        val topPadding = (textView.parent as LinearLayout).paddingTop
        (textView.parent as LinearLayout).setPadding(
            (textView.parent as LinearLayout).paddingLeft,
            0,
            (textView.parent as LinearLayout).paddingRight,
            0
        )

        // Removing top padding moves the text up by that much, so scrolling back by the same
        // amount keeps the same lines on screen. For example, padding 300 at scrollY 1000 gives
        // scrollY 700.
        if (topPadding > 0) {
            scrollView.scrollY -= (topPadding)
        }

        // PoetryOverlayHider runs on the next loop pass, after the padding change is applied.
        Handler(Looper.getMainLooper()).postDelayed(PoetryOverlayHider(this), 1L)
    }

    fun hideDefinition() {
        // A hide with the panel already gone tells the host to close; otherwise the call only
        // clears the selection.
        if (definitionView.visibility == View.GONE) {
            hostFragment?.onDone()
        }
        clearSelection()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores only the search query, under the same param2 key used for the arguments.
        outState.putString("param2", searchQuery)
    }

    override fun onResume() {
        super.onResume()
        // Only the fragment currently shown by the host may change the toolbar and menu.
        if (parentFragmentManager.fragments.first().childFragmentManager.fragments.first() != hostFragment) {
            return
        }
        val navBar = activity?.findViewById<LinearLayout>(R.id.coverNavBar)

        navBar?.visibility = View.GONE
        setHasOptionsMenu(true)
        activity?.invalidateOptionsMenu()

        updateTitle()
    }

    /**
     * In this file it is only assigned to selectedSpan as a marker.
     */
    class NoopClickSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // do nothing but handle the click.
        }
    }

    fun updateTitle() {
        activity?.title = poetry.title
        // Without a whole-ghazal definition, the title stays plain text.
        if (poetry.definition == null) {
            return
        }

        // For a title "ab", the text becomes "ab " and then "ab  ", with the star image on index
        // 3, the last character.
        val spannableTitle = SpannableString("${poetry.title} ")

        val normalDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.star_blue)!!
        // mutate() gives this drawable its own state, so the color filter below doesn't tint other
        // star_blue drawables that share resources.
        val drawable = normalDrawable.mutate()

        val emptyDrawable = ShapeDrawable()
        emptyDrawable.paint.color = Color.TRANSPARENT

        val spanSize = dpToPx(14.5f)
        val layers = arrayOf<Drawable>(emptyDrawable, drawable)
        val layerDrawable = LayerDrawable(layers)
        // Bounds and the color filter set on the LayerDrawable pass down to its layers, which is
        // how the span's drawable gets its size and color. Red marks the whole-ghazal definition
        // as selected.
        layerDrawable.setBounds(0, 0, spanSize, spanSize)
        val colorId = if (selectedSpan == emptySpan) R.color.redColor else R.color.blueColor
        layerDrawable.setColorFilter(StringUtils.resolveColor(requireContext(), colorId), PorterDuff.Mode.SRC_IN)

        val imageSpan = CachedImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
        imageSpan.scale = 0.5

        // Append a star image after the title
        val insertPosition = spannableTitle.length
        val titleWithImage = SpannableString.valueOf(
            SpannableStringBuilder(spannableTitle).insert(insertPosition, SpannableString(" "))
        )
        titleWithImage.setSpan(imageSpan, insertPosition, insertPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        activity?.title = titleWithImage
        toolbarTitle?.invalidate()

        toolbarTitle?.setOnClickListener(PoetryRefreshListener(this))
    }

    fun renderPoetry() {
        // Every star is unlocked for Pro users and while the counter for this mode is below 5. For
        // example, a counter of 4 still unlocks all stars, while 5 does not.
        var defiPremiumEnabled = ProManager.isPro()
        if (isSecondary && SettingsManager.General.INSTANCE.definitionUsedInFalCount < 5)
            defiPremiumEnabled = true
        if (!isSecondary && SettingsManager.General.INSTANCE.definitionUsedInPoetryCount < 5)
            defiPremiumEnabled = true

        // Two texts are built in parallel: tempStyledText gets stars and click spans, while
        // tempStyledTextSearch gets only alignment and highlights.
        var tempStyledText = SpannableString("")
        var tempStyledTextSearch = SpannableString("")

        val redHighlightColor = StringUtils.resolveColor(requireContext(), R.color.redColorSearch)
        val paint = Paint()

        // For example, 1080 px at density 2.625 is about 411 dp, which is below 600, so stars are
        // 14.5 dp.
        val screenWidthDp =
            resources.displayMetrics.widthPixels / resources.displayMetrics.density

        var starSize = dpToPx(14.5f)
        if (screenWidthDp > 600) { // for tablets
            starSize = dpToPx(18.5f)
        }

        StringUtils.getLogger().d(
            "${screenWidthDp} ${resources.displayMetrics.widthPixels} ${resources.displayMetrics.density}"
        )

        // Definitions come in id order. Column 3 is read as the word index, and a NULL reference
        // becomes null. A poem without definitions gets no stars.
        val definitions = mutableListOf<Interpretation>()
        HafezDatabase.instance.readableDatabase.rawQuery(
            "SELECT id, idPoetry, idMisra, wordIndex, title, text, reference FROM Definition WHERE idPoetry = ? ORDER BY id ASC",
            arrayOf(poetry.ghazalId.toString())
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val interpretation = definitionOf(
                    id = cursor.getInt(0),
                    ghazalId = cursor.getInt(1),
                    misraId = cursor.getInt(2),
                    wordIndex = cursor.getInt(3),
                    title = cursor.getString(4),
                    text = cursor.getString(5),
                    source = cursor.getStringOrNull(6)
                )
                // Each definition also carries its title and text with punctuation and then
                // diacritics removed.
                interpretation.normalizedTitle = StringUtils.removeDiacritics(StringUtils.removePunctuation(interpretation.title))
                interpretation.normalizedText = StringUtils.removeDiacritics(StringUtils.removePunctuation(interpretation.text))
                definitions.add(interpretation)
            }
        }

        // One shrink factor serves the whole poem. It only goes down as verses are processed, so
        // it ends at the value the widest verse needs, and it is applied to all verses at the end.
        var defiTextSize = 1f

        for (misra in poetry.misras) {
            // Odd-order misras align to the start side and even ones to the opposite side, so the
            // two halves of a couplet sit on alternate sides.
            val alignmentSpan =
                if (misra.misraOrder % 2 == 0) AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE) else AlignmentSpan.Standard(
                    Layout.Alignment.ALIGN_NORMAL
                )

            var styledVerseText = SpannableString(misra.text)
            var styledVerseTextSearch = SpannableString(misra.text)
            styledVerseText.setSpan(alignmentSpan, 0, styledVerseText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            styledVerseTextSearch.setSpan(alignmentSpan, 0, styledVerseText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Search hits are highlighted only when no definition was opened at start.
            if (searchQuery.isNotEmpty() && App.repository == null) {
                StringUtils.highlightKeyword(styledVerseText, searchQuery, redHighlightColor)
                StringUtils.highlightKeyword(styledVerseTextSearch, searchQuery, redHighlightColor)
            }
            // Word positions come from splitting the raw text on single spaces, so wordIndex
            // counts space-separated words.
            val words = misra.text.split(" ")
            // Kept in id order. The offsets below assume that a later definition in the verse
            // never points at an earlier word.
            val misraDefinitions = definitions.filter { it.misraId == misra.id }

            var verseXOffset = 0
            for ((defiIndex, defi) in misraDefinitions.withIndex()) {
                val defiHighLevelEnabled = misra.misraOrder <= 6 || defiPremiumEnabled
                // By operator precedence this reads premium || (misraOrder <= 6 && index < 5),
                // where the index counts across the whole poem. Without premium, the poem's fifth
                // definition (index 4) in misra 3 is enabled and the sixth is gray.
                val defiEnabled = defiHighLevelEnabled && definitions.indexOf(defi) < 5 || defiPremiumEnabled

                // Position of the word in the verse after which the star is placed
                val previousWordsLengthIncludingSpaces = words
                    .subList(0, defi.wordIndex)
                    .sumOf { string ->
                        string.length + 1
                    } - 1
                var starStyledText = SpannableString(" ")
                val insertedLength: Int
                // Stars that share a word get wider spacing
                if (misraDefinitions.getOrNull(defiIndex + 1)?.wordIndex != defi.wordIndex) {
                    insertedLength = 1
                } else {
                    starStyledText = SpannableString("   ")
                    insertedLength = 3
                }

                // Each star gets its own drawable wrapped with a transparent layer, and its click
                // span recolors this LayerDrawable.
                val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.star_blue)!!
                val emptyDrawable = ShapeDrawable()
                emptyDrawable.paint.color = Color.TRANSPARENT
                val layers = arrayOf<Drawable>(emptyDrawable, drawable)

                val layerDrawable = LayerDrawable(layers)

                layerDrawable.setBounds(0, 0, starSize, starSize)

                // Locked stars start gray; enabled ones keep the drawable's own color until their
                // span first draws.
                if (!defiEnabled) {
                    layerDrawable.setColorFilter(StringUtils.resolveColor(requireContext(), R.color.grayStarColor), PorterDuff.Mode.SRC_IN)
                }

                val imageSpan = CachedImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                imageSpan.scale = 1.0

                // Offsets stack up within a verse. For "ab cde f" with a star at wordIndex 2 and no
                // earlier star, the position is 6, just after "cde". Inserting the space puts the
                // image on [6,7). The zero-width space then goes in at 6 and pushes the star to 7,
                // and the click span covers [6,8).
                val insertPosition = previousWordsLengthIncludingSpaces + verseXOffset
                val textWithImage = SpannableString.valueOf(
                    SpannableStringBuilder(styledVerseText).insert(insertPosition, starStyledText)
                )
                textWithImage.setSpan(SuperscriptSpan(), insertPosition, insertPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                textWithImage.setSpan(imageSpan, insertPosition, insertPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Each star's click span captures its definition, its enabled flag and its
                // LayerDrawable.
                val clickSpan = object : ClickableSpan() {
                    // The last color applied, so a redraw is requested only when the color
                    // actually changes.
                    var lastColor = 0

                    override fun onClick(textView: View) {
                        // The star is selected even when locked; onVerseSelected then clears the
                        // selection again and opens the purchase dialog.
                        selectedSpan = this
                        updateTitle()
                        onVerseSelected(defi, defiEnabled)
                        if (!defiEnabled) {
                            return
                        }
                        // Reached only for an enabled star that was just selected, so the color
                        // here is red.
                        val colorId = if (selectedSpan == this) {
                            R.color.redColor
                        } else if (!defiEnabled) {
                            R.color.grayColor
                        } else {
                            R.color.blueColor
                        }
                        val color = StringUtils.resolveColor(requireContext(), colorId)
                        layerDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                        if (color != lastColor) {
                            textView.invalidate()
                        }
                        lastColor = color
                    }

                    // Runs whenever the text is drawn, so every star re-evaluates selectedSpan and
                    // recolors itself. Invalidating on a color change asks for one more draw with
                    // the new filter.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // After detaching there is no context, and requireContext below would
                        // throw.
                        if (context == null) {
                            return
                        }
                        val colorId = if (selectedSpan == this) {
                            R.color.redColor
                        } else if (!defiEnabled) {
                            R.color.grayStarColor
                        } else {
                            R.color.blueColor
                        }
                        val color = StringUtils.resolveColor(requireContext(), colorId)
                        layerDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                        if (color != lastColor) {
                            this@PoetryFragment.textView.invalidate()
                        }
                        lastColor = color
                        // Keeps the zero-width space and the star from being underlined like a
                        // link.
                        ds.isUnderlineText = false
                    }
                }

                // The definition opened at start is preselected, so its star draws red.
                if (App.repository?.id == defi.id) {
                    selectedSpan = clickSpan
                    updateTitle()
                }

                // A zero-width space next to the star carries the click span
                val builder = SpannableStringBuilder()
                builder.append(textWithImage)
                builder.insert(insertPosition, "\u200b")
                styledVerseText = SpannableString(builder)
                verseXOffset++
                val spanEnd = previousWordsLengthIncludingSpaces + verseXOffset
                styledVerseText.setSpan(clickSpan, spanEnd - 1, spanEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Each star grows verseXOffset by 2 or 4: one for the zero-width space and one or
                // three for the inserted spaces.
                verseXOffset += insertedLength
            }
            styledVerseTextSearch = SpannableString(styledVerseTextSearch)

            // The paint uses the poem's typeface and the current factor so the measurement matches
            // what is drawn. Only the star-free text is measured; room for the stars is subtracted
            // from the width instead.
            paint.typeface = textView.typeface

            // Shrink the text until the verse fits on one line next to its stars
            paint.textSize = textView.textSize * defiTextSize
            // With a 1080 px screen and 3 stars, the limit is 1080 minus StringUtils.dpToPx(46) minus 3 ×
            // StringUtils.dpToPx(14).
            val maxWidth = resources.displayMetrics.widthPixels - StringUtils.dpToPx(requireContext(), 46) - StringUtils.dpToPx(requireContext(), 14) * misraDefinitions.size
            // Each pass lowers the factor by 0.05 (1.0, then 0.95, then 0.90, and so on) until the
            // verse fits or the factor reaches 0.
            while (paint.measureText(styledVerseTextSearch, 0, styledVerseTextSearch.length) > maxWidth && defiTextSize > 0f) {
                defiTextSize -= 0.05f
                paint.textSize = textView.textSize * defiTextSize
            }
            // Even-order misras end a couplet and get a blank line after them.
            val newLine = SpannableString("\n${if (misra.misraOrder % 2 == 0) "\n" else ""}")
            // The last verse, the one whose order equals poetry.misraCount, gets no trailing newline.
            if (misra.misraOrder != poetry.misraCount) {
                styledVerseText = SpannableString(TextUtils.concat(styledVerseText, newLine))
                styledVerseTextSearch = SpannableString(TextUtils.concat(styledVerseTextSearch, newLine))
            }

            tempStyledText = SpannableString(TextUtils.concat(tempStyledText, styledVerseText))
            tempStyledTextSearch = SpannableString(TextUtils.concat(tempStyledTextSearch, styledVerseTextSearch))
        }

        // The whole poem is scaled by the factor left after the widest verse.
        tempStyledText.setSpan(
            RelativeSizeSpan(defiTextSize),
            0,
            tempStyledText.length,
            0
        )
        tempStyledTextSearch.setSpan(
            RelativeSizeSpan(defiTextSize),
            0,
            tempStyledTextSearch.length,
            0
        )

        content = tempStyledTextSearch
        contentWithDefinition = tempStyledText
        // For example, a factor of 0.9 on 60 px poem text on a narrow screen gives 60 × 0.9 × 0.9
        // = 48.6 px for the definition text.
        val widthRatio = if (screenWidthDp < 500) 0.9 else 0.8
        baseTextSize = (textView.textSize * defiTextSize * widthRatio).toFloat()
        // Resizes the panel text at once for the current expanded state.
        applyTextSize(isDefinitionExpanded())
        textView.text = if (showDefinitions) contentWithDefinition else content
        // A definition opened at start forces the starred text even when showDefinitions is false.
        if (App.repository != null) {
            textView.text = contentWithDefinition
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    fun showDefinition(definition: Interpretation) {
        // Needs renderPoetry to have run and a completed layout, because it reads textView.layout
        // and the selected span's offset.
        definitionView.visibility = View.VISIBLE
        definitionTitleTextView.text = null
        definitionTitleTextView.text = definition.title.trim()
        definitionTextView.text = definition.text.trim()
        // Resets the pinch base to the panel's current size in pixels.
        baseTextSize = definitionTextView.textSize
        definitionReferenceTextView.text = definition.source
        // The selected span is looked up in the text currently shown, which must be a
        // SpannableString.
        val start = (textView.text as SpannableString).getSpanStart(selectedSpan)
        val line = textView.layout.getLineForOffset(start)
        // y is the top of the selected line within the visible area: its layout top, minus the
        // scroll, plus the parent's top padding.
        val y = textView.layout.getLineTop(line) - scrollView.scrollY.toDouble() + (textView.parent as LinearLayout).paddingTop

        StringUtils.getLogger().d("scrollY: ${scrollView.scrollY}")
        val positionParams = definitionView.layoutParams as FrameLayout.LayoutParams
        val definitionMaxSpace = definitionMaxHeight
        // For example, a 420 px compact height at density 3 gives 330 + 420 = 750 px for the
        // middle space.
        val definitionMidSpace = StringUtils.dpToPx(requireContext(), 110) + definitionMaxHeight
        // Wide screens keep the smaller free space, others need more room below the verse
        val definitionMinimalSpace =
            if ((resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.heightPixels) > 1.6) {
                // For example, 2400 × 1080 gives a ratio of 2.2, so only the compact height is
                // kept free; a portrait 1080 × 2400 gives 0.45 and uses the larger space.
                definitionMaxHeight
            } else {
                definitionMidSpace
            }

        // A verse too low on the screen gets the panel on top, otherwise at the bottom
        if (y > scrollView.height - definitionMinimalSpace) {
            // For example, a 2000 px scroll view that needs 750 px free puts the panel on top for
            // a line at y 1400, since 1400 > 1250.
            positionParams.gravity = Gravity.TOP
            definitionView.setPadding(definitionView.paddingLeft, StringUtils.dpToPx(requireContext(), 4), definitionView.paddingRight, 0)
            isDefinitionAbove = true
            (textView.parent as LinearLayout).setPadding(
                (textView.parent as LinearLayout).paddingLeft,
                (textView.parent as LinearLayout).paddingTop,
                (textView.parent as LinearLayout).paddingRight,
                definitionMaxSpace
            )
            // Bottom padding equal to the compact height lets the last lines scroll clear of the
            // panel. ScrollToDefinitionTask is posted so it runs after the new padding is laid
            // out.
            Handler(Looper.getMainLooper()).postDelayed(ScrollToDefinitionTask(this, definitionMaxSpace), 1L)
        } else {
            positionParams.gravity = Gravity.BOTTOM

            // At the bottom, the panel gets padding below its text and the poem loses any top
            // padding.
            definitionView.setPadding(definitionView.paddingLeft, 0, definitionView.paddingRight, StringUtils.dpToPx(requireContext(), 4))
            isDefinitionAbove = false

            (textView.parent as LinearLayout).setPadding(
                (textView.parent as LinearLayout).paddingLeft,
                0,
                (textView.parent as LinearLayout).paddingRight,
                definitionMaxSpace
            )
        }
        // The CHANGING transition is turned off so the panel jumps to its new place;
        // toggleDefinitionLayout turns it back on for its own animation.
        definitionView.layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
        definitionView.layoutParams = positionParams


        // The definition title and text get the same search highlight as the verses.
        if (searchQuery.isNotEmpty()) {
            val highlightedText = SpannableString(definitionTextView.text)
            StringUtils.highlightKeyword(highlightedText, searchQuery, StringUtils.resolveColor(requireContext(), R.color.redColorSearch))
            definitionTextView.text = highlightedText
            val highlightedTitle = SpannableString(definitionTitleTextView.text)
            StringUtils.highlightKeyword(highlightedTitle, searchQuery, StringUtils.resolveColor(requireContext(), R.color.redColorSearch))
            definitionTitleTextView.text = highlightedTitle
        }

        // Each new definition starts scrolled to the top.
        definitionScrollView.scrollTo(0, 0)
    }

    /**
     * Switches the definition panel between full height and its compact height.
     */
    fun toggleDefinitionLayout() {
        // isBig is read before the change and decides both the direction and the padding.
        val isBig = isDefinitionExpanded()
        definitionBottomBar.visibility = if (isBig) View.GONE else View.VISIBLE
        (definitionView.layoutParams as FrameLayout.LayoutParams).apply {
            val textPadding = StringUtils.dpToPx(requireContext(), 4)
            // Growing fills the parent, with padding on both sides of the text.
            if (!isBig) {
                height = FrameLayout.LayoutParams.MATCH_PARENT
                definitionView.setPadding(definitionView.paddingLeft, textPadding, definitionView.paddingRight, textPadding)
                toggleDefinitionButton.setImageResource(R.drawable.ic_collapse)
            } else {
                height = definitionMaxHeight
                // Shrinking restores the 4 dp padding on the side facing the poem, matching what
                // showDefinition set for top or bottom placement.
                if (gravity == Gravity.TOP) {
                    definitionView.setPadding(
                        definitionView.paddingLeft,
                        textPadding,
                        definitionView.paddingRight,
                        0,
                    )
                } else {
                    definitionView.setPadding(
                        definitionView.paddingLeft,
                        0,
                        definitionView.paddingRight,
                        textPadding,
                    )
                }
                toggleDefinitionButton.setImageResource(R.drawable.ic_expand)
            }
            // New params apply only at the next layout, so isDefinitionExpanded still gives the
            // old state here and its negation is the new one. Growing from compact therefore calls
            // applyTextSize(true).
            applyTextSize(!isDefinitionExpanded())
            // Size changes of the panel animate over 600 ms.
            definitionView.layoutTransition.setDuration(600)
            definitionView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            definitionView.layoutParams = this
        }
    }

    fun toggleDefinition(instant: Boolean) {
        // An expanded panel is shrunk first, so switching never leaves it at full height.
        if (isDefinitionExpanded()) {
            toggleDefinitionLayout()
        }
        showDefinitions = !showDefinitions
        // Turning definitions off also drops the selection and hides the panel's content.
        if (!showDefinitions) {
            clearSelection()
        }
        // Fade out, swap the text when the animation repeats, then fade back in
        val fadeOut = AlphaAnimation(1f, 0f).apply {
            // With repeatCount 1 and REVERSE, a 200 ms fade out is followed by a 200 ms fade in,
            // and the text is swapped at the repeat while it is invisible. Instant mode uses 0 ms.
            duration = if (instant) 0 else 200
            repeatCount = 1
            repeatMode = Animation.REVERSE
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {
                    textView.text = if (showDefinitions) contentWithDefinition else content
                }
            })
        }
        textView.startAnimation(fadeOut)

        // MenuRefreshTask is posted after 300 ms, or at once in instant mode, so it runs after
        // showDefinitions has changed.
        Handler(Looper.getMainLooper()).postDelayed(MenuRefreshTask(this), if (instant) 0L else 300L)
    }
}

/**
 * Builds the Interpretation of a Definition row; named arguments can only be given to a Kotlin
 * function, not to the Java constructor.
 */
private fun definitionOf(id: Int, ghazalId: Int, misraId: Int, wordIndex: Int, title: String, text: String, source: String?) =
    Interpretation(id, ghazalId, misraId, wordIndex, title, text, source)
