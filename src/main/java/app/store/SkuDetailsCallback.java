package app.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function2;

/**
 * Sku details callback
 */
public final class SkuDetailsCallback implements BillingProcessor.ISkuDetailsResponseListener {
    public final Function2<Set<Product>, Error, Unit> callback;

    // sku details received
    @Override
    public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
        // A null list reports an empty set with no error, not a failure.
        if (skuDetailsList == null) {
            callback.invoke(SetsKt.emptySet(), null);
        } else {
            Collection<Product> products = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(skuDetailsList, 10));
            for (SkuDetails skuDetails : skuDetailsList) {
                Double priceValue = skuDetails.priceValue;
                // A missing price becomes 0.0.
                double price = priceValue == null ? 0.0 : priceValue.doubleValue();
                products.add(new Product(skuDetails.productId, price, skuDetails.priceText));
            }
            callback.invoke(CollectionsKt.toSet(products), null);
        }

        // bp.release() runs after callback on both the success path and the null-list path.
        ProManager.bp.release();
    }

    // sku details request failed
    @Override
    public void onSkuDetailsError(String error) {
        // The failure message is wrapped in an Error, and bp.release() still follows.
        callback.invoke(SetsKt.emptySet(), new Error(error));

        ProManager.bp.release();
    }

    public SkuDetailsCallback(Function2<? super Set<Product>, ? super Error, Unit> callback) {
        this.callback = (Function2<Set<Product>, Error, Unit>) (Function2) callback;
    }

}
