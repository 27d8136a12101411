/*
 * Reads the fields of one catalogue product from its JSON object on each call; nothing is cached
 * or checked up front.
 */
package galnofen.android.virtualstore;

import org.json.JSONObject;

/** A product of the catalogue: {productId, name, description, type, image, cargo}. */
public class Product {
    private final JSONObject json;

    public Product(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        // Unlike the other getters, a missing id gives an empty string instead of null.
        return json.optString("productId");
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getDescription() {
        return json.optString("description", null);
    }

    public ProductType getType() {
        // A missing type means Consumable; a type that is not an exact enum name makes valueOf
        // throw IllegalArgumentException.
        return ProductType.valueOf(json.optString("type", ProductType.Consumable.name()));
    }

    public String getImage() {
        return json.optString("image", null);
    }

    public JSONObject getCargo() {
        return json.optJSONObject("cargo");
    }
}
