/*
 * Implements in-app purchases through the Fortumo payment SDK, configured by a services envar that
 * maps each store SKU to its service credentials. requestPurchase checks the configuration and the
 * product package, launches the payment screen and queues the purchase. onActivityResult takes the
 * oldest queued purchase and reports success, failure or cancel to its listener. restorePurchase
 * fetches purchase history for each configured non-consumable product on the thread pool.
 * Subscription checks fail at once, while login, logout and package consumption do nothing.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentRequest;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductType;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class FortumoiapPlugin extends BaseIapPlugin implements IapPlugin, ActivityLifecycleCallback {

    private static final Logger log = new Logger(FortumoiapPlugin.class);

    /**
     * Marks activity results started by makePayment; onActivityResult handles only this code and
     * forwards any other code to the base class.
     */
    private static final int REQUEST_CODE = 1234;

    /**
     * This holds purchases waiting for their activity result. requestPurchase adds to the tail
     * and onActivityResult polls from the head, so with several payments in flight, results pair
     * with the oldest request first.
     */
    private AtomicReference<LinkedList<IapPurchase>> iapPurchases = new AtomicReference<LinkedList<IapPurchase>>();
    /**
     * Passed as the timeout argument of getPurchaseHistory in restorePurchase; the whole lookup is
     * capped separately by the five-second wait on its future.
     */
    private int timeout = 1000;

    @Override
    public void init() {
        super.init();

        // The debug envar switches SDK logging and is false when absent.
        Fortumo.setLoggingEnabled(this.getEnvars().optBoolean("debug", false));
        Fortumo.enablePaymentBroadcast(this.getGalnofenContext().getContext(), "galnofen.android.fortumoiap.PAYMENT_BROADCAST_PERMISSION");
        // The queue is created only here, so init must run before requestPurchase or
        // onActivityResult touch it.
        iapPurchases.set(new LinkedList<IapPurchase>());
    }

    /**
     * Starts the payment screen under REQUEST_CODE so that its result comes back to
     * onActivityResult.
     */
    protected final void makePayment(Activity activity, PaymentRequest paymentRequest) {
        activity.startActivityForResult(paymentRequest.toIntent(activity), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // A result is consumed even when it produces no callback. For example, an unknown status
            // removes the purchase without notifying its listener.
            IapPurchase iapPurchase = iapPurchases.get().poll();
            if (iapPurchase != null) {
                // Missing data is checked before resultCode, so even a cancelled screen that
                // returns no intent is reported as a failure rather than a cancel.
                if (data == null) {
                    iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                            new VirtualStoreException("Fortumo purchase fail - intent data null"));
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    PaymentResponse paymentResponse = new PaymentResponse(data);
                    switch (paymentResponse.getBillingStatus()) {
                        // Status 2 means the payment was billed, 1 means pending and 3 means
                        // failed. Only billed payments reach onIapSuccess; a pending one fails.
                        case 2:
                            log.d("Fortumo.MESSAGE_STATUS_BILLED");
                            // The service config is looked up again from the transaction's store
                            // SKU, so that its secret can be stored with the purchase response in
                            // the shape getPurchaseResponse builds.
                            AppStoreSkuInfo info = deserializeAppStoreSku(iapPurchase.getIapTransaction().getAppStoreSku());
                            iapPurchase.getIapTransaction().setPurchaseResponse(getPurchaseResponse(info.secret, paymentResponse).toString());
                            // A JSON error here only loses the local price and title info; success
                            // is still reported below.
                            try {
                                JSONObject json = new JSONObject();
                                json.put("localCurrency", paymentResponse.getPriceCurrency());
                                json.put("localPrice", paymentResponse.getPriceAmount());
                                json.put("productTitle", paymentResponse.getProductName());
                                IapAppStoreInfo iapAppStoreInfo = new IapAppStoreInfo(json);
                                iapPurchase.getIapTransaction().setIapAppStoreReceiptInfo(iapAppStoreInfo);
                            } catch (JSONException e) {
                                log.d(e);
                            }
                            iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);
                            break;
                        case 1:
                            log.d("Fortumo.MESSAGE_STATUS_PENDING");
                            iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException("Fortumo purchase pending"));
                            break;
                        case 3:
                            log.d("Fortumo.MESSAGE_STATUS_FAILED");
                            iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, new VirtualStoreException("Fortumo purchase fail"));
                            break;

                        // Any other status logs nothing and calls no listener.
                        default:
                            break;
                    }
                } else {
                    // Any result code other than RESULT_OK, with data present, is treated as a
                    // user cancel.
                    iapPurchase.getIapPurchaseListener().onIapCanceled(iapPurchase);
                }
            }
        } else {
            super.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void consumePackages() {

    }

    @Override
    public void login(Activity activity) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void checkSubscriptions(IapSubscriptionCheck iapSubscriptionCheck) {
        // Every check fails at once through the subscription callback.
        getSubscriptionCallback().onCheckFail(new VirtualStoreException("Fortumo does not support subscription"));

    }

    @Override
    public IapAppStoreInfo getIapAppStoreInfo(String appStoreSku) {
        // No store info is available, so callers get null for every SKU.
        return null;
    }

    @Override
    public boolean isPurchaseReady() {
        // Readiness depends only on the SKU mappings being available; the SDK is not queried.
        return isSkuMappingsAvailable();
    }

    @Override
    public void requestPurchase(IapPurchase iapPurchase) throws VirtualStoreException {
        // The base class runs first, and an exception it throws stops the request before anything
        // below runs.
        super.requestPurchase(iapPurchase);

        AppStoreSkuInfo info = deserializeAppStoreSku(iapPurchase.getIapTransaction().getAppStoreSku());
        ProductPackage productPackage = getProductPackage(iapPurchase.getIapTransaction().getAppSku());

        // Both else branches report the same not-found failure: the outer one for a missing
        // service config, the inner one for a missing package or a package with no bundles.
        if (info != null) {
            if (productPackage != null && productPackage.getProductPackageBundles().size() > 0) {
                // status 2: the non-consumable product is already owned
                boolean paymentForProductOk = 2 != Fortumo.getNonConsumablePaymentStatus(
                        iapPurchase.getActivity(), info.serviceId, info.appSecret, productPackage.getName());
                if (paymentForProductOk) {
                    PaymentRequestBuilder paymentRequestBuilder = new PaymentRequestBuilder();
                    paymentRequestBuilder.setService(info.serviceId, info.appSecret);
                    // Without a configured displayString, the package description is shown
                    // instead.
                    if (info.displayString != null) {
                        paymentRequestBuilder.setDisplayString(info.displayString);
                    } else {
                        paymentRequestBuilder.setDisplayString(productPackage.getDescription());
                    }
                    // deserializeAppStoreSku defaults the multiplier to 0, so only a positive
                    // configured value is applied.
                    if (info.creditsMultiplier > 0) {
                        paymentRequestBuilder.setCreditsMultiplier(info.creditsMultiplier);
                    }
                    paymentRequestBuilder.setProductName(productPackage.getName());
                    paymentRequestBuilder.setPriceAmount(productPackage.getPrice());
                    // The consumable flag follows the first bundle's product type; any other type
                    // leaves the builder's default.
                    if (productPackage.getProductPackageBundles().get(0).getProduct().getType().equals(ProductType.Consumable)) {
                        paymentRequestBuilder.setConsumable(true);
                    } else if (productPackage.getProductPackageBundles().get(0).getProduct().getType().equals(ProductType.NonConsumable)) {
                        paymentRequestBuilder.setConsumable(false);
                    }
                    // The purchase is queued only on this path and only after the payment screen
                    // is launched, so failed checks never leave an entry for onActivityResult to
                    // poll.
                    makePayment(iapPurchase.getActivity(), paymentRequestBuilder.build());
                    iapPurchases.get().add(iapPurchase);
                } else {
                    iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                            new VirtualStoreException("Package " + iapPurchase.getIapTransaction().getAppSku() + " is already owned"));
                }
            } else {
                iapPurchase.getIapPurchaseListener().onIapFailed(
                        iapPurchase,
                        new VirtualStoreException("Package " + iapPurchase.getIapTransaction().getAppSku() + " not found"));
            }
        } else {
            iapPurchase.getIapPurchaseListener().onIapFailed(
                    iapPurchase,
                    new VirtualStoreException("Package " + iapPurchase.getIapTransaction().getAppSku() + " not found"));
        }
    }

    @Override
    public void restorePurchase(final IapRestore restore) {
        try {
            // The current activity is captured once and used by every history lookup on the worker
            // thread.
            final Activity activity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();

            JSONObject services = getEnvars().optJSONObject("services");
            // Each key of the services envar is a store SKU; keys for which getAppSku returns null
            // are skipped.
            Iterator<String> it = services.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (services.has(key)) {
                    final AppStoreSkuInfo info = deserializeAppStoreSku(key);
                    String productName = getAppSku(key);
                    if (productName != null) {
                        ProductPackage productPackage = getProductPackage(productName);
                        // Only products whose first bundle is non-consumable are restored;
                        // consumables are never looked up.
                        if (productPackage.getProductPackageBundles().get(0).getProduct().getType().equals(ProductType.NonConsumable)) {
                            Callable<List<PaymentResponse>> callable = new Callable<List<PaymentResponse>>() {
                                @Override
                                public List<PaymentResponse> call() throws Exception {
                                    return Fortumo.getPurchaseHistory(activity, info.serviceId, info.appSecret, timeout);
                                }
                            };
                            // The history call runs on the shared thread pool while this thread
                            // blocks for up to five seconds; a longer wait throws
                            // TimeoutException.
                            Future<List<PaymentResponse>> future = getGalnofenServices().getTaskrunner().getThreadpoolExecutor().submit(callable);

                            List<PaymentResponse> purchaseHistory = future.get(5, TimeUnit.SECONDS);
                            for (PaymentResponse paymentResponse : purchaseHistory) {
                                // Every returned payment adds one Sku, so a service with three
                                // history entries adds three, each with the app SKU, the store SKU
                                // and the secret-wrapped response.
                                restore.addSku(new IapRestore.Sku(productName, key, getPurchaseResponse(info.secret, paymentResponse)));
                            }
                        }
                    }
                }
            }

            // Success is reported only after every key is processed. Any exception from the loop,
            // such as a history timeout, goes to onIapRestoreFailed instead, and SKUs added before
            // it stay on the restore.
            restore.getIapRestoreListener().onIapRestoreSuccess(restore);
        } catch (Exception e) {
            restore.getIapRestoreListener().onIapRestoreFailed(restore);
        }

    }

    @Override
    protected void updateSkuDetails() {
        // Package updates succeed at once, without fetching details from the SDK.
        getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();
    }

    /**
     * Reads the services envar entry keyed by the store SKU into an AppStoreSkuInfo, or returns
     * null when the services object or the entry is absent. For example, services
     * {"gold":{"serviceId":"a","appSecret":"b","secret":"c"}} with SKU "gold" gives an info with
     * no display string and a multiplier of 0.
     */
    private AppStoreSkuInfo deserializeAppStoreSku(String appStoreSku) {
        AppStoreSkuInfo info = null;
        JSONObject services = getEnvars().optJSONObject("services");
        if (services != null && appStoreSku != null) {
            JSONObject service = services.optJSONObject(appStoreSku);
            if (service != null) {
                String serviceId = service.optString("serviceId");
                String appSecret = service.optString("appSecret");
                String secret = service.optString("secret");
                if (serviceId != null && appSecret != null && secret != null) {
                    info = new AppStoreSkuInfo();
                    info.serviceId = serviceId;
                    info.appSecret = appSecret;
                    info.secret = secret;
                    // A missing displayString is null, so the package description is used instead.
                    info.displayString = service.optString("displayString", null);
                    info.creditsMultiplier = service.optDouble("creditsMultiplier", 0);
                } else {
                    log.d("Not enough information to make payment");
                }
            } else {
                log.d("Services " + appStoreSku + " cannot be get");
            }
        } else {
            log.d("Services " + appStoreSku + " cannot be get");
        }
        return info;
    }

    /**
     * Builds {"secret":..., "paymentResponse":{...}} from the SDK response. A null response yields
     * only the secret, and a JSON error returns whatever had been added before it.
     */
    private JSONObject getPurchaseResponse(String secret, PaymentResponse paymentResponse) {
        JSONObject paymentResponseJSON = new JSONObject();
        try {
            paymentResponseJSON.put("secret", secret);
            if (paymentResponse != null) {
                JSONObject paymentResponseContent = new JSONObject();
                paymentResponseContent.put("billingStatus", paymentResponse.getBillingStatus());
                paymentResponseContent.put("creditAmount", paymentResponse.getCreditAmount());
                paymentResponseContent.put("creditName", paymentResponse.getCreditName());
                paymentResponseContent.put("date", paymentResponse.getDate());
                paymentResponseContent.put("messageId", paymentResponse.getMessageId());
                paymentResponseContent.put("paymentCode", paymentResponse.getPaymentCode());
                paymentResponseContent.put("priceAmount", paymentResponse.getPriceAmount());
                paymentResponseContent.put("priceCurrency", paymentResponse.getPriceCurrency());
                paymentResponseContent.put("productName", paymentResponse.getProductName());
                paymentResponseContent.put("serviceId", paymentResponse.getServiceId());
                paymentResponseContent.put("sku", paymentResponse.getSku());
                paymentResponseContent.put("userId", paymentResponse.getUserId());

                paymentResponseJSON.put("paymentResponse", paymentResponseContent);
            }
        } catch (JSONException e) {
        }

        return paymentResponseJSON;
    }

    /**
     * Service settings for one store SKU: serviceId and appSecret identify the service to the SDK,
     * secret is stored with purchase responses, and displayString and creditsMultiplier optionally
     * shape the payment request.
     */
    private class AppStoreSkuInfo {
        String serviceId;
        String secret;
        String appSecret;
        String displayString;
        double creditsMultiplier;
    }
}
