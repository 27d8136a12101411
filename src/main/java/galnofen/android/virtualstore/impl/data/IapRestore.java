/*
 * Collects the restore results for one restore request. The store plugin adds one Sku for each
 * owned item it finds, or sets an exception on failure, and then reports the restore to the
 * listener it carries, which reads either the skus or the exception.
 */
package galnofen.android.virtualstore.impl.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.GalnofenException;

import org.json.JSONObject;

/** A restore handed to the store plugin, gathering the skus that the store says are owned. */
public class IapRestore {
    /**
     * One owned item, recorded as the catalogue's package id, the store's sku, and the store's
     * purchase data.
     */
    public static class Sku {
        private final String appSku;
        private final String appStoreSku;
        private final JSONObject purchaseResponse;

        public Sku(String appSku, String appStoreSku, JSONObject purchaseResponse) {
            this.appSku = appSku;
            this.appStoreSku = appStoreSku;
            this.purchaseResponse = purchaseResponse;
        }

        public String getAppSku() {
            return appSku;
        }

        public String getAppStoreSku() {
            return appStoreSku;
        }

        public JSONObject getPurchaseResponse() {
            return purchaseResponse;
        }
    }

    /**
     * A copy-on-write list lets a plugin add skus while the listener iterates over them, without a
     * ConcurrentModificationException.
     */
    private final List<Sku> skus = new CopyOnWriteArrayList<Sku>();
    private final IapRestoreListener listener;
    /**
     * Stays null unless the restore has failed.
     */
    private GalnofenException exception;

    public IapRestore(IapRestoreListener listener) {
        this.listener = listener;
    }

    public void addSku(Sku sku) {
        skus.add(sku);
    }

    public List<Sku> getSkus() {
        return skus;
    }

    public void setGalnofenException(GalnofenException exception) {
        this.exception = exception;
    }

    public GalnofenException getGalnofenException() {
        return exception;
    }

    public IapRestoreListener getIapRestoreListener() {
        return listener;
    }
}
