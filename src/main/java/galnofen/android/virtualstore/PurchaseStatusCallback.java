/*
 * Callback for the outcome of a purchase (completed, cancelled or failed) and of a restore
 * (completed or failed).
 */
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

public interface PurchaseStatusCallback extends GalnofenCallback {
    void onPurchaseCancel(ProductPackage productPackage);

    void onPurchaseComplete(ProductPackage productPackage);

    void onPurchaseFail(ProductPackage productPackage, VirtualStoreException e);

    void onPurchaseRestoreComplete(List<ProductPackage> packages);

    void onPurchaseRestoreFail(VirtualStoreException e);
}
