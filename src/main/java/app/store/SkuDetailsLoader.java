package app.store;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * Billing event listener that loads the details of a product
 */
public final class SkuDetailsLoader implements BillingProcessor.IBillingHandler {
    public final Ref.BooleanRef errorFlag;
    public final Function2<Set<Product>, Error, Unit> callback;
    public final List<String> productIds;

    // billing initialized: request the details of the product
    @Override
    public void onBillingInitialized() {
        BillingProcessor billingProcessor = ProManager.bp;
        String productId = CollectionsKt.first(productIds);
        SkuDetailsCallback skuDetailsCallback = new SkuDetailsCallback(callback);
        ArrayList productIdList = new ArrayList<>();
        productIdList.add(productId);
        billingProcessor.getPurchaseListingDetailsAsync(productIdList, skuDetailsCallback);
    }

    // purchase history restored
    @Override
    public void onPurchaseHistoryRestored() {
        // The result of listOwnedProducts() is discarded, and callback is not called.
        ProManager.bp.listOwnedProducts();
    }

    // product purchased
    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
    }

    // billing error, reported only once
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only the first error reports to callback and calls bp.release(). Later errors return at once.
        if (errorFlag.element)
            return;

        errorFlag.element = true;

        callback.invoke(SetsKt.emptySet(), new Error(error));

        ProManager.bp.release();
    }

    public SkuDetailsLoader(Ref.BooleanRef errorFlag,
                            Function2<? super Set<Product>, ? super Error, Unit> callback,
                            List<String> productIds) {
        this.errorFlag = errorFlag;
        this.callback = (Function2<Set<Product>, Error, Unit>) (Function2) callback;
        this.productIds = productIds;
    }

}
