package galnofen.android.virtualstore.impl.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** A subscription check handed to the store plugin, gathering the subscriptions that the store has. */
public class IapSubscriptionCheck {
    /**
     * Same fields as a restore sku; only this type goes into a check's list.
     */
    public static class Sku extends IapRestore.Sku {
        public Sku(String appSku, String appStoreSku, JSONObject purchaseResponse) {
            super(appSku, appStoreSku, purchaseResponse);
        }
    }

    /**
     * Copy-on-write so skus may be added while others read; getSkus() returns this live list.
     */
    private final List<Sku> skus = new CopyOnWriteArrayList<Sku>();

    public void addSku(Sku sku) {
        skus.add(sku);
    }

    public List<Sku> getSkus() {
        return skus;
    }
}
