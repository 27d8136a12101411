/*
 * Reads a message's text and its embedded package. Each call builds a new ProductPackage over the
 * message JSON, so the id and the bundles are always read as the JSON is at that moment.
 */
package galnofen.android.virtualstore;

import java.util.ArrayList;

import galnofen.android.TextSupport;
import galnofen.android.message.Message;

import org.json.JSONObject;

/** A message that gives the game a package: {text, package: {packageId, bundles, ...}}. */
public class ProductMessage extends Message implements TextSupport {
    public ProductMessage(JSONObject json) {
        super(json);
    }

    private ProductPackage getPackage() {
        JSONObject pkg = json.optJSONObject("package");
        // A message without a package reads as an empty package, whose id is "" and whose list of
        // bundles is empty.
        return new ProductPackage(pkg != null ? pkg : new JSONObject());
    }

    public String getPackageId() {
        return getPackage().getPackageId();
    }

    public ArrayList<ProductPackageBundle> getProductPackageBundles() {
        return getPackage().getProductPackageBundles();
    }

    @Override
    public String getText(String fallback) {
        return json.optString("text", fallback);
    }
}
