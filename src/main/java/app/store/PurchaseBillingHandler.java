/*
 * BillingProcessor calls these four methods. Each outcome reaches the completion either as a
 * Product or as a null product with an optional Error. The finishing callbacks then release
 * whatever processor ProManager.bp holds at that moment.
 */
package app.store;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * Billing events of a purchase: once the store is ready it starts buying the product, and hands
 * the bought product or the first error to the completion.
 */
public final class PurchaseBillingHandler implements BillingProcessor.IBillingHandler {
    public final Function2<? super Product, ? super Error, Unit> completion;
    public final String sku;
    public final Ref.BooleanRef sendError;
    public final Activity activity;

    public PurchaseBillingHandler(Function2<? super Product, ? super Error, Unit> completion, String sku,
                                  Ref.BooleanRef sendError, Activity activity) {
        this.completion = completion;
        this.sku = sku;
        this.sendError = sendError;
        this.activity = activity;
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // The purchase details are not read; only productId is carried, with a zero price and no
        // text.
        completion.invoke(new Product(productId, 0.0, ""), null);
        ProManager.bp.release();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Reports the requested sku, so the completion receives it as bought.
        completion.invoke(new Product(sku, 0.0, ""), null);
        ProManager.bp.release();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The shared flag lets only the first error through; later errors neither report nor
        // release.
        if (sendError.element) return;
        sendError.element = true;

        if (error == null) {
            completion.invoke(null, null);
        } else {
            completion.invoke(null, new Error(error.getMessage(), error));
        }
        ProManager.bp.release();
    }

    @Override
    public void onBillingInitialized() {
        // A false result from purchase is reported as a bare Error with no message.
        if (!ProManager.bp.purchase(activity, sku)) {
            completion.invoke(null, new Error());
        }
    }
}
