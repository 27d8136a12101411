/*
 * Tracks one purchase: which store it was made at, the package id and the store's sku, and the
 * store's purchase response and info once those are set. It is serialized to JSON so that IapStore
 * can keep it under its transaction id.
 */
package galnofen.android.virtualstore.impl.data;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase of a package (the app sku) at a store (its sku there). */
public class IapTransaction {
    private final String transactionId;
    private final String store;
    private final String appSku;
    private final String appStoreSku;
    private String purchaseResponse;
    private IapAppStoreInfo iapAppStoreReceiptInfo;

    public IapTransaction(String store, String appSku, String appStoreSku) {
        // A new random id is made for each object, so two transactions for the same package still
        // get distinct keys in IapStore.
        this.transactionId = UUID.randomUUID().toString();
        this.store = store;
        this.appSku = appSku;
        this.appStoreSku = appStoreSku;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAppSku() {
        return appSku;
    }

    public String getAppStoreSku() {
        return appStoreSku;
    }

    public String getPurchaseResponse() {
        return purchaseResponse;
    }

    public void setPurchaseResponse(String purchaseResponse) {
        this.purchaseResponse = purchaseResponse;
    }

    public IapAppStoreInfo getIapAppStoreReceiptInfo() {
        return iapAppStoreReceiptInfo;
    }

    public void setIapAppStoreReceiptInfo(IapAppStoreInfo info) {
        this.iapAppStoreReceiptInfo = info;
    }

    public JSONObject toJson() throws JSONException {
        // putOpt leaves out null values, so the purchase response and the store info are only
        // present once they have been set; the store info is embedded as its JSON object.
        return new JSONObject().put("transactionId", transactionId).put("store", store).put("appSku", appSku).put("appStoreSku", appStoreSku)
                .putOpt("purchaseResponse", purchaseResponse)
                .putOpt("appStoreInfo", iapAppStoreReceiptInfo != null ? iapAppStoreReceiptInfo.toJson() : null);
    }
}
