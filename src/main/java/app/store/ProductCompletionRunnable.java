/*
 * Holds a completion function together with a product and an error, so the call can be handed off
 * as a Runnable and made later.
 */
package app.store;

import kotlin.jvm.functions.Function2;

public final class ProductCompletionRunnable implements Runnable {
    public final Function2 completion;
    public final Product product;
    public final Error error;

    @Override
    public final void run() {
        // Both captured values go to the completion as they are, even when either one is null.
        completion.invoke(product, error);
    }

    public ProductCompletionRunnable(Function2 completion, Product product, Error error) {
        this.completion = completion;
        this.product = product;
        this.error = error;
    }
}
