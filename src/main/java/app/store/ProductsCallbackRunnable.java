package app.store;

import java.util.Set;

/**
 * Hands products and error to callback when run. If no callback was given, nothing happens.
 */
public final class ProductsCallbackRunnable implements Runnable {
    public final i.n.b.p callback;
    public final Set products;
    public final Error error;

    @Override
    public final void run() {
        if (callback != null) {
            callback.f(products, error);
        }
    }

    public ProductsCallbackRunnable(i.n.b.p callback, Set products, Error error) {
        this.callback = callback;
        this.products = products;
        this.error = error;
    }
}
