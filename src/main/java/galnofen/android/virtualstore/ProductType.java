/*
 * The kinds of product; a product with no type is a Consumable.
 */
package galnofen.android.virtualstore;

public enum ProductType {
    Consumable, NonConsumable, Subscription
}
