/*
 * Runnable that moves the credits WebView down by the activity's defaultPadding on each run, and
 * cancels the activity's timer once the visible bottom passes the content height.
 */
package app.ui.activity;

import android.webkit.WebView;

import com.quarivo.hafez.view.activity.CreditsActivity;

public final class CreditsScrollTask implements Runnable {

    public final CreditsActivity activity;

    public CreditsScrollTask(CreditsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Scroll one step further until the end of the content is reached
        WebView webView = this.activity.webView;
        // getContentHeight is in CSS pixels, so it is multiplied by density to compare with
        // getHeight and getScrollY; for example, 1000 × 2.0 gives 2000.
        float contentHeight = webView.getContentHeight() * this.activity.getResources().getDisplayMetrics().density;
        int scrollY = webView.getScrollY();
        if (webView.getHeight() + scrollY <= contentHeight) {
            webView.setScrollY(webView.getScrollY() + this.activity.defaultPadding);
        } else {
            this.activity.timer.cancel();
        }
    }
}
