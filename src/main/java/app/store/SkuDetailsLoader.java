package app.store;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Billing event listener that loads the details of a product
 */
public final class SkuDetailsLoader implements f.b.a.a.a.h_2.i_2 {
    public final i.n.c.q restoredFlag;
    public final i.n.b.p<Set<Product>, Error, i.j_2> callback;
    public final List<String> productIds;

    // billing initialized: request the details of the product
    @Override
    public void a() {
        f.b.a.a.a.h_2 billingProcessor = BillingManager.bp;
        String productId = i.k.e_2.d(productIds);
        SkuDetailsCallback skuDetailsCallback = new SkuDetailsCallback(callback);
        ArrayList productIdList = new ArrayList<>();
        productIdList.add(productId);
        f.b.a.a.a.d_2 responseHandler = new f.b.a.a.a.d_2(billingProcessor, skuDetailsCallback);
        f.a.a.a.c billingClient = billingProcessor.c;
        String localizedMessage;
        // A request is sent only when billingClient exists and billingClient.a() is true.
        // Otherwise the fixed message goes to billingProcessor.s.
        if (billingClient != null && billingClient.a() && productIdList.size() > 0) {
            try {
                ArrayList skuList = new ArrayList<>(productIdList);
                f.a.a.a.j_2 params = new f.a.a.a.j_2();
                params.a = "inapp";
                params.b = skuList;
                ArrayList resultList = new ArrayList<>();
                billingProcessor.c.b(params, new f.b.a.a.a.e_2(billingProcessor, resultList, responseHandler, productIdList));
                // On success, this return skips billingProcessor.s. Results then reach
                // skuDetailsCallback through responseHandler.
                return;
            } catch (Exception exception) {
                Log.e("iabv3", "Failed to call getSkuDetails", exception);
                // On exception, billingProcessor.r runs first, then the exception's localized
                // message goes through the same failure path via billingProcessor.s.
                billingProcessor.r(112, exception);
                localizedMessage = exception.getLocalizedMessage();
            }
        } else {
            localizedMessage = "Failed to call getSkuDetails. Service may not be connected";
        }
        billingProcessor.s(localizedMessage, responseHandler);
    }

    // purchase history restored
    @Override
    public void b() {
        // The result of m() is discarded, and callback is not called.
        BillingManager.bp.m();
    }

    // product purchased
    @Override
    public void c(String productId, f.b.a.a.a.o details) {
    }

    // billing error, reported only once
    @Override
    public void d(int errorCode, Throwable error) {
        // Only the first error reports to callback and calls bp.q(). Later errors return at once.
        if (restoredFlag.e)
            return;

        restoredFlag.e = true;

        callback.f(i.k.j_2.e, new Error(error));

        BillingManager.bp.q();
    }

    public SkuDetailsLoader(i.n.c.q restoredFlag,
                            i.n.b.p<? super Set<Product>, ? super Error, i.j_2> callback,
                            List<String> productIds) {
        this.restoredFlag = restoredFlag;
        this.callback = (i.n.b.p<Set<Product>, Error, i.j_2>) (i.n.b.p) callback;
        this.productIds = productIds;
    }

}
