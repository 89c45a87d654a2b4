/*
 * Either branch hides the activity indicator, so the dialog leaves its busy state once details
 * arrive, as long as the fragment still has a context. The purchase button ends with one of three
 * labels: the store's priceText, the free string for a price of exactly zero, or the fixed label
 * on failure.
 */
package app.ui.listener;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import app.store.Product;
import app.text.util.StringUtils;

import com.quarivo.hafez.R;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Completion for loading product details: shows the first product's price on the purchase button,
 * or reports the error and resets the button.
 */
public final class ProductDetailsHandler extends Lambda<Unit> implements Function2<Set<? extends Product>, Error, Unit> {
    public final PurchaseDialogFragment owner;

    public ProductDetailsHandler(PurchaseDialogFragment owner) {
        super(2);
        this.owner = owner;
    }

    @Override
    public Unit invoke(Set<? extends Product> result, Error error) {
        // When owner.getContext() returns null, nothing is touched and only Unit is returned.
        if (this.owner.getContext() != null) {
            // Declared as Object because the raw List and Iterator return Object; the cast to
            // Product comes after.
            Object first;
            // Only the first product is used; a List is read by index, any other set through its
            // iterator, and an empty result gives null.
            if (result instanceof List) {
                // For a List, get(0) reads the same element that iteration would see first.
                List list = (List) result;
                if (!list.isEmpty()) {
                    first = list.get(0);
                } else {
                    first = null;
                }
            } else {
                Iterator iterator = result.iterator();
                if (iterator.hasNext()) {
                    first = iterator.next();
                } else {
                    first = null;
                }
            }
            // The cast holds because the result is declared as a set of Product.
            Product product = (Product) first;
            if (product != null) {
                // Show the product's price, or the free label when it costs nothing
                String label = product.priceText;
                this.owner.getActivityIndicatorView().setVisibility(View.GONE);
                Button button;
                // Exact comparison, so only a price of exactly 0.0 shows the free label.
                if (product.price == 0.0) {
                    // For example, a price of 0.0 swaps in the free string, while a price of 1.99
                    // keeps the store's priceText.
                    button = this.owner.getPurchaseButton();
                    label = StringUtils.getAppString(R.string.PurchaseView_Button_Buy_Free);
                } else {
                    button = this.owner.getPurchaseButton();
                }
                button.setText(label);
            } else {
                // A null result with a null error shows no message at all.
                if (error != null) {
                    Dialog dialog = this.owner.getDialog();
                    // A dialog that exists but is not showing gets the error 500 ms later through
                    // ErrorMessageRunnable; otherwise it is shown at once.
                    if (dialog != null && !dialog.isShowing()) {
                        // The delayed runnable is posted to the main looper, so it touches the
                        // dialog on the UI thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new ErrorMessageRunnable(this.owner, error), 500L);
                    } else {
                        // Prefers the cause's message, then the error's own, and falls back to an
                        // empty string.
                        String message = null;
                        // For example, if PurchaseBillingHandler wrapped an exception whose
                        // message is timeout, the cause yields timeout ahead of the wrapper's own
                        // message.
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            message = cause.getLocalizedMessage();
                        }
                        if (message == null) {
                            message = error.getLocalizedMessage();
                        }
                        PurchaseDialogFragment.showError(this.owner, message == null ? "" : message);
                    }
                }
                this.owner.getActivityIndicatorView().setVisibility(View.GONE);
                // The button gets its fixed label back even when no error was passed.
                this.owner.getPurchaseButton().setText("\u062e\u0631\u06cc\u062f");
            }
        }
        return Unit.INSTANCE;
    }
}
