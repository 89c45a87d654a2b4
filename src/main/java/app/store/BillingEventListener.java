package app.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import app.util.StringUtils;

/**
 * Billing event listener
 */
public final class BillingEventListener implements f.b.a.a.a.h_2.i_2 {
    public final i.n.b.p<Set<Product>, Error, i.j_2> callback;
    public final i.n.c.q errorFlag;

    // billing initialized
    @Override
    public void a() {
        // Each id from BillingManager.bp.m() becomes a Product priced 0.0 with an empty string,
        // and no price is fetched. Initialization and restore both call callback, so it may run
        // more than once.
        Iterable<String> ownedProducts = BillingManager.bp.m();
        Collection<Product> products = new ArrayList<>(f.f.a.a.g(ownedProducts, 10));
        for (String productId : ownedProducts) {
            products.add(new Product(productId, 0.0, ""));
        }
        callback.f(i.k.e_2.B(products), null);

        StringUtils.logger().a("onBillingInitialized " + BillingManager.bp.m());
        BillingManager.bp.q();
    }

    // purchase history restored
    @Override
    public void b() {
        // Same reporting as initialization. The callback receives the owned ids again, priced 0.0.
        Iterable<String> ownedProducts = BillingManager.bp.m();
        Collection<Product> products = new ArrayList<>(f.f.a.a.g(ownedProducts, 10));
        for (String productId : ownedProducts) {
            products.add(new Product(productId, 0.0, ""));
        }
        callback.f(i.k.e_2.B(products), null);

        StringUtils.logger().a("onPurchaseHistoryRestored " + BillingManager.bp.m());
        BillingManager.bp.q();
    }

    // product purchased
    @Override
    public void c(String productId, f.b.a.a.a.o details) {
    }

    // billing error, reported only once
    @Override
    public void d(int errorCode, Throwable error) {
        // errorFlag can be shared with other listeners. Only the first error reaches callback;
        // later errors return before logging and before bp.q().
        if (errorFlag.e)
            return;

        errorFlag.e = true;

        // A null error still produces an Error, with a null message.
        callback.f(i.k.j_2.e, new Error(error == null ? null : error.getMessage(), error));

        StringUtils.logger().a("onBillingError " + BillingManager.bp.m());
        BillingManager.bp.q();
    }

    public BillingEventListener(i.n.b.p<? super Set<Product>, ? super Error, i.j_2> callback,
                                i.n.c.q errorFlag) {
        this.callback = (i.n.b.p<Set<Product>, Error, i.j_2>) (i.n.b.p) callback;
        this.errorFlag = errorFlag;
    }

}
