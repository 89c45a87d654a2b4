package app.store;

/**
 * Unlike ProductsCallbackRunnable, there is no null check here: completion must be non-null, or
 * run throws.
 */
public final class ProductCompletionRunnable implements Runnable {
    public final i.n.b.p completion;
    public final Product product;
    public final Error error;

    @Override
    public final void run() {
        completion.f(product, error);
    }

    public ProductCompletionRunnable(i.n.b.p completion, Product product, Error error) {
        this.completion = completion;
        this.product = product;
        this.error = error;
    }
}
