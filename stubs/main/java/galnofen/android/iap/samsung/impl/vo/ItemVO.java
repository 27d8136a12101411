/*
 * Stand-in for Samsung In-App Purchase (a value object of its IAP helper): billing that cannot be
 * had here. See SamsungIAPHelper.
 */
package galnofen.android.iap.samsung.impl.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** An item of the store's item group: {mItemId, mItemName, mItemPrice, mCurrencyUnit, mItemDesc, mType}. */
public class ItemVO {
    protected final JSONObject json;

    public ItemVO(String json) {
        try {
            this.json = new JSONObject(json != null ? json : "{}");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getItemName() {
        return json.optString("mItemName");
    }

    public double getItemPrice() {
        return json.optDouble("mItemPrice", 0);
    }

    public String getItemPriceString() {
        return json.optString("mItemPriceString");
    }

    public String getCurrencyUnit() {
        return json.optString("mCurrencyUnit");
    }

    public String getItemDesc() {
        return json.optString("mItemDesc");
    }

    public String getItemImageUrl() {
        return json.optString("mItemImageUrl");
    }

    public String getItemDownloadUrl() {
        return json.optString("mItemDownloadUrl");
    }

    public String getReserved1() {
        return json.optString("mReserved1");
    }

    public String getReserved2() {
        return json.optString("mReserved2");
    }

    /** "00" consumable, "01" non-consumable, "02" subscription. */
    public String getType() {
        return json.optString("mType");
    }
}
