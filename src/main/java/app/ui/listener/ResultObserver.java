package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quarivo.hafez.R;

import app.store.Product;

public final class ResultObserver extends i.n.c.i_2 implements i.n.b.p {
    public final PurchaseDialogFragment owner;

    public ResultObserver(PurchaseDialogFragment owner) {
        super(2);
        this.owner = owner;
    }

    @Override
    public Object f(Object product, Object error) {
        Product foo = (Product) product;
        Error bar = (Error) error;
        // Nothing is updated when j() returns null.
        if (!(this.owner.j() == null)) {
            // The indicator is hidden and the button text set back to white before either outcome
            // is shown.
            this.owner.getActivityIndicatorView().setVisibility(View.GONE);
            Button purchaseButton = this.owner.getPurchaseButton();
            Context requireContext = this.owner.g0();
            purchaseButton.setTextColor(e.p.e0.b.h(requireContext, R.color.white));
            // A product takes precedence over an error. When both are null, only the indicator and
            // button change.
            if (foo != null) {
                PurchaseDialogFragment.showRestored(this.owner);
            } else if (bar != null) {
                PurchaseDialogFragment purchaseDialogFragment = this.owner;
                String localizedMessage = bar.getLocalizedMessage();
                PurchaseDialogFragment.showError(purchaseDialogFragment, localizedMessage);
            }
        }
        return i.j_2.a;
    }
}
