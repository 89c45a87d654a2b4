package app.ui.listener;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.quarivo.hafez.view.fragment.BookFragment;

public final class PageSelectedListener extends ViewPager2.OnPageChangeCallback {
    public final BookFragment fragment;

    public PageSelectedListener(BookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        Handler handler = new Handler(Looper.getMainLooper());
        // BookRefreshRunnable runs on the main thread 500 ms after each selection. Each selection
        // posts its own task and none are cancelled.
        handler.postDelayed(new BookRefreshRunnable(this.fragment), 500L);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
