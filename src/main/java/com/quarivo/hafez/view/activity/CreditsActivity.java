/*
 * Shows the bundled credits HTML page in a WebView and scrolls it on its own. A Timer fires a task
 * every 30 ms that posts a CreditsScrollTask to the UI thread, and touches on the page go to a
 * CreditsTouchListener. The page text is read from assets, passed through a list of string
 * replacements and then loaded with a base URL. The timer is cancelled when the activity pauses.
 */
package com.quarivo.hafez.view.activity;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.hafez.App;
import com.quarivo.hafez.R;

import app.ui.activity.CreditsScrollTask;
import app.ui.activity.CreditsTouchListener;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Pair;
import kotlin.io.ByteStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.text.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class CreditsActivity extends AppCompatActivity {
    public static final int NO_REQUEST = 0;
    /**
     * The Timer runs its tasks on its own background thread, which is why the task hands each
     * scroll step to runOnUiThread, since a WebView may only be touched on the UI thread.
     */
    public final Timer timer;
    public final int defaultPadding;
    public WebView webView;
    private final TimerTask scrollTask;

    public CreditsActivity() {
        timer = new Timer();
        // The task is scheduled in onCreate, once the page has a WebView to scroll.
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                CreditsActivity.this.runOnUiThread(new CreditsScrollTask(CreditsActivity.this));
            }
        };
        // One density-independent pixel in pixels, computed from the application context because
        // the activity has no usable context of its own inside its constructor.
        defaultPadding = StringUtils.dpToPx(App.getAppContext(), 1);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        StringUtils.applyPersianLocale(this);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The action bar is fetched again rather than reusing the earlier reference; both calls
        // are null-checked, since a theme without an action bar gives null.
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }

        this.setTitle(StringUtils.getAppString(R.string.CreditsView_Title));
        this.webView = this.findViewById(R.id.webView);
        WebView current = this.webView;
        current.getSettings().setBuiltInZoomControls(false);
        current.getSettings().setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes loads bypass the WebView cache.
        current.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A transparent background lets the layout behind the page show through.
        current.setBackgroundColor(Color.TRANSPARENT);
        current.setOnTouchListener(new CreditsTouchListener(this));
        // Passing null makes loadCredits use the WebView field found above.
        this.loadCredits(null);
        // After a second's pause the page moves down one step every 30 ms.
        timer.schedule(scrollTask, 1000L, 30L);
    }

    /**
     * Loads the credits into the given WebView or, when it is null, into the activity's own. If
     * the asset cannot be read, the error is swallowed and an empty page is loaded.
     */
    public final void loadCredits(WebView webView) {
        String text = "";
        try {
            InputStream stream = App.getAppContext().getAssets().open("html/credits.html");
            text = new String(ByteStreamsKt.readBytes(stream), Charsets.UTF_8);
            stream.close();
        } catch (Exception ignored) {}
        // Text replacements for the credits page; the list is empty.
        ArrayList<Pair<String, String>> replaces = new ArrayList<>();

        for (Pair<String, String> pair : replaces) {
            // Before substitution, each newline in a replacement value becomes an HTML break, and
            // matching is case-sensitive because ignoreCase is false.
            text = StringsKt.replace(text, pair.getFirst(), StringsKt.replace(pair.getSecond(), "\n", "</br>", false), false);
        }

        WebView target = webView;
        if (webView == null) {
            target = this.webView;
        }
        // The base URL gives any relative links in the page a root to resolve against, the
        // declared encoding matches the UTF-8 decoding above, and the history URL is empty.
        target.loadDataWithBaseURL("http://site/", text, "text/html", "UTF-8", "");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leaves the page for the main screen that opened it.
        this.finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops further scroll steps while the page is not shown and ends the timer's
        // thread.
        this.timer.cancel();
    }
}
