package app.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Sku details callback
 */
public final class SkuDetailsCallback implements f.b.a.a.a.h_2.k {
    public final i.n.b.p<Set<Product>, Error, i.j_2> callback;

    // sku details received
    @Override
    public void a(List<f.b.a.a.a.q> skuDetailsList) {
        // A null list reports i.k.j_2.e with no error, not a failure.
        if (skuDetailsList == null) {
            callback.f(i.k.j_2.e, null);
        } else {
            Collection<Product> products = new ArrayList<>(f.f.a.a.g(skuDetailsList, 10));
            for (f.b.a.a.a.q skuDetails : skuDetailsList) {
                Double priceValue = skuDetails.j;
                // A missing price becomes 0.0.
                double price = priceValue == null ? 0.0 : priceValue.doubleValue();
                products.add(new Product(skuDetails.e, price, skuDetails.s));
            }
            callback.f(i.k.e_2.B(products), null);
        }

        // bp.q() runs after callback on both the success path and the null-list path.
        BillingManager.bp.q();
    }

    // sku details request failed
    @Override
    public void b(String error) {
        // The failure message is wrapped in an Error, and bp.q() still follows.
        callback.f(i.k.j_2.e, new Error(error));

        BillingManager.bp.q();
    }

    public SkuDetailsCallback(i.n.b.p<? super Set<Product>, ? super Error, i.j_2> callback) {
        this.callback = (i.n.b.p<Set<Product>, Error, i.j_2>) (i.n.b.p) callback;
    }

}
