/*
 * Touch listener that treats a short press as a tap and hides the poetry fragment's definition;
 * the press start time is kept in a shared ref.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import com.quarivo.hafez.view.fragment.PoetryFragment;

import java.util.Calendar;

import kotlin.jvm.internal.Ref;

public final class PoetryTapListener implements View.OnTouchListener {
    public final Ref.LongRef startTimeRef;
    public final int maxClickDuration;
    public final PoetryFragment fragment;
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            // A short press counts as a tap
            if (action == MotionEvent.ACTION_UP && Calendar.getInstance().getTimeInMillis() - startTimeRef.element < (long) maxClickDuration) {
                fragment.hideDefinition();
            }
        } else {
            startTimeRef.element = Calendar.getInstance().getTimeInMillis();
        }
        // Returning false leaves the event to the view's other handlers.
        return false;
    }

    public PoetryTapListener(Ref.LongRef startClickTime, int maxClickDuration, PoetryFragment fragment) {
        this.startTimeRef = startClickTime;
        this.maxClickDuration = maxClickDuration;
        this.fragment = fragment;
    }
}
