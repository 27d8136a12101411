/*
 * Bridges the virtual store's in-app purchase plugin contract to the Amazon in-app purchasing SDK,
 * whose calls are asynchronous. Each request method gets a request id from PurchasingManager and
 * records what started it. The single observer registered in init later receives the matching
 * response. Purchases are tracked through the base class's request table. Restores and
 * subscription checks share purchaseUpdatesRequests and are told apart by the type of the stored
 * object. Item details arrive the same way and are cached in IapProducts, where price and title
 * are read later; init must run before any request or isPurchaseReady call, because it creates and
 * registers the observer.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner observer is a non-static inner class, so its callbacks read and write this instance's
 * maps, cache and base-class callbacks directly.
 */
@Plugin(preload = true, version = "1.3")
public class AmazoniapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {

    /**
     * isPurchaseReady checks this package in production mode and the next one when the SDK reports
     * sandbox mode.
     */
    private static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";
    private static final String AMAZON_STORE_SDKTESTER_PACKAGE = "com.amazon.mas.test";
    
    Logger log = new Logger(AmazoniapPlugin.class);
    
    private AmazonPurchasingProxy amazonPurchasingProxy;
    
    /**
     * Maps a pending purchase-updates request id to the IapRestore or IapSubscriptionCheck that
     * started it. An entry is removed on a final or failing response, or replaced by the follow-up
     * request's id when more pages remain.
     */
    private ConcurrentHashMap<String, Object> purchaseUpdatesRequests = new ConcurrentHashMap<String, Object>();
    /**
     * Holds item details by store SKU. It stays empty until an item data response arrives, so
     * getIapAppStoreInfo returns null before then.
     */
    private IapProducts iapProducts = new IapProducts();
    
    /**
     * Flattens a purchase response into the JSON stored as the transaction's purchase response
     * string. Receipt fields are added only when a receipt is present, and subscription dates as
     * epoch milliseconds from Date.getTime.
     */
    private JSONObject getPurchaseResponse(PurchaseResponse response) {
        JSONObject purchaseResponse = new JSONObject();
        try {
            purchaseResponse.put("userId", response.getUserId());
            purchaseResponse.put("purchaseRequestStatus", response.getPurchaseRequestStatus().name());
            purchaseResponse.put("requestId", response.getRequestId());
            if (response.getReceipt() != null) {
                purchaseResponse.put("itemType", response.getReceipt().getItemType().name());
                purchaseResponse.put("purchaseToken", response.getReceipt().getPurchaseToken());
                purchaseResponse.put("sku", response.getReceipt().getSku());
                if (response.getReceipt().getSubscriptionPeriod() != null) {
                    SubscriptionPeriod period = response.getReceipt().getSubscriptionPeriod();
                    if (period.getStartDate() != null) {
                        purchaseResponse.put("startDate", response.getReceipt().getSubscriptionPeriod().getStartDate().getTime());
                    } else {
                        purchaseResponse.put("startDate", null);
                    }
                    if (period.getEndDate() != null) {
                        purchaseResponse.put("endDate", response.getReceipt().getSubscriptionPeriod().getEndDate().getTime());
                    } else {
                        purchaseResponse.put("endDate", null);
                    }
                }
            }
        } catch (JSONException e) {
            /* should never happen */
        }
        return purchaseResponse;
    }

    /**
     * Builds the per-receipt JSON attached to each restored or subscription-checked SKU. Unlike
     * the purchase version, it omits missing subscription dates and prefixes their keys with
     * subscription. A JSONException is only logged, and whatever was put before it is returned.
     */
    private JSONObject getPurchaseResponse(PurchaseUpdatesResponse response, Receipt receipt) {
        JSONObject purchaseUpdateResponse = new JSONObject();
        try {
            purchaseUpdateResponse.put("userId", response.getUserId());
            purchaseUpdateResponse.put("purchaseUpdatesRequestStatus", response.getPurchaseUpdatesRequestStatus().name());
            purchaseUpdateResponse.put("requestId", response.getRequestId());
            if (receipt != null) {
                purchaseUpdateResponse.put("itemType", receipt.getItemType().name());
                purchaseUpdateResponse.put("purchaseToken", receipt.getPurchaseToken());
                purchaseUpdateResponse.put("sku", receipt.getSku());
                if (receipt.getSubscriptionPeriod() != null) {
                    SubscriptionPeriod period = receipt.getSubscriptionPeriod();
                    if (period.getStartDate() != null) {
                        purchaseUpdateResponse.put("subscriptionStartDate", receipt.getSubscriptionPeriod().getStartDate().getTime());
                    }
                    if (period.getEndDate() != null) {
                        purchaseUpdateResponse.put("subscriptionEndDate", receipt.getSubscriptionPeriod().getEndDate().getTime());
                    }
                }
            }
        } catch (JSONException e) { 
           log.d(e);
        }
        return purchaseUpdateResponse;
    }

    @Override
    public void checkSubscriptions(IapSubscriptionCheck iapSubscriptionCheck) {
        // Offset.BEGINNING asks for the whole purchase history. Later pages are chained in
        // onPurchaseUpdatesResponse from the response offset.
        String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        // The observer looks the request up by this id, and it ignores a response whose id was
        // never recorded.
        purchaseUpdatesRequests.put(requestId, iapSubscriptionCheck);
    }

    @Override
    public void consumePackages() {
        /*currently we do not 'consume' any product for amazon*/
    }

    @Override
    public IapAppStoreInfo getIapAppStoreInfo(String productIdentify) {
        IapAppStoreInfo info = null;
        try {
            // Maps the app's product identifier to the store SKU and reads the cached item. The
            // result is null until updateSkuDetails has been answered, or when the SKU is not
            // cached.
            final Item productDetails = iapProducts.get(getAppStoreSku(productIdentify));
            if (productDetails != null) {
                final JSONObject appstoreInfo = new JSONObject();
                // As used here, element 0 is the currency, with an empty one falling back to USD,
                // and element 1 is the price; a null result leaves both keys out.
                String[] parse = getPriceAndCurrency(productDetails.getPrice());
                if (parse != null) {
                    if (parse[0].length() > 0) {
                        appstoreInfo.put("localCurrency", parse[0]);
                    } else {
                        appstoreInfo.put("localCurrency", "USD");
                    }
                    appstoreInfo.put("localPrice", parse[1]);
                }
               
                appstoreInfo.put("productTitle", productDetails.getTitle());
                info = new IapAppStoreInfo(appstoreInfo);
            }
        } catch (Exception e) {
            // Any exception is logged and the method returns null, because info is only assigned
            // after the JSON is complete.
            log.d(e);
        }
        return info;
    }

    @Override
    public void init() {
        // Base initialisation runs first. Then the observer is created with the app context and
        // registered, so SDK callbacks reach this instance.
        super.init(); 
        amazonPurchasingProxy = new AmazonPurchasingProxy(getGalnofenContext().getContext());
        PurchasingManager.registerObserver(amazonPurchasingProxy);
    }

    @Override
    public boolean isPurchaseReady() {
        // isSandboxMode stays false until onSdkAvailable reports test mode, so before that
        // callback the production package is checked.
        if (amazonPurchasingProxy.isSandboxMode()) {
            return this.isPackageAvailable(AMAZON_STORE_SDKTESTER_PACKAGE);
        } else {
            return this.isPackageAvailable(AMAZON_STORE_PACKAGE);
        }
    }

    @Override
    public void login(Activity activity) {
        // do nothing
    }

    @Override
    public void logout(Activity activity) {
        // do nothing
    }

    @Override
    public void requestPurchase(IapPurchase iapPurchase) throws VirtualStoreException {
        // If the base call throws VirtualStoreException, no SDK request is made and nothing is
        // registered.
        super.requestPurchase(iapPurchase);
        String requestId = PurchasingManager.initiatePurchaseRequest(iapPurchase.getIapTransaction().getAppStoreSku());
        // Registers the purchase under the returned id so onPurchaseResponse can find it through
        // getIapPurchase.
        addIapRequest(requestId, iapPurchase);
    }

    @Override
    public void restorePurchase(IapRestore iapRestore) {
        String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        // Restores share the map with subscription checks. The type of the stored object decides
        // which branch handles the response.
        purchaseUpdatesRequests.put(requestId, iapRestore);
    }
    
    @Override
    protected void updateSkuDetails() {        
        // Collects the store SKUs of every known package, skipping packages without a store
        // mapping. The set keeps one entry when several packages map to the same SKU.
        Set<String> skus = new HashSet<String>();
        for (ProductPackage pp : getAllProductPackages()) {
            String appstoreSku = getAppStoreSku(pp.getPackageId());
            if (appstoreSku != null) {
                if (!skus.contains(appstoreSku)) {
                    skus.add(appstoreSku);
                }
            }
        }
        // Only starts the item data request. Results arrive in onItemDataResponse, which fills the
        // cache and signals the update callback.
        iapProducts.cache(skus);
    }
    
    /**
     * Amazon plugin built in purchase observer
     */
    public class AmazonPurchasingProxy extends BasePurchasingObserver {

        /**
         * Set only by onSdkAvailable; false until that callback runs.
         */
        private boolean isSandboxMode = false;

        public AmazonPurchasingProxy(Context context) {
            super(context);
        }

        public boolean isSandboxMode() {
            return this.isSandboxMode;
        }
        
        @Override
        public void onItemDataResponse(ItemDataResponse res) {
            super.onItemDataResponse(res);
            // Any status other than FAILED counts as success. Each returned item is cached by its
            // SKU, and the details are marked cached before the callback is told.
            if (!res.getItemDataRequestStatus().equals(ItemDataResponse.ItemDataRequestStatus.FAILED)) {
                for (String itemSku: res.getItemData().keySet()) {
                    iapProducts.cache(res.getItemData().get(itemSku));
                }
                isPackagesDetailsCached = true;
                getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();
            } else {
                getVirtualStorePackagesUpdateCallback().onPackagesUpdateFail(new VirtualStoreException("item data request failed"));
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            final String requestId = response.getRequestId();
            final IapPurchase iapPurchase = getIapPurchase(requestId);
            // The entry is removed before the null check, so each recorded id is handled at most
            // once. A response with an unknown id is only logged.
            removeIapRequest(requestId);
            if (iapPurchase == null) {
                log.w("no previous record for amazon purchase response, requestId: " + requestId);
                return;
            }
            // The response JSON is stored on the transaction whatever the status, before success
            // or failure is reported.
            iapPurchase.getIapTransaction().setPurchaseResponse(getPurchaseResponse(response).toString());
            switch (response.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    // The transaction is saved to the store only on success, and before the
                    // listener hears of it.
                    iapPurchase.getManager().getIapStore().save(iapPurchase.getIapTransaction());
                    iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);
                    break;
                case INVALID_SKU:
                case FAILED:
                default:
                    // INVALID_SKU, FAILED and any other status are all reported as failure, with
                    // the status text as the message.
                    iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException(response.getPurchaseRequestStatus().toString()));
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            // Responses whose id is not in the map are ignored, including those for requests
            // already finished.
            if (purchaseUpdatesRequests.containsKey(response.getRequestId())) {
                Object requestObject = purchaseUpdatesRequests.get(response.getRequestId());
                if (requestObject instanceof IapRestore) {
                    final IapRestore iapRestore = (IapRestore)requestObject;
                    switch (response.getPurchaseUpdatesRequestStatus()) {
                        case FAILED:
                            iapRestore.setGalnofenException(new GalnofenException(response.getPurchaseUpdatesRequestStatus().name()));
                            iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
                            purchaseUpdatesRequests.remove(response.getRequestId());
                            break;
                        case SUCCESSFUL:
                            for (Receipt receipt : response.getReceipts()) {
                                String productId = receipt.getSku();
                                // Restores keep only receipts that are neither subscriptions nor
                                // consumables. getAppSku maps the store SKU back to the app's SKU.
                                if (!receipt.getItemType().equals(Item.ItemType.SUBSCRIPTION) && !receipt.getItemType().equals(Item.ItemType.CONSUMABLE)) {
                                    iapRestore.addSku(new IapRestore.Sku(getAppSku(productId), productId, getPurchaseResponse(response, receipt)));
                                }                                
                            }
                            // While more pages remain, the next request continues from the
                            // response offset, and the same IapRestore is re-registered under the
                            // new id. SKUs build up across pages and the listener is called once,
                            // on the last page. For example, a page with 3 SKUs and isMore true
                            // leads to a second page with 2 SKUs and isMore false, so
                            // onIapRestoreSuccess sees 5.
                            if (response.isMore()) {        
                                String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
                                purchaseUpdatesRequests.put(requestId, iapRestore);
                                purchaseUpdatesRequests.remove(response.getRequestId());
                            } else {
                                iapRestore.getIapRestoreListener().onIapRestoreSuccess(iapRestore);
                                purchaseUpdatesRequests.remove(response.getRequestId());
                            }
                            break;
                        default:
                            iapRestore.setGalnofenException(new GalnofenException(response.getPurchaseUpdatesRequestStatus().name()));
                            iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
                            purchaseUpdatesRequests.remove(response.getRequestId());
                            break;
                    }
                } else if (requestObject instanceof IapSubscriptionCheck) {
                    final IapSubscriptionCheck iapSubscriptionCheck = (IapSubscriptionCheck)requestObject;
                    switch (response.getPurchaseUpdatesRequestStatus()) {
                        case FAILED:
                            // Subscription results go to the base class's subscription callback,
                            // not to a listener on the check object.
                            getSubscriptionCallback().onCheckFail(new VirtualStoreException(response.getPurchaseUpdatesRequestStatus().name()));
                            purchaseUpdatesRequests.remove(response.getRequestId());
                            break;
                        case SUCCESSFUL:
                            for (Receipt receipt : response.getReceipts()) {
                                // Only subscription receipts are collected here. Consumable
                                // receipts are kept by neither this branch nor the restore branch.
                                if (receipt.getItemType().equals(Item.ItemType.SUBSCRIPTION)) {
                                    String productId = receipt.getSku();
                                    iapSubscriptionCheck.addSku(new IapSubscriptionCheck.Sku(getAppSku(productId), productId, getPurchaseResponse(response, receipt)));                                    
                                }
                            }
                            // Paging works as in the restore branch. onCheckSuccess runs once,
                            // with SKUs gathered from every page.
                            if (response.isMore()) {        
                                String requestId = PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
                                purchaseUpdatesRequests.put(requestId, iapSubscriptionCheck);
                                purchaseUpdatesRequests.remove(response.getRequestId());
                            } else {
                                getSubscriptionCallback().onCheckSuccess(iapSubscriptionCheck);
                                purchaseUpdatesRequests.remove(response.getRequestId());
                            }
                            break;
                        default:
                            getSubscriptionCallback().onCheckFail(new VirtualStoreException(response.getPurchaseUpdatesRequestStatus().name()));
                            purchaseUpdatesRequests.remove(response.getRequestId());
                            break;
                    }
                }
            }
        
        }
        
        @Override
        public void onSdkAvailable(boolean isTestMode) {
            log.d("SandboxMode=" + isTestMode);
            // isPurchaseReady reads this flag to choose which store package to check.
            this.isSandboxMode = isTestMode;
        }
    }

    /**
     * Pairs the item cache with the trigger that fills it. The set overload only requests data,
     * and the item overload stores each item the observer receives, keyed by its SKU.
     */
    private class IapProducts {

        /**
         * Written from onItemDataResponse and read by getIapAppStoreInfo; a later item with the
         * same SKU replaces the earlier one.
         */
        private HashMap<String, Item> productList = new HashMap<String, Item>();

        public void cache(Item item) {
            productList.put(item.getSku(), item);
        }
        
        public void cache(Set<String> skus) {
            PurchasingManager.initiateItemDataRequest(skus);
        }

        public Item get(String sku) {
            return productList.get(sku);
        }
    }
}
