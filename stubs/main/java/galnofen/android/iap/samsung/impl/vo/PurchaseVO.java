/*
 * Stand-in for Samsung In-App Purchase (a value object of its IAP helper): billing that cannot be
 * had here. See SamsungIAPHelper.
 */
package galnofen.android.iap.samsung.impl.vo;

/** The result of a payment: the inbox fields with {mPurchaseId, mVerifyUrl}. */
public class PurchaseVO extends InBoxVO {
    public PurchaseVO(String json) {
        super(json);
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getVerifyUrl() {
        return json.optString("mVerifyUrl");
    }
}
