package com.quarivo.hafez.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.hafez.App;
import com.quarivo.hafez.R;

import app.ui.activity.CreditsScrollTask;
import app.ui.activity.CreditsTouchListener;

import e.b.c.g_2;

import i.d_2;
import i.t.f_2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class CreditsActivity extends g_2 {
    public static final int NO_REQUEST;
    public final Timer timer;
    public final int defaultPadding;
    public WebView webView;

    static {
        NO_REQUEST = 0;
    }

    public CreditsActivity() {
        timer = new Timer();
        // The task is created but never scheduled.
        new TimerTask() {
            @Override
            public void run() {
                CreditsActivity.this.runOnUiThread(new CreditsScrollTask(CreditsActivity.this));
            }
        };
        defaultPadding = e.p.e0.b.i(App.getAppContext(), 1);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        e.p.e0.b.c(this);

        View view = this.findViewById(R.id.toolbar);
        Toolbar toolbar = (Toolbar) view;
        this.t().x(toolbar);
        e.b.c.a actionBar = this.u();
        if (actionBar != null) {
            actionBar.m(true);
        }

        actionBar = this.u();
        if (actionBar != null) {
            actionBar.n(true);
        }

        this.setTitle(e.p.e0.b.t(R.string.CreditsView_Title));
        view = this.findViewById(R.id.webView);
        this.webView = (WebView) view;
        WebView current = this.webView;
        current.getSettings().setBuiltInZoomControls(false);
        current = this.webView;
        current.getSettings().setDisplayZoomControls(false);
        current = this.webView;
        current.getSettings().setAppCacheEnabled(true);
        current = this.webView;
        // 2 is WebSettings.LOAD_NO_CACHE, so the page is never served from cache.
        current.getSettings().setCacheMode(2);
        current = this.webView;
        // A transparent background lets the activity's own background show through.
        current.setBackgroundColor(0);
        current = this.webView;
        current.setOnTouchListener(new CreditsTouchListener(this));
        // Null means load into this activity's own WebView.
        this.loadCredits(null);
    }

    public final void loadCredits(WebView webView) {
        // If the asset cannot be read, an empty page is loaded.
        String text = "";
        try {
            InputStream stream = App.getAppContext().getAssets().open("html/credits.html");
            text = new String(f.f.a.a.H(stream), i.t.a.a);
            stream.close();
        } catch (Exception ignored) {}
        // Text replacements for the credits page; the list is empty.
        ArrayList<d_2> replaces = new ArrayList<>();

        for (d_2 pair : replaces) {
            // Each pair swaps its first string for its second. Newlines in the replacement become
            // "</br>" so they show as line breaks in HTML.
            text = f_2.l(text, (String) pair.e, f_2.l((String) pair.f, "\n", "</br>", false, 4), false, 4);
        }

        WebView target = webView;
        if (webView == null) {
            target = this.webView;
        }
        // The base URL gives relative links in the page something to resolve against. UTF-8
        // matches how the asset bytes were decoded.
        target.loadDataWithBaseURL("http://site/", text, "text/html", "UTF-8", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so it cannot be reused after the activity
        // resumes.
        this.timer.cancel();
    }
}
