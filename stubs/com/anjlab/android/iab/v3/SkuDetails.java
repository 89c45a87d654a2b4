/*
 * Stand-in for com.anjlab.android.iab.v3.SkuDetails of the anjlab in-app billing library 2.x (not served by any
 * registry): the fields the app reads. The stand-in store (see BillingProcessor) never hands one out.
 */
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final Double priceValue;
    public final String priceText;

    /**
     * The library's constructor instead parses the store's JSON response.
     */
    public SkuDetails(String productId, Double priceValue, String priceText) {
        this.productId = productId;
        this.priceValue = priceValue;
        this.priceText = priceText;
    }
}
