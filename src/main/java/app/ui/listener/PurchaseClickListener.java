/*
 * Click listener that starts the pro purchase from the purchase dialog. It first replaces the
 * button's label with a progress indicator. It then builds a completion that reports to the pro
 * manager and to an observer of this dialog, and wraps it in a billing handler together with the
 * product id, a shared error flag and the activity. Finally it stores the new billing processor on
 * the pro manager and starts it. The purchase result arrives later through that handler, not from
 * this method.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.quarivo.hafez.App;

import app.store.ProManager;
import app.store.PurchaseBillingHandler;
import app.store.PurchaseCompletion;
import app.text.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PurchaseClickListener implements View.OnClickListener {
    public final PurchaseDialogFragment fragment;
    @Override
    public final void onClick(View it) {
        PurchaseDialogFragment dialogFragment = this.fragment;
        Button button = dialogFragment.getPurchaseButton();
        Context context = dialogFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // A transparent text colour hides the label but keeps the button's size, so the layout
        // does not shift when the indicator appears.
        button.setTextColor(StringUtils.resolveColor(context, android.R.color.transparent));
        dialogFragment.getActivityIndicatorView().setVisibility(View.VISIBLE);
        // The pro manager is a single shared instance, so the completion and the stored processor
        // both belong to it.
        ProManager proManager = ProManager.instance;
        FragmentActivity fragmentActivity = dialogFragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(fragmentActivity, "requireActivity()");
        String sku = "com.example.hafez.iap.pro";
        final PurchaseCompletion purchaseCompletion = new PurchaseCompletion(proManager, new ResultObserver(dialogFragment));
        // These checks throw if a value is null; the activity was already checked above, and the
        // other two values were just created.
        Intrinsics.checkNotNullParameter(fragmentActivity, "activity");
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(purchaseCompletion, "completion");
        // The flag starts false, and the handler receives this object itself, so one flag is
        // shared by all of the handler's callbacks for this click.
        final Ref.BooleanRef sendError = new Ref.BooleanRef();
        // The processor is built on the application context, while the activity is handed only to
        // the handler.
        BillingProcessor billingProcessor = BillingProcessor.newBillingProcessor(App.getAppContext(), ProManager.licenseKey, new PurchaseBillingHandler(purchaseCompletion, sku, sendError, fragmentActivity));
        Intrinsics.checkNotNullExpressionValue(billingProcessor, "activity: Activity, sku: String, completion: (Product?, Error?) -> Unit) {\n\n        var sendError = false\n        bp = BillingProcessor.newBillingProcessor(App.appContext, PurchaseStore.licenseKey, object :\n            BillingProcessor.IBillingHandler {\n            override fun onProductPurchased(productId: String, details: PurchaseInfo?) {\n                completion(Product(productId, 0.0, \"\"), null)\n                bp.release()\n            }\n\n            override fun onPurchaseHistoryRestored() {\n                completion(Product(sku, 0.0, \"\"), null)\n                bp.release()\n            }\n\n            override fun onBillingError(errorCode: Int, error: Throwable?) {\n                if (sendError) return\n                sendError = true\n\n                if (error == null) {\n                    completion(null, null)\n                } else {\n                    completion(null, Error(error.message, error))\n                }\n                bp.release()\n            }\n\n            override fun onBillingInitialized() {\n                if (!bp.purchase(activity, sku)) {\n                    completion(null, Error())\n                }\n            }\n        })");
        // Each click replaces ProManager.bp with the new processor before initialize() starts
        // connecting.
        ProManager.bp = billingProcessor;
        billingProcessor.initialize();
    }

    public PurchaseClickListener(PurchaseDialogFragment fragment) {
        this.fragment = fragment;
    }
}
