package app.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import app.text.util.StringUtils;

/**
 * Billing event listener
 */
public final class BillingEventListener implements BillingProcessor.IBillingHandler {
    public final Function2<Set<Product>, Error, Unit> callback;
    public final Ref.BooleanRef errorFlag;

    // billing initialized
    @Override
    public void onBillingInitialized() {
        // Each id from ProManager.bp.listOwnedProducts() becomes a Product priced 0.0 with an empty string,
        // and no price is fetched. Initialization and restore both call callback, so it may run
        // more than once.
        Iterable<String> ownedProducts = ProManager.bp.listOwnedProducts();
        Collection<Product> products = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ownedProducts, 10));
        for (String productId : ownedProducts) {
            products.add(new Product(productId, 0.0, ""));
        }
        callback.invoke(CollectionsKt.toSet(products), null);

        StringUtils.getLogger().d("onBillingInitialized " + ProManager.bp.listOwnedProducts());
        ProManager.bp.release();
    }

    // purchase history restored
    @Override
    public void onPurchaseHistoryRestored() {
        // Same reporting as initialization. The callback receives the owned ids again, priced 0.0.
        Iterable<String> ownedProducts = ProManager.bp.listOwnedProducts();
        Collection<Product> products = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ownedProducts, 10));
        for (String productId : ownedProducts) {
            products.add(new Product(productId, 0.0, ""));
        }
        callback.invoke(CollectionsKt.toSet(products), null);

        StringUtils.getLogger().d("onPurchaseHistoryRestored " + ProManager.bp.listOwnedProducts());
        ProManager.bp.release();
    }

    // product purchased
    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
    }

    // billing error, reported only once
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // errorFlag can be shared with other listeners. Only the first error reaches callback;
        // later errors return before logging and before bp.release().
        if (errorFlag.element)
            return;

        errorFlag.element = true;

        // A null error still produces an Error, with a null message.
        callback.invoke(SetsKt.emptySet(), new Error(error == null ? null : error.getMessage(), error));

        StringUtils.getLogger().d("onBillingError " + ProManager.bp.listOwnedProducts());
        ProManager.bp.release();
    }

    public BillingEventListener(Function2<? super Set<Product>, ? super Error, Unit> callback,
                                Ref.BooleanRef errorFlag) {
        this.callback = (Function2<Set<Product>, Error, Unit>) (Function2) callback;
        this.errorFlag = errorFlag;
    }

}
