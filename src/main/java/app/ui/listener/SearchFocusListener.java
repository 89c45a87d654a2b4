/*
 * Shows the soft keyboard when the view this listener watches gains focus, using the input-method
 * service of the fragment's activity.
 */
package app.ui.listener;

import android.content.Context;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quarivo.hafez.view.fragment.SearchFragment;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final SearchFragment fragment;

    public SearchFocusListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && view != null) {
            // findFocus returns the view itself or the descendant that holds focus, so the
            // keyboard targets the actual input child.
            View focusedView = view.findFocus();
            Activity activity = this.fragment.getActivity();
            InputMethodManager manager = null;
            Object systemService;
            // With no attached activity, or a service that is not an InputMethodManager, manager
            // stays null and nothing is shown.
            if (activity == null) {
                systemService = null;
            } else {
                systemService = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (systemService instanceof InputMethodManager) {
                manager = (InputMethodManager) systemService;
            }
            if (manager != null) {
                // Flag 0 requests the keyboard with no extra show options.
                manager.showSoftInput(focusedView, 0);
            }
        }
    }
}
