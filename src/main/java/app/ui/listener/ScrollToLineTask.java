package app.ui.listener;

import com.quarivo.hafez.view.fragment.PoetryFragment;

public final class ScrollToLineTask implements Runnable {

    public final PoetryFragment fragment;

    public ScrollToLineTask(PoetryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Scroll to the line holding the searched text, both sides normalized alike
        if (this.fragment.searchText.length() != 0) {
            // Search text and poem text go through the same three normalizing calls, so differing
            // forms of a character still match.
            String target = e.p.e0.b.o(e.p.e0.b.q(e.p.e0.b.p(this.fragment.searchText)));
            int offset = i.t.f_2.h(e.p.e0.b.o(e.p.e0.b.q(e.p.e0.b.p(this.fragment.getPoetryTextView().getText().toString()))), target, 0, false, 6);
            int lineForOffset = this.fragment.getPoetryTextView().getLayout().getLineForOffset(offset);
            // Scrolls so the top of the matched line sits at the top of the scroll view.
            this.fragment.getScrollView().B(0, this.fragment.getPoetryTextView().getLayout().getLineTop(lineForOffset));
        }
    }
}
