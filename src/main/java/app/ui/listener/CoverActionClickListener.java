/*
 * Click listener that passes a tap to the cover fragment's done callback, which is read at click
 * time; when no callback is set, the tap does nothing.
 */
package app.ui.listener;

import android.view.View;

import com.quarivo.hafez.view.fragment.CoverFragment;

public final class CoverActionClickListener implements View.OnClickListener {
    public final CoverFragment fragment;
    @Override
    public final void onClick(View it) {
        OnDoneCallback onDoneCallback = this.fragment.getDoneCallback();
        if (onDoneCallback != null) {
            onDoneCallback.onDone();
        }
    }

    public CoverActionClickListener(CoverFragment fragment) {
        this.fragment = fragment;
    }
}
