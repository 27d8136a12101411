/*
 * Connects a Samsung in-app purchase helper to the virtual-store plugin API, covering purchases,
 * subscription checks, restores and product-detail caching. Most requests first queue an
 * AccountSetupListener in actionList and ask the helper for account setup. The setup result
 * arrives in onActivityResult under request code 2; on success the helper service is bound and
 * InitTask runs. InitTask.onPostExecute sets isReady and fires each queued listener's
 * onSetupSuccess, which then does the real work, often on the shared thread pool. Purchase results
 * come back under request code 1 and are matched to the oldest pending IapPurchase in a FIFO
 * queue. init must run before any request, because it creates the helper and both queues.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.iap.samsung.impl.helper.SamsungIAPHelper;
import galnofen.android.iap.samsung.impl.vo.ErrorVO;
import galnofen.android.iap.samsung.impl.vo.InBoxVO;
import galnofen.android.iap.samsung.impl.vo.ItemVO;
import galnofen.android.iap.samsung.impl.vo.PurchaseVO;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "2.2")
public class SamsungiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin,
        ActivityLifecycleCallback {
    /**
     * Envars key for the earliest inbox date, in yyyyMMdd form; inbox queries fall back to
     * 20000101 when it is absent.
     */
    private static final String KEY_ITEMSINBOXSTARTDATE = "itemsInboxStartDate";
    /**
     * Envars key for the item group; isPurchaseReady requires it and every helper query passes it.
     */
    private static final String KEY_ITEMGROUPID = "itemGroupId";
    /**
     * Envars key read as an int in init and handed to the helper's setMode, defaulting to 0.
     */
    private static final String KEY_DEVELOPERFLAG = "developerFlag";
    private SamsungIAPHelper samsungIAPHelper;
    private Logger logger = new Logger(SamsungiapPlugin.class);
    private ConcurrentHashMap<String, IapRestore> iapRestores = new ConcurrentHashMap<String, IapRestore>();
    private IapProducts iapProducts = new IapProducts();
    /**
     * The most recent init task; safeInitTask cancels it if unfinished before starting another.
     */
    private InitTask mInitTask = null;

    /**
     * Assigned by InitTask.doInBackground from the helper's init; IapProducts.cache also
     * overwrites its fields with each page's status.
     */
    private ErrorVO mErrorVO = null;
    /**
     * Set true only when InitTask ends with helper error code 0. It is set false on an init
     * exception or any other code, except -1001, which leaves it unchanged.
     */
    private AtomicBoolean isReady = new AtomicBoolean(false);

    /**
     * FIFO of purchases launched but not yet answered. requestPurchase appends after startPurchase
     * and handlePurchaseResponse polls the head, so results are matched to purchases in launch
     * order.
     */
    private AtomicReference<LinkedList<IapPurchase>> iapPurchases = new AtomicReference<LinkedList<IapPurchase>>();

    /**
     * Listeners waiting for account setup to finish. It is drained by InitTask.onPostExecute or by
     * a cancelled setup in onActivityResult. The reference is set once in init, and the lists it
     * holds are plain LinkedLists.
     */
    private AtomicReference<LinkedList<AccountSetupListener>> actionList = new AtomicReference<LinkedList<AccountSetupListener>>();

    /**
     * Builds the JSON kept as a transaction's purchase response from an inbox entry. statusCode is
     * written as a string, and with a null entry it is the only key. A JSONException is swallowed,
     * so the object holds whatever was put before it.
     */
    private JSONObject getPurchaseResponse(int statusCode, InBoxVO inBoxVO) {
        JSONObject json = new JSONObject();
        try {
            json.put("statusCode", Integer.toString(statusCode));
            if (inBoxVO != null) {
                json.put("paymentId", inBoxVO.getPaymentId());
                json.put("purchaseDate", inBoxVO.getPurchaseDate());
                json.put("itemId", inBoxVO.getItemId());
                json.put("itemPrice", inBoxVO.getItemPrice());
                json.put("itemPriceString", inBoxVO.getItemPriceString());
                json.put("currencyUnit", inBoxVO.getCurrencyUnit());
                json.put("itemDesc", inBoxVO.getItemDesc());
                json.put("itemImageUrl", inBoxVO.getItemImageUrl());
                json.put("itemDownloadUrl", inBoxVO.getItemDownloadUrl());
                json.put("reserved1", inBoxVO.getReserved1());
                json.put("reserved2", inBoxVO.getReserved2());
            }
        } catch (JSONException e) {}
        return json;
    }

    /**
     * Same shape as the inbox variant, plus purchaseId and verifyUrl taken from a completed
     * purchase.
     */
    private JSONObject getPurchaseResponse(int statusCode, PurchaseVO purchaseVO) {
        JSONObject json = new JSONObject();
        try {
            json.put("statusCode", Integer.toString(statusCode));
            if (purchaseVO != null) {
                json.put("paymentId", purchaseVO.getPaymentId());
                json.put("purchaseId", purchaseVO.getPurchaseId());
                json.put("purchaseDate", purchaseVO.getPurchaseDate());
                json.put("itemId", purchaseVO.getItemId());
                json.put("itemPrice", purchaseVO.getItemPrice());
                json.put("itemPriceString", purchaseVO.getItemPriceString());
                json.put("currencyUnit", purchaseVO.getCurrencyUnit());
                json.put("itemDesc", purchaseVO.getItemDesc());
                json.put("itemImageUrl", purchaseVO.getItemImageUrl());
                json.put("itemDownloadUrl", purchaseVO.getItemDownloadUrl());
                json.put("reserved1", purchaseVO.getReserved1());
                json.put("reserved2", purchaseVO.getReserved2());
                json.put("verifyUrl", purchaseVO.getVerifyUrl());
            }
        } catch (JSONException e) {}
        return json;
    }

    /**
     * Completes the oldest pending purchase. onActivityResult passes the activity result code
     * (RESULT_OK or RESULT_CANCELED) in requestCode. With null data nothing happens and the queued
     * purchase stays in place.
     */
    private void handlePurchaseResponse(int requestCode, Intent data) {
        if (data != null) {
            String itemId = "";
            int statusCode = 1;
            String thirdPartyName = "";
            PurchaseVO purchaseVO = null;
            Bundle extras = data.getExtras();
            // The head is removed before extras are checked, so each non-null result consumes
            // exactly one queued purchase, whatever the outcome.
            IapPurchase iapPurchase = iapPurchases.get().poll();
            if (extras != null) {
                thirdPartyName = extras.getString("THIRD_PARTY_NAME");
                statusCode = extras.getInt("STATUS_CODE");
                extras.getString("ERROR_STRING");
                itemId = extras.getString("ITEM_ID");
                // RESULT_OBJECT is a JSON string that PurchaseVO parses.
                purchaseVO = new PurchaseVO(extras.getString("RESULT_OBJECT"));
            } else {
                iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                        new VirtualStoreException("The payment was not processed successfully."));
                return;
            }
            // The raw response is stored on the transaction before the outcome is decided, so
            // success, failure and cancel listeners all see it.
            iapPurchase.getIapTransaction().setPurchaseResponse(getPurchaseResponse(statusCode, purchaseVO).toString());

            try {
                // Copies currency, price and title from the purchase result into the transaction's
                // store info. A JSONException is only logged and leaves the store info unset.
                JSONObject json = new JSONObject();
                json.put("localCurrency", purchaseVO.getCurrencyUnit());
                json.put("localPrice", purchaseVO.getItemPrice());
                json.put("productTitle", purchaseVO.getItemName());
                IapAppStoreInfo iapAppStoreInfo = new IapAppStoreInfo(json);
                iapPurchase.getIapTransaction().setIapAppStoreReceiptInfo(iapAppStoreInfo);
            } catch (JSONException e) {
                logger.d(e);
            }

            // RESULT_OK with STATUS_CODE 0 is success and any other status is failure. A result
            // code that is neither OK nor CANCELED fires no listener.
            if (Activity.RESULT_OK == requestCode) {
                if (statusCode == 0) {
                    iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);
                } else {
                    logger.d("[Payment error] \n" + "-itemId : " + itemId + "\n" + "-thirdPartyName : " +
                            thirdPartyName + "\n" + "-statusCode : " + statusCode);
                    iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                            new VirtualStoreException("Payment failed statusCode: " + statusCode));

                }
            } else if (requestCode == Activity.RESULT_CANCELED) {
                logger.d("[Payment canceled]\n" + "-itemId : " + itemId + "\n" + "-thirdPartyName : " +
                        thirdPartyName + "\n" + "-statusCode : " + statusCode);
                iapPurchase.getIapPurchaseListener().onIapCanceled(iapPurchase);
            }
        }
    }

    /**
     * Starts a fresh InitTask and cancels one that is still pending or running. Any exception from
     * execute is only logged, and then no queued listener is notified by this attempt.
     */
    private void safeInitTask() {
        try {
            if (mInitTask != null && mInitTask.getStatus() != InitTask.Status.FINISHED) {
                mInitTask.cancel(true);
            }
            mInitTask = new InitTask();
            mInitTask.execute();
        } catch (RejectedExecutionException e) {
            logger.d("safeInitTask()\n" + e.toString());
        } catch (Exception e) {
            logger.d("safeInitTask()\n" + e.toString());
        }
    }

    @Override
    public void checkSubscriptions(final IapSubscriptionCheck iapSubscriptionCheck) {
        // On setup success, pages through the purchase inbox on the thread pool and adds each
        // entry of type "02" to the check as a SKU.
        final AccountSetupListener actionListener = new AccountSetupListener() {

            @Override
            public void onSetupFail() {
                getSubscriptionCallback().onCheckFail(new VirtualStoreException("Account Setup Fail"));
            }

            @Override
            public void onSetupSuccess() {
                getGalnofenServices().getTaskrunner().getThreadpoolExecutor().execute(new Runnable() {

                    @Override public void run() {
                        if (isPurchaseReady()) {
                            String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);
                            // The query range runs from the envars start date to today, formatted
                            // yyyyMMdd in the default locale.
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            int pageNumber = 1;
                            boolean isRepeatable = true;
                            // Requests pages of 15 starting at page 1 until a page comes back
                            // empty. For example, two filled pages then an empty third give one
                            // onCheckSuccess after page 3.
                            while (isRepeatable) {
                                Bundle vars = samsungIAPHelper.getItemsInbox(itemGroupId, pageNumber, 15, getEnvars()
                                        .optString(KEY_ITEMSINBOXSTARTDATE, "20000101"), sdf.format(date));
                                // A nonzero STATUS_CODE stops paging and reports failure, even if
                                // earlier pages already added SKUs.
                                if (vars.getInt("STATUS_CODE") == 0) {
                                    ArrayList<String> listVO = vars
                                            .getStringArrayList("RESULT_LIST");
                                    if (listVO != null && listVO.size() > 0) {
                                        Iterator<String> iterator = listVO.iterator();
                                        while (iterator.hasNext()) {
                                            InBoxVO inBoxVO = new InBoxVO(iterator.next());
                                            if (inBoxVO.getType().equals("02")) {
                                                // getAppSku maps the store item id back to the app's
                                                // own SKU; the entry's full response JSON travels
                                                // with it.
                                                IapSubscriptionCheck.Sku sku = new IapSubscriptionCheck.Sku(getAppSku(inBoxVO.getItemId()),
                                                        inBoxVO.getItemId(),
                                                        getPurchaseResponse(vars
                                                                .getInt("STATUS_CODE"), inBoxVO));
                                                iapSubscriptionCheck.addSku(sku);
                                            }
                                        }
                                        pageNumber++;
                                    } else {
                                        logger.d("Bundle Value 'RESULT_LIST' is null. \n");
                                        isRepeatable = false;
                                        getSubscriptionCallback().onCheckSuccess(iapSubscriptionCheck);
                                    }
                                } else {
                                    logger.d(vars.getString("ERROR_STRING"));
                                    isRepeatable = false;
                                    getSubscriptionCallback().onCheckFail(
                                            new VirtualStoreException(vars
                                                    .getString("ERROR_STRING")));
                                }
                            }
                        } else {
                            getSubscriptionCallback()
                                    .onCheckFail(new VirtualStoreException("Samsung IAP is not ready"));
                        }
                    }
                });
            }
        };
        // The listener is queued before accountSetup so that InitTask finds it when setup
        // completes.
        actionList.get().add(actionListener);

        // A false return means setup could not start. Failure is reported at once and the listener
        // is removed so it cannot fire later.
        if (!samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
            getSubscriptionCallback().onCheckFail(new VirtualStoreException("Account Setup Fail"));
            actionList.get().remove(actionListener);
        }
    }

    @Override
    public void consumePackages() {

    }

    @Override
    public IapAppStoreInfo getIapAppStoreInfo(String appStoreSKU) {
        IapAppStoreInfo iapAppStoreInfo = null;
        try {
            // Maps the app SKU to the store SKU and looks it up in the cache. The result is null
            // until cache has stored that item, and also on any exception.
            ItemVO product = iapProducts.get(getAppStoreSku(appStoreSKU));
            if (product != null) {
                JSONObject json = new JSONObject();
                json.put("localCurrency", product.getCurrencyUnit());
                json.put("localPrice", product.getItemPrice());
                json.put("productTitle", product.getItemName());
                iapAppStoreInfo = new IapAppStoreInfo(json);
            }
        } catch (Exception e) {
            logger.d(e);
        }
        return iapAppStoreInfo;
    }

    @Override
    public void init() {
        super.init();
        // Creates the helper with the app context and the developerFlag mode, then fresh queues.
        // Every other method dereferences these, so this must run first.
        samsungIAPHelper = new SamsungIAPHelper(getGalnofenContext().getContext());
        samsungIAPHelper.setMode(getEnvars().optInt(KEY_DEVELOPERFLAG, 0));
        actionList.set(new LinkedList<AccountSetupListener>());
        iapPurchases.set(new LinkedList<IapPurchase>());
    }

    @Override
    public boolean isPurchaseReady() {
        // Ready only when the item-group envar is present and InitTask has succeeded.
        return getEnvars().optString(KEY_ITEMGROUPID, null) != null && isReady.get() == true;
    }

    @Override
    public void login(Activity activity) {
        // login only triggers account setup; its listener just logs the outcome.
        AccountSetupListener actionListener = new AccountSetupListener() {
            @Override
            public void onSetupFail() {
                logger.d("onSetupFail");
            }

            @Override
            public void onSetupSuccess() {
                logger.d("onSetupSuccess");
            }
        };
        actionList.get().add(actionListener);
        if (!samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
            actionList.get().remove(actionListener);
        }
    }

    @Override
    public void logout(Activity activity) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Request code 1 is the purchase result and 2 is the account-setup result; other codes are
        // ignored here.
        switch (requestCode) {
            case 1:
                handlePurchaseResponse(resultCode, data);
                break;
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    // On OK the helper binds its service and then InitTask runs; queued listeners
                    // are notified from InitTask, not here. If binding fails, that is only logged
                    // and listeners stay queued.
                    samsungIAPHelper.startSetup(new SamsungIAPHelper.OnIAPSetupFinishedListener() {
                        @Override
                        public void onIAPSetupFinished(int errorCode) {
                            if (errorCode == 0) {
                                safeInitTask();
                            } else {
                                logger.d("In-app Purchase Service Bind failed");
                            }
                        }
                    });
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    logger.d("[Authentication] SamsungAccount authentication has been cancelled");
                    // When setup is cancelled, every waiting listener gets onSetupFail and the
                    // queue is emptied.
                    for (Iterator iterator = actionList.get().iterator(); iterator.hasNext();) {
                        AccountSetupListener setupListener = (AccountSetupListener) iterator.next();
                        if (setupListener != null) {
                            setupListener.onSetupFail();
                        }
                    }
                    actionList.get().clear();
                }
                break;
        }
    }

    @Override
    public void requestPurchase(final IapPurchase iapPurchase) throws VirtualStoreException {
        // The base class runs first and may throw VirtualStoreException before any listener is
        // queued.
        super.requestPurchase(iapPurchase);
        AccountSetupListener actionListener = new AccountSetupListener() {
            @Override
            public void onSetupFail() {
                iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                        new VirtualStoreException("samsung account setup failed"));
            }

            @Override
            public void onSetupSuccess() {
                final Activity activity = iapPurchase.getActivity();
                if (isPurchaseReady()) {
                    // Launches the purchase screen with request code 1 for the transaction's store
                    // SKU. The purchase is queued right after so handlePurchaseResponse can poll
                    // it.
                    samsungIAPHelper.startPurchase(activity,
                            1, getEnvars()
                                    .optString(KEY_ITEMGROUPID), iapPurchase.getIapTransaction()
                                    .getAppStoreSku());
                    iapPurchases.get().add(iapPurchase);
                } else {
                    iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                            new VirtualStoreException("samsung iap is not ready"));
                }
            }
        };
        actionList.get().add(actionListener);
        // If setup cannot start, the purchase fails immediately and its listener is dropped.
        if (!samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
            iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                    new VirtualStoreException("samsung iap is not ready"));
            actionList.get().remove(actionListener);
        }
    }

    @Override
    public void restorePurchase(final IapRestore iapRestore) {
        // Uses the same inbox paging as checkSubscriptions, but the kept entries go to the restore
        // instead.
        AccountSetupListener actionListener = new AccountSetupListener() {

            @Override
            public void onSetupFail() {
                iapRestore.setGalnofenException(new GalnofenException("Account Setup Fail"));
                iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
            }

            @Override
            public void onSetupSuccess() {
                getGalnofenServices().getTaskrunner().getThreadpoolExecutor().execute(new Runnable() {

                    @Override  public void run() {
                        if (isPurchaseReady()) {
                            String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            int pageNumber = 1;
                            boolean isRepeatable = true;
                            while (isRepeatable) {
                                Bundle vars = samsungIAPHelper.getItemsInbox(itemGroupId, pageNumber, 15, getEnvars()
                                        .optString(KEY_ITEMSINBOXSTARTDATE, "20000101"), sdf.format(date));
                                if (vars.getInt("STATUS_CODE") == 0) {
                                    ArrayList<String> listVO = vars
                                            .getStringArrayList("RESULT_LIST");
                                    if (listVO != null && listVO.size() > 0) {
                                        Iterator<String> iterator = listVO.iterator();
                                        while (iterator.hasNext()) {
                                            InBoxVO inBoxVO = new InBoxVO(iterator.next());
                                            // Keeps every entry whose type is neither "02" nor
                                            // "00", the inverse of the subscription filter.
                                            if (!(inBoxVO.getType().equals("02") || inBoxVO.getType().equals("00"))) {
                                                IapRestore.Sku sku = new IapRestore.Sku(getAppSku(inBoxVO.getItemId()),
                                                        inBoxVO.getItemId(),
                                                        getPurchaseResponse(vars
                                                                .getInt("STATUS_CODE"), inBoxVO));
                                                iapRestore.addSku(sku);
                                            }
                                        }
                                        pageNumber++;
                                    } else {
                                        logger.d("Bundle Value 'RESULT_LIST' is null. \n");
                                        isRepeatable = false;
                                        // Success is reported once, on the first empty page, after
                                        // all collected SKUs have been added.
                                        iapRestore.getIapRestoreListener().onIapRestoreSuccess(iapRestore);
                                    }
                                } else {
                                    logger.d(vars.getString("ERROR_STRING"));
                                    isRepeatable = false;
                                    // The error string becomes the restore's exception before the
                                    // failure callback, so the listener can read it.
                                    iapRestore.setGalnofenException(new GalnofenException(vars
                                            .getString("ERROR_STRING")));
                                    iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
                                }
                            }
                        } else {
                            iapRestore.setGalnofenException(new GalnofenException("Samsung IAP is not ready"));
                            iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
                        }
                    }
                });
            }
        };
        actionList.get().add(actionListener);

        if (!samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
            iapRestore.setGalnofenException(new GalnofenException("Account Setup Fail"));
            iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
            actionList.get().remove(actionListener);
        }
    }

    @Override
    protected void updateSkuDetails() {
        // On setup success, refreshes the product cache in pages of 15; a setup failure is
        // ignored.
        AccountSetupListener actionListener = new AccountSetupListener() {
            @Override
            public void onSetupFail() {
                //Can't do much
            }

            @Override
            public void onSetupSuccess() {
                if (isPurchaseReady()) {
                    iapProducts.cache(15);
                }
            }
        };
        actionList.get().add(actionListener);
        try {
            if (!samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
                actionList.get().remove(actionListener);
            }
        } catch (ActivityNotFoundException e) {
            getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();
        }
    }

    /**
     * Caches product details keyed by store item id. cache(int) clears and refills the HashMap on
     * the thread pool, while get may be called from other threads.
     */
    private class IapProducts {

        private HashMap<String, ItemVO> productList = new HashMap<String, ItemVO>();

        /**
         * Requests item pages starting at item 1 and advances by pageSize. With 15, requests start
         * at 1, 16, 31 and so on. Each status-0 page, including the final empty one, calls
         * onPackagesUpdateSuccess. For example, 20 items give pages of 15, 5 and 0, so the
         * callback fires three times.
         */
        public void cache(final int pageSize) {
            getGalnofenServices().getTaskrunner().getThreadpoolExecutor().execute(new Runnable() {

                @Override public void run() {
                    String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);
                    if (itemGroupId != null) {
                        // Clearing first lets products removed from the store drop out, but
                        // lookups during the refresh can miss.
                        productList.clear();
                        int startNumber = 1;
                        boolean isRepeatable = true;
                        while (isRepeatable) {
                            Bundle bundle = samsungIAPHelper.getItemList(itemGroupId, startNumber, pageSize, "10");
                            // The status is copied into the shared mErrorVO, so after a refresh it
                            // holds the last page's status rather than init's.
                            mErrorVO.setErrorCode(bundle.getInt("STATUS_CODE"));
                            mErrorVO.setErrorString(bundle.getString("ERROR_STRING"));
                            mErrorVO.setExtraString(bundle.getString("IAP_UPGRADE_URL"));

                            if (mErrorVO.getErrorCode() == 0) {
                                ArrayList<String> listVO = bundle.getStringArrayList("RESULT_LIST");

                                if (listVO != null && listVO.size() > 0) {
                                    Iterator<String> iterator = listVO.iterator();
                                    while (iterator.hasNext()) {
                                        ItemVO item = new ItemVO(iterator.next());
                                        cache(item);
                                    }
                                    startNumber = startNumber + pageSize;
                                } else {
                                    logger.d("Bundle Value 'RESULT_LIST' is null.\n");
                                    isRepeatable = false;
                                }
                                isPackagesDetailsCached = true;
                                getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();
                            } else {
                                logger.d(bundle.getString("ERROR_STRING"));
                                isRepeatable = false;
                                getVirtualStorePackagesUpdateCallback().onPackagesUpdateFail(
                                        new VirtualStoreException(bundle.getString("ERROR_STRING")));
                            }
                        }
                    } else {
                        getVirtualStorePackagesUpdateCallback().onPackagesUpdateFail(
                                new VirtualStoreException(("item group id not found")));
                    }
                }
            });
        }

        public void cache(ItemVO iapItem) {
            // A later item with the same id replaces the earlier one.
            productList.put(iapItem.getItemId(), iapItem);
        }

        public ItemVO get(String sku) {
            return productList.get(sku);
        }
    }

    /**
     * Callback queued in actionList and fired once account setup and helper init complete, or when
     * setup is cancelled.
     */
    private interface AccountSetupListener {

        public void onSetupSuccess();

        public void onSetupFail();

    }

    /**
     * Runs the helper's init off the main thread; onPostExecute then runs on the main thread.
     */
    private class InitTask extends AsyncTask<String, Object, Boolean> {

        @Override protected Boolean doInBackground(String... params) {
            boolean result = true;
            try {
                // On an exception the result becomes false and mErrorVO keeps its previous value.
                mErrorVO = samsungIAPHelper.init();
            } catch (Exception e) {
                logger.d(e.getMessage());
                result = false;
            }
            return result;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            boolean initSucceed = result;
            if (true == initSucceed) {
                // Code 0 marks the plugin ready, fires every queued listener's onSetupSuccess,
                // then empties the queue.
                if (mErrorVO.getErrorCode() == 0) {
                    isReady.set(true);
                    for (final Iterator iterator = actionList.get().iterator(); iterator.hasNext();) {
                        AccountSetupListener setupListener = (AccountSetupListener) iterator.next();
                        if (setupListener != null) {
                            setupListener.onSetupSuccess();
                        }
                    }
                    actionList.get().clear();
                } else if (mErrorVO.getErrorCode() == -1001) {
                    // The IAP service needs an upgrade: open the upgrade URL
                    new Runnable() {
                        @Override
                        public void run() {
                            // The Runnable runs directly on this thread. FLAG_ACTIVITY_NEW_TASK is
                            // required because the intent starts from the application context, not
                            // an activity. No listener is notified on this branch.
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(mErrorVO.getExtraString()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                getGalnofenContext().getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }.run();
                    logger.d(mErrorVO.getErrorString());
                } else {
                    isReady.set(false);
                    logger.d(mErrorVO.getErrorString());
                }
            } else {
                logger.i("initTask false...");
                isReady.set(false);
            }
            // At most one remaining listener gets onSetupFail. After a success the queue is
            // already empty, so nothing fires. For example, if init fails with three listeners
            // queued, only the first fails and the other two stay queued.
            AccountSetupListener setupListener = actionList.get().poll();
            if (setupListener != null) {
                setupListener.onSetupFail();
            }
        }
    }
}
