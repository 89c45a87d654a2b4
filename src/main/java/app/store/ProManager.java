/*
 * addPurchases is the one place purchases are recorded: it writes a prefs flag per product,
 * extends the purchasedSkus list that isPro reads, and sends a local broadcast. A restore stores a
 * new BillingProcessor in the static bp and initializes it. The store's answer reaches
 * RestoreCompletion, which records the products and then posts the caller's completion to the main
 * looper. All state is static and shared by every caller.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.quarivo.hafez.App;

import java.util.List;
import java.util.Set;

import app.config.PurchaseBroadcasts;
import app.text.util.StringUtils;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * The pro purchase: which products were bought, and the store requests that buy or restore them.
 * A purchase is remembered in prefs under the Base64-encoded device-and-product key that App reads at start,
 * and in purchasedSkus; every new one is announced with PurchaseBroadcasts.purchaseChangedAction.
 */
public final class ProManager {
    public static final ProManager instance = new ProManager();

    /** The one product the app sells: it unlocks all definitions and searches. */
    static final String proSku = "com.example.hafez.iap.pro";

    /** The app's licence key of the store (base64 public key), handed to every BillingProcessor. */
    public static String licenseKey = "";

    /**
     * Opened when the class first loads, so App's context has to exist by then.
     */
    public static SharedPreferences prefs =
            App.getAppContext().getSharedPreferences("ProManager", Context.MODE_PRIVATE);

    /**
     * Starts as Kotlin's empty list and is replaced, never changed in place, by
     * CollectionsKt.plus, so a reader holding the old list keeps its snapshot.
     */
    public static List<String> purchasedSkus = CollectionsKt.emptyList();

    /** The processor of the latest store request; each request builds a new one. */
    public static BillingProcessor bp;

    public static boolean isPro() {
        // Reads only the in-memory list; the prefs flag counts only once something loads it back
        // into purchasedSkus.
        return purchasedSkus.contains(proSku);
    }

    /**
     * Asks the store for the products bought earlier, remembers them, then hands them to the
     * completion (which may be null) on the main thread.
     */
    public void restorePurchases(Function2<? super Set<Product>, ? super Error, Unit> completion) {
        // Each call replaces the static bp and gives the listener a fresh flag, so the state of an
        // earlier request does not carry over.
        bp = BillingProcessor.newBillingProcessor(App.getAppContext(), licenseKey,
                new BillingEventListener(new RestoreCompletion(this, completion), new Ref.BooleanRef()));
        bp.initialize();
    }

    /** Remembers the products as bought and tells the screens, if there are any. */
    void addPurchases(Iterable<Product> products) {
        boolean changed = false;
        Context context = App.getAppContext();
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // Without a secure id, the fixed fallback still gives a well-formed key, and every device
        // lacking an id shares it.
        if (androidId == null) {
            androidId = "uuid";
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Product product : products) {
            // The key is the Base64 of the device id, a hyphen and the product id. For id abc and
            // product p it encodes abc-p, and any code reading the key must build the identical
            // string.
            editor.putBoolean(StringUtils.encodeBase64(androidId + "-" + product.productId), true);
            if (!purchasedSkus.contains(product.productId)) {
                purchasedSkus = CollectionsKt.plus(purchasedSkus, product.productId);
            }
            // Set for every product, known or new, so any non-empty batch is broadcast. An empty
            // batch writes nothing and sends no broadcast.
            changed = true;
        }
        // apply updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
        if (changed) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(PurchaseBroadcasts.purchaseChangedAction));
        }
    }

    /** Completion of a restore: remembers what the store reports as owned, then hands it on. */
    static final class RestoreCompletion extends Lambda<Unit> implements Function2<Set<Product>, Error, Unit> {
        final ProManager manager;
        final Function2<? super Set<Product>, ? super Error, Unit> completion;

        RestoreCompletion(ProManager manager, Function2<? super Set<Product>, ? super Error, Unit> completion) {
            super(2);
            this.manager = manager;
            this.completion = completion;
        }

        @Override
        public Unit invoke(Set<Product> products, Error error) {
            // Recorded on the billing callback's thread before posting, so purchasedSkus already
            // holds the products when the completion runs.
            manager.addPurchases(products);
            new Handler(Looper.getMainLooper()).post(new ProductsCallbackRunnable(completion, products, error));
            return Unit.INSTANCE;
        }
    }
}
