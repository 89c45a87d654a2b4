/*
 * Handles the result of an in-app review info request. On success it launches the review flow for
 * the stored activity and attaches the two logging listeners. On failure it only logs the
 * exception. The caller supplies both the ReviewManager and the Activity.
 */
package app.store;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.concurrent.Executor;

import app.text.util.StringUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

public final class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager reviewManager;
    public final Activity activity;

    @Override
    public final void onComplete(Task<ReviewInfo> request) {
        // getResult is read only after isSuccessful is true, because on a failed task getResult
        // throws instead of returning.
        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();

            // The listeners are attached after launchReviewFlow. Both listeners only log, so the
            // review outcome never changes app state.
            Task<Void> task = reviewManager.launchReviewFlow(activity, reviewInfo);

            // The listeners run on the main thread executor, so their logging happens there
            // whichever thread completes the task.
            Executor executor = TaskExecutors.MAIN_THREAD;
            task.addOnFailureListener(executor, ReviewFailureListener.INSTANCE);
            task.addOnCompleteListener(executor, ReviewCompleteListener.INSTANCE);
        } else {
            StringUtils.getLogger().w("In-app review request failed, reason=" + request.getException());
        }
    }

    public ReviewRequestListener(ReviewManager reviewManager, Activity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

}
