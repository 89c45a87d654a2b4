/*
 * Click listener that shares promotional text followed by the app's web address as plain text,
 * through a chooser with an empty title.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import com.quarivo.hafez.R;
import com.quarivo.hafez.view.fragment.CoverFragment;

import app.text.util.StringUtils;

public final class ShareClickListener implements View.OnClickListener {
    public final CoverFragment fragment;
    @Override
    public final void onClick(View it) {
        // The string resource and the address are joined with no separator, so any space between
        // them must already be in the resource.
        String textToShare = StringUtils.getAppString(R.string.CoverView_ShareText) + "" + "http://poetry-app.example";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        Intent intent = Intent.createChooser(shareIntent, "");
        this.fragment.startActivity(intent);
    }

    public ShareClickListener(CoverFragment fragment) {
        this.fragment = fragment;
    }
}
