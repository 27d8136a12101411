/*
 * Pairs one product with how many of it a package gives.
 */
package galnofen.android.virtualstore;

/** A quantity of one product in a package. */
public class ProductPackageBundle {
    private final Product product;
    private final int quantity;

    public ProductPackageBundle(Product product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }
}
