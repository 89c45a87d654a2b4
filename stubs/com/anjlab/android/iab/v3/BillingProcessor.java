/*
 * Stand-in for com.anjlab.android.iab.v3.BillingProcessor of the anjlab in-app billing library 2.x, which no
 * package registry serves. It holds only the members the app calls, written from those calls.
 *
 * It stands for a store that sells nothing here: initializing succeeds, nothing is owned, a details request ends in
 * onSkuDetailsError and a purchase in onBillingError. Only a test's own call to setOwnedProductsForTesting may
 * mark a product owned. Like the library, it answers its handlers asynchronously on the main looper.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingProcessor {

    /** Error code the store reports when it has nothing to sell. */
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }

    private static final List<String> ownedProducts = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBillingHandler eventHandler;

    private BillingProcessor(IBillingHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Context and licenseKey are ignored here; the library uses the context to bind its billing
     * service and the key to verify purchase signatures.
     */
    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    public void initialize() {
        handler.post(() -> {
            if (eventHandler != null) {
                eventHandler.onBillingInitialized();
            }
        });
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts);
    }

    public boolean purchase(Activity activity, String productId) {
        handler.post(() -> {
            if (eventHandler != null) {
                eventHandler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                        new Throwable("The store has no product " + productId + " for sale"));
            }
        });
        return true;
    }

    public void getPurchaseListingDetailsAsync(ArrayList<String> productIdList, ISkuDetailsResponseListener listener) {
        handler.post(() -> listener.onSkuDetailsError("The store has no details for " + String.join(", ", productIdList)));
    }

    /**
     * Does nothing here, while the library unbinds its billing service connection.
     */
    public void release() {
    }

    /** For tests only: the products the store reports as owned from now on (none by default). */
    public static void setOwnedProductsForTesting(String... productIds) {
        ownedProducts.clear();
        ownedProducts.addAll(Arrays.asList(productIds));
    }
}
