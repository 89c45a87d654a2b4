/*
 * Immutable: its three fields are final and set only by the constructor, and price and priceText
 * are whatever the creator passes in.
 */
package app.store;

/**
 * A product of the store: its id, its price and the price as the store writes it for display.
 */
public final class Product {
    public final String productId;
    public final double price;
    public final String priceText;

    public Product(String productId, double price, String priceText) {
        this.productId = productId;
        this.price = price;
        this.priceText = priceText;
    }
}
