/*
 * Static entry points of the store. Each one gets the store module through a single guard and
 * forwards the call to it. Any exception, including the guard's own, is logged and swallowed, so
 * the caller gets no return value or error, and results arrive only through callbacks.
 */
package galnofen.android.virtualstore;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.extensions.VirtualStoreModule;
import galnofen.android.util.Logger;

/**
 * The virtual store as the app calls it; answers come to its VirtualStoreCallback and
 * PurchaseStatusCallback. Calls before Galnofen is ready or while the app is unauthorized are
 * dropped.
 */
public class VirtualStore {
    private static final Logger log = Logger.getLogger(VirtualStore.class);

    private static VirtualStoreModule module() throws Exception {
        // Both checks must hold: being ready alone is not enough while the application is not
        // authorized.
        if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
            return VirtualStoreModule.getModule();
        }
        // The same message is used whether the SDK is not ready or the application is
        // unauthorized.
        throw new VirtualStoreException("Galnofen is not ready");
    }

    public static void queryProducts(String... productIds) {
        try {
            module().queryProducts(productIds);
        } catch (Exception e) {
            log.e(e);
        }
    }

    public static void queryProductPackages(String... packageIds) {
        // Wraps the ids in a query that has no sections.
        queryProductPackages(new ProductPackageQuery().packageIds(packageIds));
    }

    public static void queryProductPackages(ProductPackageQuery query) {
        try {
            module().queryProductPackages(query);
        } catch (Exception e) {
            log.e(e);
        }
    }

    public static void purchase(String packageId, Activity activity) {
        try {
            module().purchase(packageId, activity);
        } catch (Exception e) {
            log.e(e);
        }
    }

    public static void restore() {
        try {
            module().restore();
        } catch (Exception e) {
            log.e(e);
        }
    }
}
