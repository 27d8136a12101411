/*
 * Stand-in for the Amazon In-App Purchasing v1 SDK (billing): only the members that the project
 * calls. See PurchasingManager for how it answers.
 */
package com.amazon.inapp.purchasing;

public final class Item {
    public enum ItemType {
        CONSUMABLE, ENTITLED, SUBSCRIPTION
    }

    private final String sku;
    private final ItemType itemType;
    private final String price;
    private final String title;

    public Item(String sku, ItemType itemType, String price, String title) {
        this.sku = sku;
        this.itemType = itemType;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
