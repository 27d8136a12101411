/*
 * Declares what each store implementation must provide: login and logout bound to an activity,
 * purchase, restore, consuming packages, subscription checks, readiness and store info looked up
 * by app sku.
 */
package galnofen.android.virtualstore.impl.plugin.interfaces;

import android.app.Activity;

import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;

/** A store that purchases, restores and checks subscriptions; the configuration names one. */
public interface IapPlugin {
    void checkSubscriptions(IapSubscriptionCheck check);

    void consumePackages();

    IapAppStoreInfo getIapAppStoreInfo(String appSku);

    boolean isPurchaseReady();

    void login(Activity activity);

    void logout(Activity activity);

    /**
     * This is the only operation here that declares a checked exception, so a purchase can fail
     * straight back to its caller rather than through a callback.
     */
    void requestPurchase(IapPurchase purchase) throws VirtualStoreException;

    void restorePurchase(IapRestore restore);
}
