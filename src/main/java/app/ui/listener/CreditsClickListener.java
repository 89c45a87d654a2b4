/*
 * Click listener that opens the credits activity from the cover fragment, unless a system setting
 * marks the device as a test-lab run.
 */
package app.ui.listener;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.quarivo.hafez.view.activity.CreditsActivity;
import com.quarivo.hafez.view.fragment.CoverFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CreditsClickListener implements View.OnClickListener {
    public final CoverFragment fragment;
    @Override
    public final void onClick(View it) {
        // The setting is null on ordinary devices, and the comparison below is null-safe, so a
        // missing value still opens the credits.
        String testLab = Settings.System.getString(fragment.requireActivity().getContentResolver(), "firebase.test.lab");
        // Skip when running in Firebase Test Lab
        if (!Intrinsics.areEqual("true", testLab)) {
            Intent intent = new Intent(fragment.requireActivity(), CreditsActivity.class);
            // Clear-top with single-top reuses a credits activity already in the task: activities
            // above it are closed, and it gets the intent through onNewIntent instead of a new
            // instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            fragment.startActivity(intent);
        }
    }

    public CreditsClickListener(CoverFragment fragment) {
        this.fragment = fragment;
    }
}
