/*
 * Shows a book of pages in a ViewPager2, with a slider and a title label for moving between them
 * and an overlay with a bottom toolbar that fade and slide in and out together. The book has an
 * optional cover page first, then one page per ghazal in PoetryHolder.poetries. onCreate reads the
 * arguments: the starting ghazal, the language, locked mode, whether to show the cover, and the id
 * offset. onViewCreated uses them to build the page list and the adapter, then jumps to the
 * starting ghazal. The adapter is built on the activity, so its pages live in the activity's
 * FragmentManager. getCurrentFragment finds the visible page there by its "f" tag, and the
 * lifecycle methods forward resume and pause to it.
 */
package com.quarivo.hafez.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.quarivo.hafez.R;
import com.google.android.material.slider.Slider;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.evroro.model.Fal;
import app.evroro.model.Ghazal;
import app.store.PoetryHolder;
import app.text.util.StringUtils;

import app.ui.listener.BookFragmentButtonListener;
import app.ui.listener.BookFragmentClickListener;
import app.ui.listener.HideToolbarEndAction;
import app.ui.listener.OnClosedCallback;
import app.ui.listener.OnDoneCallback;
import app.ui.listener.OverlayAnimationEndAction;
import app.ui.listener.OverlayBackgroundClickListener;
import app.ui.listener.OverlayTouchListener;
import app.ui.listener.PageSelectedListener;
import app.ui.listener.PageSliderListener;
import app.ui.listener.PoetryState;
import app.ui.listener.SliderChangeListener;
import app.ui.listener.UpdateLabelRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class BookFragment extends Fragment implements OnClosedCallback, OnDoneCallback {
    /**
     * toggleOverlay multiplies this by 1000 to get its animation length, so 0.15 gives 150 ms.
     */
    public final double animationSeconds = 0.15;
    /**
     * When true, position 0 holds a cover page (a Fal with isIntroPage set and no ghazal), which
     * shifts each ghazal one position right. onCreate overwrites it from ARG_PARAM4 whenever
     * arguments exist, and a missing key reads as false.
     */
    public boolean showIntroPage = true;
    /**
     * Item ids are pageIdOffset + position. With the default 1000, position 0 has id 1000 and the
     * tag "f1000". onCreate replaces the offset only when ARG_PARAM5 is above 1.
     */
    public int pageIdOffset = 1000;

    /**
     * Built in onViewCreated with requireActivity(), so it reads pages and the other outer fields
     * of the fragment that created it.
     */
    public final class PageAdapter extends FragmentStateAdapter {
        public PageAdapter(FragmentActivity fa) {
            super(fa);
        }

        /**
         * Accepts exactly the ids that getItemId produces. With offset 1000 and 3 pages, ids 1000 to 1002
         * are true, while 999 and 1003 are false.
         */
        @Override
        public boolean containsItem(long itemId) {
            long id = itemId - BookFragment.this.pageIdOffset;
            return id >= 0L && id < getItemCount();
        }

        @Override
        public int getItemCount() {
            // pages is filled in onViewCreated before this adapter is set, so the count is ready
            // when the pager first asks.
            return BookFragment.this.pages.size();
        }

        /**
         * These ids must match containsItem and the "f" tag lookups in getCurrentFragment. Changing the
         * offset in only one place breaks the other two.
         */
        @Override
        public long getItemId(int position) {
            return (long) BookFragment.this.pageIdOffset + position;
        }

        /**
         * The intro page is the cover, which reports to this fragment when tapped; every other
         * page shows its ghazal with the search query and the locked (fal) mode.
         */
        @Override
        public Fragment createFragment(int position) {
            Fal page = BookFragment.this.pages.get(position);
            if (page.isIntroPage) {
                CoverFragment cover = new CoverFragment();
                cover.setDoneCallback(BookFragment.this);
                // Each new instance is recorded so onDestroy can detach it, and the list only
                // grows. A page rebuilt by the pager appears again as a new object.
                createdPages.add(cover);
                return cover;
            }
            PoetryFragment poetry = PoetryFragment.Companion.newInstance(page.ghazal, language, isLocked);
            // Lets the page reach back to this book. refreshChildFragments and onResume set it
            // again on the current page.
            poetry.hostFragment = BookFragment.this;
            createdPages.add(poetry);
            return poetry;
        }
    }

    /**
     * While PoetryState.isNavigatingBack is set, transitions get a zero-length animation, so the switch
     * shows no motion. Returning null adds no animation of its own.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (PoetryState.isNavigatingBack) {
            Animation animation = new NoAnimation();
            animation.setDuration(0L);
            return animation;
        }
        return null;
    }

    /** The pages this book made; they live in the activity's FragmentManager, not in the book's. */
    public final List<Fragment> createdPages = new ArrayList<>();

    public ViewPager2 viewPager;
    public PageAdapter pagerAdapter;
    public View pageInfoViewContainer;
    public TextView pageNameLabel;
    public View bottomToolBarContainer;
    public Slider slider;
    /**
     * toggleOverlay treats only GONE as hidden. Any other visibility counts as shown, so the next
     * toggle hides it.
     */
    public View overlayView;
    public View overlayViewBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pageNameLabel = view.findViewById(R.id.pageNameTextView);
        // The list is rebuilt from scratch on each view creation. It must be complete before
        // setAdapter, because getItemCount reads its size.
        pages = new ArrayList<>();
        if (showIntroPage) {
            pages.add(new Fal(true, null));
        }
        for (Ghazal ghazal : PoetryHolder.poetries) {
            pages.add(new Fal(false, ghazal));
        }
        viewPager = view.findViewById(R.id.viewPager);
        // In locked mode the pager gets no click listener.
        if (!isLocked) {
            viewPager.setOnClickListener(new BookFragmentButtonListener(this));
        }
        pagerAdapter = new PageAdapter(requireActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setSaveEnabled(true);
        viewPager.registerOnPageChangeCallback(new PageSelectedListener(this));
        // Matches currentPoetry by ghazalId. With the cover shown and currentPoetry equal to the
        // third ghazal, pageIndex is 3. With no currentPoetry or no match, the pager stays at
        // position 0.
        int pageIndex = -1;
        for (int i = 0; i < pages.size(); i++) {
            Ghazal ghazal = pages.get(i).ghazal;
            if (ghazal != null && currentPoetry != null && ghazal.ghazalId == currentPoetry.ghazalId) {
                pageIndex = i;
                break;
            }
        }
        if (pageIndex >= 0) {
            viewPager.setCurrentItem(pageIndex, false);
        }
        pageInfoViewContainer = view.findViewById(R.id.pageInfoViewContainer);
        bottomToolBarContainer = view.findViewById(R.id.bottomToolBarContainer);
        // The overlay views are looked up in this fragment's own view, fragment_book.
        View rootView = requireView();
        overlayView = rootView.findViewById(R.id.overlayView);
        overlayViewBackground = rootView.findViewById(R.id.overlayViewBackground);
        overlayView.setOnClickListener(new BookFragmentClickListener(this));
        overlayViewBackground.setOnClickListener(new OverlayBackgroundClickListener(this));
        overlayView.setOnTouchListener(new OverlayTouchListener(this));
        slider = view.findViewById(R.id.slider);
        setHasOptionsMenu(true);
        // The slider runs from 1 to the page count, one value per page number. A cover plus 3
        // ghazals gives the range 1 to 4.
        slider.setValueFrom(1f);
        slider.setValueTo(pages.size());
        // Must come after the range is set, because the slider value has to fall inside it.
        updateSlider();
        slider.addOnSliderTouchListener(new PageSliderListener(this));
        slider.addOnChangeListener(new SliderChangeListener(this));
    }

    /**
     * Returns the visible page only if it is a PoetryFragment or a CoverFragment, otherwise null.
     * Offset 1000 with current item 2 looks for the tag "f1002".
     */
    public final Fragment getCurrentFragment() {
        FragmentActivity activity = getActivity();
        List<Fragment> fragments = null;
        FragmentManager fragmentManager;
        if (activity != null && (fragmentManager = activity.getSupportFragmentManager()) != null) {
            fragments = fragmentManager.getFragments();
        }
        Fragment found = null;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // FragmentStateAdapter tags its pages with "f" followed by the item id.
                if (fragment != null && Objects.equals(fragment.getTag(), "f" + (viewPager.getCurrentItem() + pageIdOffset))) {
                    found = fragment;
                    break;
                }
            }
        }
        // The first scan accepts only a PoetryFragment. Anything else falls through to a direct
        // tag lookup that accepts only a CoverFragment.
        if (found instanceof PoetryFragment) {
            return found;
        }
        FragmentActivity activityForTag = getActivity();
        if (activityForTag != null) {
            FragmentManager manager = activityForTag.getSupportFragmentManager();
            if (manager != null) {
                Fragment byTag = manager.findFragmentByTag("f" + (viewPager.getCurrentItem() + pageIdOffset));
                if (byTag instanceof CoverFragment) {
                    return byTag;
                }
            }
        }
        return null;
    }

    /**
     * Points the current child back at this host and runs its onResume(). Every other PoetryFragment then
     * gets showDefinitions set and toggleDefinition(true) called.
     */
    public final void refreshChildFragments() {
        // Resyncs the slider before touching the pages. The next steps repeat what onResume does
        // for the current page.
        updateSlider();
        Fragment poetryCandidate = getCurrentFragment();
        if (poetryCandidate instanceof PoetryFragment) {
            ((PoetryFragment) poetryCandidate).hostFragment = this;
        }
        Fragment coverCandidate = getCurrentFragment();
        if (coverCandidate instanceof CoverFragment) {
            ((CoverFragment) coverCandidate).setDoneCallback(this);
        }
        Fragment current = getCurrentFragment();
        if (current != null) {
            current.onResume();
        }
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity == null ? null : activity.getSupportFragmentManager();
        List<PoetryFragment> fragments = null;
        if (fragmentManager != null) {
            List<Fragment> all = fragmentManager.getFragments();
            if (all != null) {
                fragments = new ArrayList<>();
                for (Object item : all) {
                    if (item instanceof PoetryFragment) {
                        fragments.add((PoetryFragment) item);
                    }
                }
            }
        }
        if (fragments != null) {
            for (PoetryFragment fragment : fragments) {
                // getCurrentFragment is looked up again for each page, and the current one is left
                // out by equals.
                if (!Objects.equals(fragment, getCurrentFragment())) {
                    fragment.showDefinitions = true;
                    fragment.toggleDefinition(true);
                }
            }
        }
    }

    /**
     * Returns 1 plus the index of the page whose index matches the current
     * PoetryFragment's. A CoverFragment, a null child or no match all give 1.
     */
    public final int getCurrentPageNumber() {
        Fragment current = getCurrentFragment();
        PoetryFragment poetryFragment = current instanceof PoetryFragment ? (PoetryFragment) current : null;
        int index = 0;
        if (poetryFragment != null) {
            int found = -1;
            for (int i = 0; i < pages.size(); i++) {
                Ghazal ghazal = pages.get(i).ghazal;
                Integer position = ghazal == null ? null : ghazal.index;
                int target = poetryFragment.getPoetry().index;
                // position is an Integer and target an int, so == unboxes and compares the
                // numbers. For example, with a cover at 0 and ghazals whose index is 1, 2 and 3 at
                // positions 1 to 3, a current index of 2 matches at i 2, and the method returns 3.
                if (position != null && position == target) {
                    found = i;
                    break;
                }
            }
            if (found != -1) {
                index = found;
            }
        }
        return index + 1;
    }

    /**
     * Shows the page info at full opacity, snaps the slider to a whole number, and schedules
     * UpdateLabelRunnable 200 ms later on the main thread. It then sets the label to the title of
     * the page at slider value minus 1, or to the book title for the cover.
     */
    public final void updatePageLabel() {
        pageInfoViewContainer.setAlpha(1f);
        pageInfoViewContainer.setVisibility(View.VISIBLE);
        // Math.rint rounds halves to even, so 2.6 becomes 3, which reads page index 2, and 2.5
        // becomes 2.
        slider.setValue((float) Math.rint(slider.getValue()));
        new Handler(Looper.getMainLooper()).postDelayed(new UpdateLabelRunnable(this), 200L);
        int currentPage = (int) slider.getValue();
        int pageIndex = currentPage - 1;
        Fal page = pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
        // An out-of-range value returns here, after the delayed runnable is already posted, so
        // that runnable still runs.
        if (page == null) {
            return;
        }
        if (page.isIntroPage) {
            pageNameLabel.setText(StringUtils.getAppString(R.string.BookView_Title));
        } else if (page.ghazal != null) {
            pageNameLabel.setText(page.ghazal.title);
        }
    }

    /**
     * pageNumber is 1-based like the slider. The completion is called with true only when the book
     * is already on that page. A jump goes to position pageNumber minus 1 with no smooth scroll,
     * and this method does not call the completion then.
     */
    public final void goToPage(int pageNumber, boolean closeGhazal, Function1<? super Boolean, Unit> completion) {
        if (overlayView.getVisibility() == View.VISIBLE && closeGhazal) {
            toggleOverlay();
        }
        // getCurrentPageNumber gives 1 on the cover too, so goToPage(1) from the cover returns
        // here without moving.
        if (getCurrentPageNumber() == pageNumber) {
            if (completion != null) {
                completion.invoke(Boolean.TRUE);
            }
            return;
        }
        viewPager.setCurrentItem(pageNumber - 1, false);
    }

    public final void hideOverlay() {
        // When pageIdOffset is 5000 this does nothing. For any other offset it toggles, so the
        // overlay flips whichever state it is in.
        if (pageIdOffset == 5000) {
            return;
        }
        toggleOverlay();
    }

    public final void toggleOverlay() {
        // The overlay is made visible before animating, so the fade is seen in both directions.
        // OverlayAnimationEndAction receives show and runs when the fade ends.
        boolean show = overlayView.getVisibility() == View.GONE;
        overlayView.setVisibility(View.VISIBLE);
        // Shown moves the toolbar back to 0, and hidden slides it down by its own height.
        float translationValue = show ? 0f : bottomToolBarContainer.getHeight();
        float overlayAlpha = show ? 1f : 0f;
        bottomToolBarContainer.animate().translationY(translationValue)
                .setDuration((long) (animationSeconds * 1000))
                .withEndAction(HideToolbarEndAction.INSTANCE);
        overlayView.animate().alpha(overlayAlpha).setDuration((long) (animationSeconds * 1000))
                .withEndAction(new OverlayAnimationEndAction(show, this));
    }

    public final void updateSlider() {
        // The page number comes from getCurrentPageNumber, which is always at least 1, the
        // slider's lowest value.
        slider.setValue(getCurrentPageNumber());
    }

    @Override
    public void onDone() {
        hideOverlay();
    }

    /**
     * Argument keys: param1 is the ghazal id passed to PoetryHolder.getPoetry, param2 the
     * language, param3 locked mode, param4 the cover flag, and param5 the item-id offset.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    /**
     * Set in onCreate from param1. onViewCreated uses it to choose the starting page by ghazalId.
     */
    public Ghazal currentPoetry;
    public String language = "";
    public boolean isLocked;
    /**
     * Null until onViewCreated builds it, so the adapter and page lookups need the view to exist
     * first.
     */
    public List<Fal> pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing param1 means ghazal 1. If getPoetry returns null, requireNonNull throws
            // NullPointerException here in onCreate.
            currentPoetry = Objects.requireNonNull(PoetryHolder.getPoetry(arguments.getInt(ARG_PARAM1, 1)));
            String lang = arguments.getString(ARG_PARAM2);
            if (lang != null) {
                language = lang;
            }
            isLocked = arguments.getBoolean(ARG_PARAM3);
            showIntroPage = arguments.getBoolean(ARG_PARAM4);
            // Values of 1 or less, including a missing key, keep the default offset. Passing 5000
            // makes position 0 use id 5000 and the tag "f5000".
            int page = arguments.getInt(ARG_PARAM5, 1);
            if (page > 1) {
                pageIdOffset = page;
            }
        }
    }

    /**
     * A book gone for good (popped or replaced) detaches its own pages at once, before the screen
     * shown next builds its menu, so they no longer answer for the book on screen; detached, they
     * keep their context for tasks they have posted. A book on the back stack only loses its view
     * and keeps its pages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        // A FragmentManager cannot commit after saving state or once destroyed, so the pages are
        // left as they are in those cases.
        if (manager.isStateSaved() || manager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment page : createdPages) {
            // Pages already detached or removed are skipped.
            if (page.isAdded()) {
                transaction.detach(page);
            }
        }
        try {
            transaction.commitNow();
        } catch (IllegalStateException executing) {
            // The activity's manager is running its own transactions (an activity recreate); it
            // runs this one when they end.
            transaction.commit();
        }
    }

    /**
     * Empty, so the menu enabled by setHasOptionsMenu(true) stays unchanged.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * The current child is reattached and refreshed before super.onResume(). In onPause, the child follows
     * super.onPause().
     */
    @Override
    public void onResume() {
        Fragment poetryCandidate = getCurrentFragment();
        if (poetryCandidate instanceof PoetryFragment) {
            ((PoetryFragment) poetryCandidate).hostFragment = this;
        }
        Fragment coverCandidate = getCurrentFragment();
        if (coverCandidate instanceof CoverFragment) {
            ((CoverFragment) coverCandidate).setDoneCallback(this);
        }
        Fragment current = getCurrentFragment();
        if (current != null) {
            current.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The current page is paused after this fragment, the reverse of the order in onResume.
        super.onPause();
        Fragment current = getCurrentFragment();
        if (current != null) {
            current.onPause();
        }
    }
}
