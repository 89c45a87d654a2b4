/*
 * Holds a products callback with its set and error, so the call can be handed off as a Runnable
 * and made later.
 */
package app.store;

import java.util.Set;

import kotlin.jvm.functions.Function2;

public final class ProductsCallbackRunnable implements Runnable {
    public final Function2 callback;
    public final Set products;
    public final Error error;

    @Override
    public final void run() {
        // A null callback makes run do nothing; ProductCompletionRunnable has no such check.
        if (callback != null) {
            callback.invoke(products, error);
        }
    }

    public ProductsCallbackRunnable(Function2 callback, Set products, Error error) {
        this.callback = callback;
        this.products = products;
        this.error = error;
    }
}
