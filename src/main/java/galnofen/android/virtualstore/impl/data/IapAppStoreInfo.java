/*
 * Holds a store's details for one sku, read from a private copy of the JSON it was given.
 */
package galnofen.android.virtualstore.impl.data;

import org.json.JSONException;
import org.json.JSONObject;

/** A store's info of one sku: {localCurrency, localPrice, productTitle}. */
public class IapAppStoreInfo {
    private final JSONObject json;

    public IapAppStoreInfo(JSONObject json) throws JSONException {
        // Serializing and re-parsing the JSON makes a deep copy, so later changes to the caller's
        // object do not reach this one.
        this.json = new JSONObject(json.toString());
    }

    public String getLocalCurrency() {
        return json.optString("localCurrency", null);
    }

    public String getLocalPrice() {
        return json.optString("localPrice", null);
    }

    public String getProductTitle() {
        return json.optString("productTitle", null);
    }

    public JSONObject toJson() {
        return json;
    }
}
