/*
 * Two-argument Kotlin function given the restored purchases and an error, which updates its
 * PurchaseDialogFragment: it hides the spinner, makes the purchase button text white, then shows
 * either the done state or a Nothing to Restore alert. The error argument is never read; the
 * outcome rests on the purchase set and ProManager.isPro.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.store.Product;
import app.store.ProManager;
import app.text.util.StringUtils;

import com.quarivo.hafez.R;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class RestoreResultHandler extends Lambda<Unit> implements Function2<Set<? extends Product>, Error, Unit> {
    public final PurchaseDialogFragment owner;

    public RestoreResultHandler(PurchaseDialogFragment owner) {
        super(2);
        this.owner = owner;
    }

    @Override
    public Unit invoke(Set<? extends Product> purchases, Error error) {
        // When owner.getContext() returns null, nothing is touched.
        if (this.owner.getContext() != null) {
            this.owner.getActivityIndicatorView().setVisibility(View.GONE);
            Button button = this.owner.getPurchaseButton();
            Context context = this.owner.requireContext();
            button.setTextColor(StringUtils.resolveColor(context, R.color.white));
            // Only a restored pro purchase counts as success
            if (!purchases.isEmpty() && ProManager.isPro()) {
                PurchaseDialogFragment.showRestored(this.owner);
            } else {
                PurchaseDialogFragment.showError(this.owner, "Nothing to Restore");
            }
        }
        return Unit.INSTANCE;
    }
}
