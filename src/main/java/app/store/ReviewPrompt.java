/*
 * A stateless singleton: each requestReview builds its own ReviewManager, and only the request
 * time is stored.
 */
package app.store;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.quarivo.hafez.store.SettingsManager;

import java.util.Date;

/**
 * Asks the store for an in-app review. MainActivity decides when one is due; the time of each
 * request is kept in the settings.
 */
public final class ReviewPrompt {
    public static final ReviewPrompt instance = new ReviewPrompt();

    /** Days to wait after a review request before asking again. */
    public static int reviewIntervalDays = 30;

    public void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new ReviewRequestListener(manager, activity));
        // Stored as soon as the request starts, before the flow completes, so a failed or unshown
        // review still restarts the wait.
        SettingsManager.General.INSTANCE.setLastReviewRequestDate(new Date());
    }
}
