/*
 * On click it puts the purchase dialog into its busy state and starts a restore;
 * RestoreResultHandler receives the outcome for this dialog fragment.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.store.ProManager;
import app.text.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * Restores earlier purchases, showing the same busy state as a new purchase.
 */
public final class RestoreClickListener implements View.OnClickListener {
    public final PurchaseDialogFragment fragment;
    @Override
    public final void onClick(View it) {
        PurchaseDialogFragment dialogFragment = this.fragment;
        Button button = dialogFragment.getPurchaseButton();
        // requireContext throws when the fragment is detached, so this click assumes the dialog is
        // still attached.
        Context context = dialogFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // The label is hidden while the activity indicator is visible.
        button.setTextColor(StringUtils.resolveColor(context, android.R.color.transparent));
        dialogFragment.getActivityIndicatorView().setVisibility(View.VISIBLE);
        // Goes through the shared ProManager.instance, which replaces the static processor, so a
        // second click starts another request.
        ProManager.instance.restorePurchases(new RestoreResultHandler(dialogFragment));
    }

    public RestoreClickListener(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }
}
