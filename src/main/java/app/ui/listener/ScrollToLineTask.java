/*
 * Runnable that smooth-scrolls the PoetryFragment's scroll view to the top of the line containing
 * the search query, once both query and text have passed the same punctuation, diacritic and
 * letter normalization.
 */
package app.ui.listener;

import com.quarivo.hafez.view.fragment.PoetryFragment;

import app.text.util.StringUtils;

import kotlin.text.StringsKt;

public final class ScrollToLineTask implements Runnable {

    public final PoetryFragment fragment;

    public ScrollToLineTask(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Scroll to the line holding the searched text, both sides normalized alike
        if (this.fragment.getSearchQuery().length() != 0) {
            String target = StringUtils.normalizeArabicLetters(StringUtils.removeDiacritics(StringUtils.removePunctuation(this.fragment.getSearchQuery())));
            int offset = StringsKt.indexOf(StringUtils.normalizeArabicLetters(StringUtils.removeDiacritics(StringUtils.removePunctuation(this.fragment.getTextView().getText().toString()))), target, 0, false);
            // The text view's layout maps the match offset to its line, and getLineTop gives that
            // line's y in pixels, which becomes the scroll target.
            int lineForOffset = this.fragment.getTextView().getLayout().getLineForOffset(offset);
            this.fragment.getScrollView().smoothScrollTo(0, this.fragment.getTextView().getLayout().getLineTop(lineForOffset));
        }
    }
}
