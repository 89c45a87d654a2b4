/*
 * Sits between the billing handler and the screen. It records a bought product before the screen
 * hears of it, and it posts, so the screen's completion runs on the main looper whichever thread
 * called invoke.
 */
package app.store;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Completion of a purchase: remembers a bought product in the ProManager, then hands the outcome
 * to the screen's completion on the main thread.
 */
public final class PurchaseCompletion extends Lambda<Unit> implements Function2<Product, Error, Unit> {
    public final ProManager manager;
    public final Function2<? super Product, ? super Error, Unit> completion;

    public PurchaseCompletion(ProManager manager, Function2<? super Product, ? super Error, Unit> completion) {
        super(2);
        this.manager = manager;
        this.completion = completion;
    }

    @Override
    public Unit invoke(Product product, Error error) {
        // A null product, with or without an error, records nothing, but the outcome is still
        // posted.
        if (product != null) {
            manager.addPurchases(Collections.singletonList(product));
        }
        new Handler(Looper.getMainLooper()).post(new ProductCompletionRunnable(completion, product, error));
        return Unit.INSTANCE;
    }
}
