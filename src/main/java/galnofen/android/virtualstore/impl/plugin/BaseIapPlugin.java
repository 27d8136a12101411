/*
 * Shared base of the store plugins. It maps between catalogue package ids and this store's skus,
 * with the plugin's name as the key in each package's appStoreSkus, and it keeps in-flight
 * purchases by request id. Catalogue lookups and callbacks go to the VirtualStoreModule found
 * through Galnofen. Subclasses fetch sku details, and refreshSkuDetails starts that again after
 * the catalogue changes.
 */
package galnofen.android.virtualstore.impl.plugin;

import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galnofen.android.Galnofen;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.extensions.VirtualStoreModule;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

/**
 * The base of the store plugins. A package's sku at this store is the catalogue's
 * appStoreSkus[plugin name]; the requests in flight are kept by request id.
 */
public abstract class BaseIapPlugin extends BasePlugin implements IapPlugin {
    /**
     * Matches an optional prefix of non-digits, a number made of digits, dots and commas, and an
     * optional suffix of non-digits, with whitespace allowed around each part.
     */
    private static final Pattern PRICE = Pattern.compile("^\\s*([^\\d\\s]*)\\s*([\\d.,]+)\\s*([^\\d\\s]*)\\s*$");
    /**
     * A concurrent map, because purchases can be added and removed from different threads; its
     * keys cannot be null, which is why the getter and the remover check for null first.
     */
    private final Map<String, IapPurchase> iapRequests = new ConcurrentHashMap<String, IapPurchase>();
    /**
     * A flag that subclasses keep for their own use; nothing in this base class sets or reads it.
     */
    protected boolean isPackagesDetailsCached = false;

    @Override
    public void init() {
    }

    /** The store details of the catalogue's skus; the answer goes to getVirtualStorePackagesUpdateCallback(). */
    protected abstract void updateSkuDetails();

    /** The catalogue changed: the store's details of its skus are fetched again. */
    public void refreshSkuDetails() {
        updateSkuDetails();
    }

    /** Checks what every store needs: a sku at this store for the package. */
    @Override
    public void requestPurchase(IapPurchase iapPurchase) throws VirtualStoreException {
        // Fails before any store-specific step when the catalogue has no sku at this store for the
        // package.
        if (iapPurchase.getIapTransaction().getAppStoreSku() == null) {
            throw new VirtualStoreException("Package " + iapPurchase.getIapTransaction().getAppSku() + " has no sku at " + getName());
        }
    }

    private VirtualStoreModule module() {
        try {
            // A missing module is turned into an unchecked exception, so every lookup below fails
            // loudly instead of returning null.
            return (VirtualStoreModule) Galnofen.getInstance().getModule(VirtualStoreModule.class);
        } catch (Exception e) {
            throw new IllegalStateException("no virtual store", e);
        }
    }

    public Iterable<ProductPackage> getAllProductPackages() {
        return module().getCatalogue();
    }

    public ProductPackage getProductPackage(String appSku) {
        // A linear search by package id; the first package that matches wins, and null means the
        // catalogue has no such package.
        for (ProductPackage productPackage : getAllProductPackages()) {
            if (productPackage.getPackageId().equals(appSku)) {
                return productPackage;
            }
        }
        return null;
    }

    public String getAppStoreSku(String appSku) {
        // A null id, or one that is not in the catalogue, gives null instead of throwing.
        ProductPackage productPackage = appSku != null ? getProductPackage(appSku) : null;
        return productPackage != null ? productPackage.getAppStoreSku(getName()) : null;
    }

    public String getAppSku(String appStoreSku) {
        for (ProductPackage productPackage : getAllProductPackages()) {
            // A reverse lookup: it returns the first package whose sku at this store equals the
            // given sku, and null for a null sku.
            if (appStoreSku != null && appStoreSku.equals(productPackage.getAppStoreSku(getName()))) {
                return productPackage.getPackageId();
            }
        }
        return null;
    }

    /**
     * True when at least one package in the catalogue has a sku at this store.
     */
    public boolean isSkuMappingsAvailable() {
        for (ProductPackage productPackage : getAllProductPackages()) {
            if (productPackage.getAppStoreSku(getName()) != null) {
                return true;
            }
        }
        return false;
    }

    /** "$0.99" gives ["$", "0.99"], "0,99 EUR" gives ["EUR", "0,99"]; null when it is no price. */
    public String[] getPriceAndCurrency(String price) {
        Matcher m = price != null ? PRICE.matcher(price) : null;
        // For "0,99 EUR", group 1 is "", group 2 is "0,99" and group 3 is "EUR", so the result is
        // ["EUR", "0,99"]. "Free" has no digits and gives null.
        return m != null && m.matches() ? new String[] { (m.group(1) + m.group(3)).trim(), m.group(2) } : null;
    }

    /** Whether an app (a store's own) is installed. */
    public boolean isPackageAvailable(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the app is not installed; that
            // exception is the only thing the check relies on.
            getGalnofenContext().getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Another purchase saved under the same request id replaces the earlier one.
     */
    public void addIapRequest(String requestId, IapPurchase iapPurchase) {
        iapRequests.put(requestId, iapPurchase);
    }

    public IapPurchase getIapPurchase(String requestId) {
        return requestId != null ? iapRequests.get(requestId) : null;
    }

    public void removeIapRequest(String requestId) {
        if (requestId != null) {
            iapRequests.remove(requestId);
        }
    }

    public PackagesUpdateCallback getVirtualStorePackagesUpdateCallback() {
        // The module itself serves as the callback that takes the sku details fetched by
        // updateSkuDetails.
        return module();
    }

    public SubscriptionCallback getSubscriptionCallback() {
        // The subscription callback is the same module too.
        return module();
    }
}
