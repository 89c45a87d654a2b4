/*
 * Holds the broadcast action for purchase changes: prefix
 * example.publisher.app.config.PurchaseBroadcasts plus .purchaseChanged.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseBroadcasts {
    public static final PurchaseBroadcasts instance = new PurchaseBroadcasts();

    public static final String actionPrefix = Intrinsics.stringPlus("example.publisher.", instance.getClass().getName());
    public static final String purchaseChangedAction = Intrinsics.stringPlus(actionPrefix, ".purchaseChanged");
}
