/*
 * DialogFragment subclass whose onStart and onResume overrides only call the superclass methods.
 */
package app.ui.listener;

import androidx.fragment.app.DialogFragment;

public class VisibleFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
