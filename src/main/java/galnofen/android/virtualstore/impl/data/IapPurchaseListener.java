/*
 * Receives the outcome of a purchase: success, failure with its exception, or cancel.
 */
package galnofen.android.virtualstore.impl.data;

import galnofen.android.virtualstore.VirtualStoreException;

public interface IapPurchaseListener {
    void onIapSuccess(IapPurchase purchase);

    void onIapFailed(IapPurchase purchase, VirtualStoreException e);

    void onIapCanceled(IapPurchase purchase);
}
