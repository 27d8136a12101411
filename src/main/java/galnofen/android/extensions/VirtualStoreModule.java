/*
 * Runs the in-app store. boot registers handlers for four backend methods and requests the
 * catalogue, whose answer fills a map of packages in order, keyed by package id. Product, package
 * and purchase requests reach the backend through the ApiManager. StoreApiHandler turns each
 * answer or failure into a VirtualStoreCallback or PurchaseStatusCallback call. Purchases,
 * restores, consumption and subscription checks go to the first IapPlugin among the loaded
 * plugins, which answers through this module's listener methods. A successful purchase is saved in
 * the IapStore before it is sent, removed once the backend confirms it, and tracking hears each
 * purchase and restore step.
 */
package galnofen.android.extensions;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageQuery;
import galnofen.android.virtualstore.PurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapPurchaseListener;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapRestoreListener;
import galnofen.android.virtualstore.impl.data.IapStore;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.data.IapTransaction;
import galnofen.android.virtualstore.impl.method.IapRecoverMethodHandler;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.PackagesUpdateCallback;
import galnofen.android.virtualstore.impl.plugin.SubscriptionCallback;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The virtual store: the catalogue and queries come from the backend; purchases, restores and
 * subscription checks go through the configured store plugin, and a paid purchase is recorded on
 * the device until the backend has taken it. Tracking plugins hear of each purchase and restore.
 */
public class VirtualStoreModule implements galnofen.android.core.module.Module, IapPurchaseListener, IapRestoreListener,
        PackagesUpdateCallback, SubscriptionCallback {
    private static final Logger log = new Logger(VirtualStoreModule.class);
    /**
     * Set in boot; the instance methods below that use galnofen, directly or through store(), need
     * boot to have run first.
     */
    private Galnofen galnofen;
    /**
     * Keeps purchases that succeeded with the store until the backend confirms them, backed by the
     * galnofen.iap preferences.
     */
    private IapStore iapStore;
    /**
     * LinkedHashMap keeps the order in which the backend listed the packages. It is guarded by
     * this module's monitor, which StoreApiHandler also takes when it replaces the contents.
     */
    private final Map<String, ProductPackage> catalogue = new LinkedHashMap<String, ProductPackage>();

    /**
     * If the module registered under this class is of another type, the failed cast is reported as
     * ModuleNotFoundException.
     */
    public static VirtualStoreModule getModule() throws ModuleNotFoundException {
        try {
            return (VirtualStoreModule) Galnofen.getInstance().getModule(VirtualStoreModule.class);
        } catch (ClassCastException e) {
            throw new ModuleNotFoundException(e);
        }
    }

    @Override
    public void boot(Galnofen instance) {
        galnofen = instance;
        iapStore = new IapStore(galnofen.getGalnofenContext().getContext().getSharedPreferences("galnofen.iap", Context.MODE_PRIVATE));
        // One StoreApiHandler per backend method; each handler later branches on its method name
        // to route the answer.
        for (String method : new String[] { "vsCatalogue", "vsProductsQuery", "vsPackagesQuery", "vsPurchase" }) {
            galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new StoreApiHandler(method));
        }
        galnofen.getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(new IapRecoverMethodHandler(this));
        // The catalogue is requested at boot. Its answer replaces the catalogue map; a request
        // that cannot be sent is only logged.
        execute("vsCatalogue", new JSONObject());
    }

    public IapStore getIapStore() {
        return iapStore;
    }

    public synchronized List<ProductPackage> getCatalogue() {
        // A copy, so callers can iterate while a catalogue answer replaces the map.
        return new ArrayList<ProductPackage>(catalogue.values());
    }

    /** The configured store plugin, or null. */
    private IapPlugin store() {
        // The first IapPlugin in plugin order wins, and any later one is ignored.
        for (BasePlugin plugin : galnofen.getPluginManager().getPlugins()) {
            if (plugin instanceof IapPlugin) {
                return (IapPlugin) plugin;
            }
        }
        return null;
    }

    /**
     * Returns true only when the ApiManager accepted the call; the answer comes later through
     * StoreApiHandler. An ApiException is logged and returned as false.
     */
    private boolean execute(String method, JSONObject params) {
        try {
            galnofen.getGalnofenServices().getApiManager().execute(method, params);
            return true;
        } catch (ApiException e) {
            log.e(e);
            return false;
        }
    }

    /**
     * Looks the callback up across both the default and the system channel.
     */
    private <T> T callback(Class<T> type) {
        CallbackCenter center = galnofen.getGalnofenServices().getCallbackCenter();
        return center.getCallback(type, center.getChannelManager().getDefaultChannel(), center.getChannelManager().getSystemChannel());
    }

    /**
     * Tracking callbacks are looked up on the system channel only.
     */
    private TrackIapCallback tracking() {
        CallbackCenter center = galnofen.getGalnofenServices().getCallbackCenter();
        return center.getCallback(TrackIapCallback.class, center.getChannelManager().getSystemChannel());
    }

    public void queryProducts(String... productIds) {
        // A request that cannot be sent is reported at once; a failed backend answer arrives later
        // through handleFailure instead.
        if (!execute("vsProductsQuery", params("productIds", productIds))) {
            callback(VirtualStoreCallback.class).onProductsQueryFail(new VirtualStoreException("Internal Api Error"));
        }
    }

    public void queryProductPackages(ProductPackageQuery query) {
        JSONObject params = params("packageIds", query.getPackageIds().toArray(new String[0]));
        try {
            // The sections go beside the package ids as a JSON array.
            params.put("sections", new JSONArray(query.getSections()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (!execute("vsPackagesQuery", params)) {
            callback(VirtualStoreCallback.class).onProductPackagesQueryFail(new VirtualStoreException("Internal Api Error"));
        }
    }

    /**
     * Builds a single-key object, e.g. ("productIds", {"a", "b"}) gives {"productIds":["a","b"]}.
     */
    private static JSONObject params(String key, String[] values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        try {
            return new JSONObject().put(key, array);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The catalogue's package, with the store's info; one that it lacks stands as its id alone. */
    private synchronized ProductPackage getPackage(String packageId) {
        // A catalogue hit returns the catalogue's own object, so the store info set below lands on
        // the catalogue entry itself.
        ProductPackage productPackage = catalogue.get(packageId);
        if (productPackage == null) {
            try {
                productPackage = new ProductPackage(new JSONObject().put("packageId", packageId));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return withStoreInfo(productPackage);
    }

    private ProductPackage withStoreInfo(ProductPackage productPackage) {
        IapPlugin store = store();
        // With no store, or no info for this id, the package is returned unchanged.
        IapAppStoreInfo info = store != null ? store.getIapAppStoreInfo(productPackage.getPackageId()) : null;
        if (info != null) {
            productPackage.setAppStoreInfo(new AppStoreInfo(info));
        }
        return productPackage;
    }

    public void purchase(String packageId, Activity activity) {
        ProductPackage productPackage = getPackage(packageId);
        IapPlugin store = store();
        // With no plugin, or one not ready, the purchase fails at once through the callback,
        // before tracking hears of it.
        if (store == null || !store.isPurchaseReady()) {
            callback(PurchaseStatusCallback.class).onPurchaseFail(productPackage, new VirtualStoreException("The store is not ready"));
            return;
        }
        // The plugin's name selects which store's SKU the package supplies for the transaction.
        String storeName = ((BasePlugin) store).getName();
        IapTransaction transaction = new IapTransaction(storeName, packageId, productPackage.getAppStoreSku(storeName));
        IapPurchase purchase = new IapPurchase(transaction, activity, this);
        // Tracking hears of the request before the store is asked.
        tracking().onPurchaseEventRequest(new TrackIapInfo(transaction, null, productPackage.getPrice()));
        try {
            store.requestPurchase(purchase);
        } catch (VirtualStoreException e) {
            // A store that refuses synchronously is handled the same way as a failure it reports
            // later.
            onIapFailed(purchase, e);
        }
    }

    public void restore() {
        IapPlugin store = store();
        if (store == null) {
            callback(PurchaseStatusCallback.class).onPurchaseRestoreFail(new VirtualStoreException("No store"));
            return;
        }
        // Tracking hears of the restore request before the store is asked.
        tracking().onRestoreEventRequest();
        store.restorePurchase(new IapRestore(this));
    }

    /**
     * Unlike purchase and restore, a missing store is thrown to the caller rather than reported
     * through a callback.
     */
    public void consumePackages() throws VirtualStoreException {
        IapPlugin store = store();
        if (store == null) {
            throw new VirtualStoreException("No store");
        }
        store.consumePackages();
    }

    private TrackIapInfo trackInfo(IapPurchase purchase) {
        IapTransaction transaction = purchase.getIapTransaction();
        IapAppStoreInfo info = transaction.getIapAppStoreReceiptInfo();
        // The receipt's store info is preferred; only without it is the store asked, by the
        // transaction's app SKU.
        if (info == null && store() != null) {
            info = store().getIapAppStoreInfo(transaction.getAppSku());
        }
        return new TrackIapInfo(transaction, info, getPackage(transaction.getAppSku()).getPrice());
    }

    @Override
    public void onIapSuccess(IapPurchase purchase) {
        // Saved before sending, so the purchase stays recorded in the IapStore until a vsPurchase
        // answer removes it, even if sending fails.
        iapStore.save(purchase.getIapTransaction());
        tracking().onPurchaseEventComplete(trackInfo(purchase));
        try {
            // If the request cannot be sent, onIapFailed runs even though the store purchase
            // itself went through, and the saved transaction stays.
            if (!execute("vsPurchase", new JSONObject().put("transaction", purchase.getIapTransaction().toJson()))) {
                onIapFailed(purchase, new VirtualStoreException("Internal Api Error"));
            }
        } catch (JSONException e) {
            onIapFailed(purchase, new VirtualStoreException(e.getMessage()));
        }
    }

    @Override
    public void onIapFailed(IapPurchase purchase, VirtualStoreException e) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("error", e.getMessage());
        // Tracking is told first, then the purchase-status callback, with the package looked up by
        // app SKU.
        tracking().onPurchaseEventFail(trackInfo(purchase), data);
        callback(PurchaseStatusCallback.class).onPurchaseFail(getPackage(purchase.getIapTransaction().getAppSku()), e);
    }

    @Override
    public void onIapCanceled(IapPurchase purchase) {
        tracking().onPurchaseEventCancel(trackInfo(purchase));
        callback(PurchaseStatusCallback.class).onPurchaseCancel(getPackage(purchase.getIapTransaction().getAppSku()));
    }

    @Override
    public void onIapRestoreSuccess(IapRestore restore) {
        List<ProductPackage> packages = new ArrayList<ProductPackage>();
        List<String> seen = new ArrayList<String>();
        for (IapRestore.Sku sku : restore.getSkus()) {
            // SKUs without an app SKU are skipped, and so are repeats. Order follows first
            // appearance, e.g. a, b, a gives packages a and b.
            if (sku.getAppSku() != null && !seen.contains(sku.getAppSku())) {
                seen.add(sku.getAppSku());
                packages.add(getPackage(sku.getAppSku()));
            }
        }
        HashMap<String, String> data = new HashMap<String, String>();
        // Tracking gets the count of distinct packages, e.g. "2" for the example above.
        data.put("packages", String.valueOf(packages.size()));
        tracking().onRestoreEventComplete(data);
        callback(PurchaseStatusCallback.class).onPurchaseRestoreComplete(packages);
    }

    @Override
    public void onIapRestoreFailed(IapRestore restore) {
        GalnofenException cause = restore.getGalnofenException();
        HashMap<String, String> data = new HashMap<String, String>();
        // A restore without an exception is reported with the fixed message "restore failed", and
        // tracking and the callback share that text.
        data.put("error", cause != null ? cause.getMessage() : "restore failed");
        tracking().onRestoreEventFail(data);
        callback(PurchaseStatusCallback.class).onPurchaseRestoreFail(new VirtualStoreException(data.get("error")));
    }

    /** The store may answer on a thread of its own: the check starts on the main thread. */
    @Override
    public void onPackagesUpdateSuccess() {
        galnofen.getGalnofenServices().getHandler().post(new Runnable() {
            public void run() {
                // store() runs when the posted runnable runs on the main thread, so the plugin is
                // looked up then, not when the update arrived.
                store().checkSubscriptions(new IapSubscriptionCheck());
            }
        });
    }

    @Override
    public void onPackagesUpdateFail(VirtualStoreException e) {
        log.e(e);
    }

    /** The store's subscriptions go to the backend. */
    @Override
    public void onCheckSuccess(IapSubscriptionCheck check) {
        JSONArray subscriptions = new JSONArray();
        try {
            for (IapSubscriptionCheck.Sku sku : check.getSkus()) {
                // putOpt drops a null app SKU, while the store SKU and the purchase response are
                // always written.
                subscriptions.put(new JSONObject().putOpt("appSku", sku.getAppSku()).put("appStoreSku", sku.getAppStoreSku())
                        .put("purchaseResponse", sku.getPurchaseResponse()));
            }
            // The return value of execute is not checked; a request that cannot be sent is only
            // logged inside execute.
            execute("vsSubscriptions", new JSONObject().put("subscriptions", subscriptions));
        } catch (JSONException e) {
            log.e(e);
        }
    }

    @Override
    public void onCheckFail(VirtualStoreException e) {
        log.e(e);
    }

    /**
     * Handles one backend method, named at construction; both the answer and the failure path
     * branch on that name.
     */
    private class StoreApiHandler extends BaseApiHandler {
        private final String method;

        StoreApiHandler(String method) {
            this.method = method;
        }

        @Override
        public String getApiMethod() {
            return method;
        }

        @Override
        public void handleFailure(Api api, ApiPayload payload) {
            // The payload goes through transformFrom with VIRTUALSTORE_ERROR, and only the
            // resulting message is kept.
            VirtualStoreException e = new VirtualStoreException(GalnofenException.transformFrom(payload, "VIRTUALSTORE_ERROR").getMessage());
            if (method.equals("vsProductsQuery")) {
                callback(VirtualStoreCallback.class).onProductsQueryFail(e);
            } else if (method.equals("vsPackagesQuery")) {
                callback(VirtualStoreCallback.class).onProductPackagesQueryFail(e);
            } else if (method.equals("vsPurchase")) {
                // The package is found by the appSku in the transaction sent with the request, and
                // the saved transaction stays in the IapStore.
                callback(PurchaseStatusCallback.class).onPurchaseFail(getPackage(transaction(api).optString("appSku")), e);
            } else {
                // A failed catalogue or any other method is only logged, so the catalogue keeps
                // its previous contents.
                log.e(e);
            }
        }

        private JSONObject transaction(Api api) {
            // The request's own params, as built in onIapSuccess.
            return api.getParams().optJSONObject("transaction");
        }

        @Override
        public void handleResponse(Api api, ApiPayload payload) {
            JSONObject params = payload.getApiParams().getParams();
            if (method.equals("vsProductsQuery")) {
                ArrayList<Product> products = new ArrayList<Product>();
                JSONArray array = params.optJSONArray("products");
                for (int i = 0; array != null && i < array.length(); i++) {
                    products.add(new Product(array.optJSONObject(i)));
                }
                callback(VirtualStoreCallback.class).onProductsQueryComplete(products);
            } else if (method.equals("vsPurchase")) {
                JSONObject transaction = transaction(api);
                // The backend has the purchase, so the saved transaction is dropped by its
                // transactionId.
                iapStore.remove(transaction.optString("transactionId"));
                callback(PurchaseStatusCallback.class).onPurchaseComplete(getPackage(transaction.optString("appSku")));
            } else {
                // Both vsCatalogue and vsPackagesQuery arrive here and read the same "packages"
                // array.
                ArrayList<ProductPackage> packages = new ArrayList<ProductPackage>();
                JSONArray array = params.optJSONArray("packages");
                for (int i = 0; array != null && i < array.length(); i++) {
                    packages.add(withStoreInfo(new ProductPackage(array.optJSONObject(i))));
                }
                if (method.equals("vsCatalogue")) {
                    synchronized (VirtualStoreModule.this) {
                        // Cleared and refilled under the module's monitor, so getCatalogue and
                        // getPackage see either the whole old catalogue or the whole new one.
                        catalogue.clear();
                        for (ProductPackage productPackage : packages) {
                            catalogue.put(productPackage.getPackageId(), productPackage);
                        }
                    }
                    // A BaseIapPlugin store refreshes its SKU details once the new catalogue is in
                    // place.
                    if (store() instanceof BaseIapPlugin) {
                        ((BaseIapPlugin) store()).refreshSkuDetails();
                    }
                } else {
                    // Query results go to the callback and leave the catalogue unchanged.
                    callback(VirtualStoreCallback.class).onProductPackagesQueryComplete(packages);
                }
            }
        }
    }
}
