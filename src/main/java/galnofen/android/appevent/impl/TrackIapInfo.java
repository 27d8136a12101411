/*
 * Wraps a purchase transaction with the store's local price, currency and title for tracking
 * plugins, falling back to the package's price when the store gave none.
 */
package galnofen.android.appevent.impl;

import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapTransaction;

/** A purchase as the tracking plugins are told of it. */
public class TrackIapInfo {
    private final IapTransaction transaction;
    private final String price;
    private final String currency;
    private final String title;

    /** The store's price, currency and title where it gave them, else the package's price. */
    public TrackIapInfo(IapTransaction transaction, IapAppStoreInfo storeInfo, String packagePrice) {
        this.transaction = transaction;
        // Without store info, currency and title stay null while price falls back to packagePrice,
        // so a price can come with no currency.
        this.price = storeInfo != null && storeInfo.getLocalPrice() != null ? storeInfo.getLocalPrice() : packagePrice;
        this.currency = storeInfo != null ? storeInfo.getLocalCurrency() : null;
        this.title = storeInfo != null ? storeInfo.getProductTitle() : null;
    }

    public String getTransactionId() {
        return transaction.getTransactionId();
    }

    public String getAppStoreSku() {
        return transaction.getAppStoreSku();
    }

    public double getPrice() {
        try {
            // Commas are stripped first, so "1,299.00" gives 1299.0; a null or unparseable price
            // such as "$0.99" gives 0.
            return Double.parseDouble(price.replace(",", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int getQuantity() {
        // Each tracked purchase counts as one unit.
        return 1;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAppStoreProductTitle() {
        return title;
    }
}
