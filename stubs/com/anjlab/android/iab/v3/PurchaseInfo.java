/*
 * Stand-in for com.anjlab.android.iab.v3.PurchaseInfo of the anjlab in-app billing library 2.x (not served by any
 * registry): only the type named by IBillingHandler.onProductPurchased; the app reads none of its members, and the
 * stand-in store (see BillingProcessor) never hands one out.
 */
package com.anjlab.android.iab.v3;

/**
 * Empty here; the library's class holds the purchase's response data and signature.
 */
public class PurchaseInfo {
}
