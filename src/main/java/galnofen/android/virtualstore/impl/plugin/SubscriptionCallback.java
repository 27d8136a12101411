/*
 * Receives a subscription check's outcome: on success the completed check, on failure the store's
 * exception that explains it.
 */
package galnofen.android.virtualstore.impl.plugin;

import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;

public interface SubscriptionCallback {
    void onCheckSuccess(IapSubscriptionCheck check);

    void onCheckFail(VirtualStoreException e);
}
