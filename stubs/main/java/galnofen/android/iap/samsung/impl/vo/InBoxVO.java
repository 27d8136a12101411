/*
 * Stand-in for Samsung In-App Purchase (a value object of its IAP helper): billing that cannot be
 * had here. See SamsungIAPHelper.
 */
package galnofen.android.iap.samsung.impl.vo;

/** A purchase in the user's inbox: the item's fields with {mPaymentId, mPurchaseDate}. */
public class InBoxVO extends ItemVO {
    public InBoxVO(String json) {
        super(json);
    }

    public String getPaymentId() {
        return json.optString("mPaymentId");
    }

    public String getPurchaseDate() {
        return json.optString("mPurchaseDate");
    }
}
