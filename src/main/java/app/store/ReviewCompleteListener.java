/*
 * Shared single listener that logs at info level when the launched in-app review flow ends; it
 * changes no state.
 */
package app.store;

import app.text.util.StringUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ReviewCompleteListener implements OnCompleteListener<Void> {
    public static final ReviewCompleteListener INSTANCE = new ReviewCompleteListener();

    @Override
    public final void onComplete(Task<Void> task) {
        // This also logs when the task failed, since completion listeners are called on success
        // and on failure alike.
        StringUtils.getLogger().i("In-app review finished");
    }
}
