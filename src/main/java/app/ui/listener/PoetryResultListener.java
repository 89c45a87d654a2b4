/*
 * Activity-result callback that turns on the poetry fragment's definitions when the returned
 * activity reports success and asks for them.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.quarivo.hafez.view.fragment.PoetryFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PoetryResultListener implements ActivityResultCallback<ActivityResult> {
    public final PoetryFragment fragment;
    @Override
    public final void onActivityResult(ActivityResult it) {
        Intent intent;
        ActivityResult activityResult = it;
        // All three must hold: an OK result, a data intent whose ShowDef extra is true (a missing
        // intent or extra counts as false), and definitions not already shown, so this callback
        // never turns them off.
        if (activityResult.getResultCode() == Activity.RESULT_OK && Intrinsics.areEqual((intent = activityResult.getData()) == null ? null : Boolean.valueOf(intent.getBooleanExtra("ShowDef", false)), Boolean.TRUE) && !this.fragment.showDefinitions) {
            this.fragment.toggleDefinition(true);
        }
    }

    public PoetryResultListener(PoetryFragment fragment) {
        this.fragment = fragment;
    }
}
