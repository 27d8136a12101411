/*
 * Bundles what a store plugin needs for a purchase: the transaction, the activity that starts the
 * flow, and the module, which serves both as manager and as the listener for the result.
 */
package galnofen.android.virtualstore.impl.data;

import android.app.Activity;

import galnofen.android.extensions.VirtualStoreModule;

/** A purchase handed to the store plugin: its transaction, the activity and who hears the result. */
public class IapPurchase {
    private final IapTransaction transaction;
    private final Activity activity;
    private final VirtualStoreModule manager;

    public IapPurchase(IapTransaction transaction, Activity activity, VirtualStoreModule manager) {
        this.transaction = transaction;
        this.activity = activity;
        this.manager = manager;
    }

    public IapTransaction getIapTransaction() {
        return transaction;
    }

    public Activity getActivity() {
        return activity;
    }

    public VirtualStoreModule getManager() {
        return manager;
    }

    public IapPurchaseListener getIapPurchaseListener() {
        // Returns the same module as getManager, typed as the listener that must get exactly one
        // of success, failure or cancel.
        return manager;
    }
}
