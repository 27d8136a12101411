/*
 * Reads a catalogue package from the JSON it wraps, filling in defaults for missing fields. The
 * app store's info is not part of that JSON: it is attached later through its setter. The sku
 * lookup reads appStoreSkus keyed by store name, which is the mapping that the store plugins rely
 * on.
 */
package galnofen.android.virtualstore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A package of the catalogue: {packageId, name, description, price, image, cargo, duration,
 * section, flags, visible, order, bundles: [{product, quantity}], appStoreSkus: {store: sku}}, with
 * the app store's info where the store gave it.
 */
public class ProductPackage {
    private final JSONObject json;
    /**
     * Stays null until someone sets it, as it happens when the store has given no info for this
     * package's sku.
     */
    private AppStoreInfo appStoreInfo;

    public ProductPackage(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the wrapped object itself, not a copy, so any change to it changes this package.
     */
    public JSONObject toJson() {
        return json;
    }

    public String getPackageId() {
        // A missing id gives "", not null.
        return json.optString("packageId");
    }

    public ArrayList<ProductPackageBundle> getProductPackageBundles() {
        ArrayList<ProductPackageBundle> bundles = new ArrayList<ProductPackageBundle>();
        JSONArray array = json.optJSONArray("bundles");
        // A missing bundles array gives an empty list; a new list is built on each call.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject bundle = array.optJSONObject(i);
            // A bundle without a quantity counts as 1, so [{product: {...}}] gives one bundle with
            // quantity 1.
            bundles.add(new ProductPackageBundle(new Product(bundle.optJSONObject("product")), bundle.optInt("quantity", 1)));
        }
        return bundles;
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getDescription() {
        return json.optString("description", null);
    }

    public String getPrice() {
        return json.optString("price", null);
    }

    public String getImage() {
        return json.optString("image", null);
    }

    public JSONObject getCargo() {
        return json.optJSONObject("cargo");
    }

    public long getDuration() {
        // Defaults to 0 when the field is missing.
        return json.optLong("duration");
    }

    public String getSection() {
        return json.optString("section", null);
    }

    public JSONObject getFlags() {
        return json.optJSONObject("flags");
    }

    public boolean isVisible() {
        // Packages are visible unless they are marked "visible": false.
        return json.optBoolean("visible", true);
    }

    public int getOrder() {
        // Defaults to 0 when the field is missing.
        return json.optInt("order");
    }

    /** The package's sku at the given store, or null. */
    public String getAppStoreSku(String store) {
        JSONObject skus = json.optJSONObject("appStoreSkus");
        // Null both when the package has no appStoreSkus and when the given store has no entry in
        // it.
        return skus != null ? skus.optString(store, null) : null;
    }

    public AppStoreInfo getAppStoreInfo() {
        return appStoreInfo;
    }

    public void setAppStoreInfo(AppStoreInfo appStoreInfo) {
        this.appStoreInfo = appStoreInfo;
    }
}
