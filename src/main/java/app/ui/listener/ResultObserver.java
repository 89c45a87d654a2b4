/*
 * Kotlin two-argument function that takes a purchase result, a product or an error, and updates
 * the purchase dialog: it hides the activity indicator, turns the button text white, then shows
 * the restored state for a product or the error's message otherwise.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quarivo.hafez.R;

import app.store.Product;
import app.text.util.StringUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ResultObserver extends Lambda implements Function2 {
    public final PurchaseDialogFragment owner;

    public ResultObserver(PurchaseDialogFragment owner) {
        // super(2) gives the Lambda its arity of two arguments.
        super(2);
        this.owner = owner;
    }

    @Override
    public Object invoke(Object product, Object error) {
        // Both casts are unchecked; a non-null argument of another type throws ClassCastException.
        Product purchasedProduct = (Product) product;
        Error purchaseError = (Error) error;
        // Nothing is updated when getContext() returns null.
        if (!(this.owner.getContext() == null)) {
            this.owner.getActivityIndicatorView().setVisibility(View.GONE);
            Button purchaseButton = this.owner.getPurchaseButton();
            Context requireContext = this.owner.requireContext();
            purchaseButton.setTextColor(StringUtils.resolveColor(requireContext, R.color.white));
            // A product takes priority over an error; when both are null only the indicator and
            // button color change.
            if (purchasedProduct != null) {
                PurchaseDialogFragment.showRestored(this.owner);
            } else if (purchaseError != null) {
                PurchaseDialogFragment purchaseDialogFragment = this.owner;
                String localizedMessage = purchaseError.getLocalizedMessage();
                PurchaseDialogFragment.showError(purchaseDialogFragment, localizedMessage);
            }
        }
        // Returns Unit as a Kotlin function with no result must.
        return Unit.INSTANCE;
    }
}
