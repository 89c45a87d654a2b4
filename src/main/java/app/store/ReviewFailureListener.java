/*
 * Shared single listener that logs a warning with the exception when the in-app review flow task
 * fails, and does nothing else.
 */
package app.store;

import app.text.util.StringUtils;

import com.google.android.gms.tasks.OnFailureListener;

public final class ReviewFailureListener implements OnFailureListener {
    public static final ReviewFailureListener INSTANCE = new ReviewFailureListener();

    @Override
    public final void onFailure(Exception exception) {
        StringUtils.getLogger().w("In-app review request failed, reason=" + exception);
    }
}
