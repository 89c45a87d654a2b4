/*
 * Click listener that opens this app's store listing, trying the market link first and falling
 * back to a web page for the current package.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quarivo.hafez.App;
import com.quarivo.hafez.view.fragment.CoverFragment;


public final class RateAppClickListener implements View.OnClickListener {
    public final CoverFragment fragment;
    @Override
    public final void onClick(View it) {
        FragmentActivity activity = this.fragment.requireActivity();
        Uri uri = Uri.parse("market://details?id=com.quarivo.hafez");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the listing as a separate document task that is kept out of history, so
        // it does not stay on this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            // Only a missing handler for the market link leads to the fallback; other exceptions
            // pass through.
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException re) {
            // No store app installed, open the store page in a browser
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + App.getAppContext().getPackageName())));
        }
    }

    public RateAppClickListener(CoverFragment fragment) {
        this.fragment = fragment;
    }
}
