package galnofen.android.virtualstore.impl.plugin;

import galnofen.android.virtualstore.VirtualStoreException;

/** Told when the store has (or could not get) its details of the catalogue's skus. */
public interface PackagesUpdateCallback {
    void onPackagesUpdateSuccess();

    /**
     * Success carries no data; only the failure carries a cause.
     */
    void onPackagesUpdateFail(VirtualStoreException e);
}
