/*
 * Exposes the Fortumo payment flow to native code through plain Java methods that take and return
 * opaque Object handles. payment_request_create() and service_request_create() make request
 * handles, which the matching setters fill before they go to makePayment(), findPayment(),
 * findService() or findPaymentHistory(). The response getters cast their handle back and read one
 * field. init(), called from the constructor, registers one broadcast receiver and one preferences
 * listener, and terminate() removes them; each *_delete method is empty, so garbage collection
 * frees a handle once nothing refers to it.
 */
package plugin.fortumo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fortumo.android.Fortumo;
import com.fortumo.android.di;
import com.fortumo.android.dr;
import com.fortumo.android.eo;
import com.ideaworks3d.marmalade.LoaderActivity;

public class S3ELoader {
    /**
     * The same key the Lua loader uses for the UI flag; makePayment() resets it and passes its
     * name in the intent.
     */
    private static final String PREFERENCES_UI_STATE = "plugin.fortumo.UI_STATE_CHANGE";
    /**
     * A fixed permission name, passed both to Fortumo.enablePaymentBroadcast and as the permission
     * the receiver requires, so the two always match.
     */
    private static final String PERMISSION = "plugin.fortumo.PAYMENT_BROADCAST_PERMISSION";

    /**
     * Cleared to null at the start of each payment; volatile so a write on one thread is seen on
     * the others without locking.
     */
    volatile PaymentResponseWrapper pendingResponse;
    /**
     * While this is true, makePayment() returns -1; it is set only after the payment activity has
     * been started.
     */
    volatile boolean paymentInProgress = false;

    private BroadcastReceiver broadcastReceiver;
    private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;

    public S3ELoader() {
        init();
    }

    /**
     * Only passes a message to di.b when a permission is missing, and never throws.
     */
    private void checkPermission(String permission) {
        int result = LoaderActivity.m_Activity.checkCallingOrSelfPermission(permission);

        if (result != PackageManager.PERMISSION_GRANTED) {
            di.b(String.format("Required permission \"%s\" is NOT granted.", permission));
        }
    }

    /**
     * Declared native, so the call goes into a native library that must already be loaded;
     * otherwise it throws UnsatisfiedLinkError.
     */
    public native void OnStatusChangeCallback(Object user, int status);

    /**
     * Looks up a payment for the given request.
     */
    public void findPayment(Object request, int user) {
        // The request is built into an intent only to read back its product name, service id and
        // secret from the extras, which are then checked for emptiness.
        PaymentRequestWrapper wrapper = (PaymentRequestWrapper) request;
        Intent intent = wrapper.build().toIntent(LoaderActivity.m_Activity);

        String productName = intent.getStringExtra("com.fortumo.android.extra.PRODUCT_NAME");
        String serviceId = intent.getStringExtra("com.fortumo.android.extra.SERVICE_ID");
        String appSecret = intent.getStringExtra("com.fortumo.android.extra.APP_SECRET");

        if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret))
            throw new IllegalArgumentException("Unable to find payment for the request. productName, serviceId and appSecret cannot be empty.");

        // user is handed to the thread unchanged; start() returns at once, so this method does not
        // wait for the lookup.
        new S3EFindPaymentThread(this, serviceId, appSecret, productName, user).start();
    }

    /**
     * Fields b and c hold the serviceId and appSecret set by service_request_setService(), and
     * both must be non-empty; the ServiceRequest itself is then passed to eo.a.
     */
    public void findPaymentHistory(Object request, int user) {
        ServiceRequest wrapper = (ServiceRequest) request;

        if (TextUtils.isEmpty(wrapper.b) || TextUtils.isEmpty(wrapper.c))
            throw new IllegalArgumentException("Unable to find service for the request. serviceId and appSecret cannot be empty.");

        eo.a(LoaderActivity.m_Activity, wrapper, new S3EFindPaymentHistoryListener(this, user));
    }

    /**
     * Same checks as findPaymentHistory(), but the request goes to eo.b with an
     * S3EFindServiceListener that carries user.
     */
    public void findService(Object request, int user) {
        ServiceRequest wrapper = (ServiceRequest) request;

        if (TextUtils.isEmpty(wrapper.b) || TextUtils.isEmpty(wrapper.c))
            throw new IllegalArgumentException("Unable to find service for the request. serviceId and appSecret cannot be empty.");

        eo.b(LoaderActivity.m_Activity, wrapper, new S3EFindServiceListener(this, user));
    }

    /**
     * Each part is guarded by a null check, so calling init() again while registered does nothing,
     * and after terminate() clears the fields it registers fresh objects. Unlike the Lua loader,
     * this registers the receiver up front, whether or not any callback exists.
     */
    public void init() {
        if (broadcastReceiver == null) {
            Fortumo.enablePaymentBroadcast(LoaderActivity.m_Activity, PERMISSION);

            broadcastReceiver = new S3EPaymentStatusReceiver(this);
            IntentFilter filter = new IntentFilter("com.fortumo.android.PAYMENT_STATUS_CHANGED");
            LoaderActivity.m_Activity.registerReceiver(broadcastReceiver, filter, PERMISSION, null);
        }

        if (preferencesListener == null) {
            preferencesListener = new S3EPreferencesChangeListener(this);

            SharedPreferences preferences = LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);

            preferences.registerOnSharedPreferenceChangeListener(preferencesListener);
        }
    }

    /**
     * Returns -1 when a payment is already in progress and 0 once the payment UI has been
     * launched. Invalid input throws before paymentInProgress is set.
     */
    public int makePayment(Object request) {
        PaymentRequestWrapper wrapper = (PaymentRequestWrapper) request;

        if (paymentInProgress) {
            di.a("Another payment request was ignored");
            return -1;
        }
        di.a("Starting payment. Fortumo in-app library v9.0 build 41");

        // The request is turned into an intent first, so the check below can read the product type
        // and name from its extras.
        Intent intent = wrapper.build().toIntent(LoaderActivity.m_Activity);
        intent.putExtra("com.fortumo.android.extra.UI_FINISH_KEY", PREFERENCES_UI_STATE);

        // Product type 1 marks a non-consumable payment.
        if (intent.getIntExtra("com.fortumo.android.extra.PRODUCT_TYPE", 0) == 1 &&
                TextUtils.isEmpty(intent.getStringExtra("com.fortumo.android.extra.PRODUCT_NAME"))) {
            throw new IllegalArgumentException("Payment is non-consumable but no valid product name was specified.");
        }

        // These checks only report a missing permission; none of them blocks the payment.
        checkPermission(Manifest.permission.INTERNET);
        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(Manifest.permission.READ_PHONE_STATE);
        checkPermission(Manifest.permission.RECEIVE_SMS);
        checkPermission(Manifest.permission.SEND_SMS);

        // The previous response and the UI flag are reset before the activity starts, and
        // paymentInProgress is set only after startActivityForResult() returns.
        pendingResponse = null;

        SharedPreferences preferences = LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_UI_STATE, false);
        dr.a(editor);

        // 234567 is the request code Android hands back with the activity's result.
        LoaderActivity.m_Activity.startActivityForResult(intent, 234567);

        paymentInProgress = true;

        // Start the background thread that follows this payment.
        new S3EPaymentStateThread(this).start();

        return 0;
    }

    /**
     * Request Builder functions.
     */
    public Object payment_request_create() {
        // Each call makes a new wrapper; the returned Object is the handle that the setters and
        // makePayment() cast back.
        return new PaymentRequestWrapper(this);
    }

    /**
     * Has no body: the wrapper is garbage-collected once no reference to it remains.
     */
    public void payment_request_delete(Object ref) {
        // Java GC deletes it.
    }

    /**
     * Each setter casts the handle and forwards one value; a handle of any other type raises
     * ClassCastException.
     */
    public void payment_request_setConsumable(Object request, boolean consumable) {
        ((PaymentRequestWrapper) request).setConsumable(consumable);
    }

    public void payment_request_setCreditsMultiplier(Object request, double multiplier) {
        ((PaymentRequestWrapper) request).setCreditsMultiplier(multiplier);
    }

    public void payment_request_setDisplayString(Object request, String displayString) {
        ((PaymentRequestWrapper) request).setDisplayString(displayString);
    }

    public void payment_request_setIcon(Object request, int icon) {
        ((PaymentRequestWrapper) request).setIcon(icon);
    }

    public void payment_request_setPriceAmount(Object request, String amount) {
        ((PaymentRequestWrapper) request).setPriceAmount(amount);
    }

    public void payment_request_setPriceCurrency(Object request, String currency) {
        ((PaymentRequestWrapper) request).setPriceCurrency(currency);
    }

    public void payment_request_setProductName(Object request, String productName) {
        ((PaymentRequestWrapper) request).setProductName(productName);
    }

    public void payment_request_setService(Object request, String serviceId, String appSecret) {
        ((PaymentRequestWrapper) request).setService(serviceId, appSecret);
    }


    public void payment_response_delete(Object response) { /* java GC does this */ }

    /**
     * The getters below each read one field from a PaymentResponseWrapper handle, such as one
     * returned by service_response_getServicePaymentAtIndex().
     */
    public int payment_response_getBillingStatus(Object response) {
        return ((PaymentResponseWrapper) response).getBillingStatus();
    }

    public String payment_response_getCreditAmount(Object response) {
        return ((PaymentResponseWrapper) response).getCreditAmount();
    }

    public String payment_response_getCreditName(Object response) {
        return ((PaymentResponseWrapper) response).getCreditName();
    }

    /**
     * Returns the message id as a string, through getMessageIdString().
     */
    public String payment_response_getMessageId(Object response) {
        return ((PaymentResponseWrapper) response).getMessageIdString();
    }

    public String payment_response_getPaymentCode(Object response) {
        return ((PaymentResponseWrapper) response).getPaymentCode();
    }

    public String payment_response_getPriceAmount(Object response) {
        return ((PaymentResponseWrapper) response).getPriceAmount();
    }

    public String payment_response_getPriceCurrency(Object response) {
        return ((PaymentResponseWrapper) response).getPriceCurrency();
    }

    public String payment_response_getProductName(Object response) {
        return ((PaymentResponseWrapper) response).getProductName();
    }

    public String payment_response_getServiceId(Object response) {
        return ((PaymentResponseWrapper) response).getServiceId();
    }

    public String payment_response_getSku(Object response) {
        return ((PaymentResponseWrapper) response).getSku();
    }

    public String payment_response_getUserId(Object response) {
        return ((PaymentResponseWrapper) response).getUserId();
    }

    /**
     * Service request builder.
     */

    public Object service_request_create() {
        // The ServiceRequest's b, c and d fields are filled by the two setters below.
        return new ServiceRequest(this);
    }

    public void service_request_delete(Object s) { /* java GC does this */ }

    /**
     * Writes serviceId to b and appSecret to c, the fields that findService() and
     * findPaymentHistory() check.
     */
    public void service_request_setService(Object service, String serviceId, String appSecret) {
        ServiceRequest req = (ServiceRequest) service;
        req.b = serviceId;
        req.c = appSecret;
    }

    /**
     * Stores the value in field d as given; unlike the Lua loader, which turns 0 into 2000, this
     * applies no default.
     */
    public void service_request_setTimeout(Object ref, int timeoutInMillis) {
        ((ServiceRequest) ref).d = timeoutInMillis;
    }

    public void service_response_delete(Object s) { /* java GC does this */ }

    public String service_response_getServiceId(Object response) {
        ServiceResponse wrapper = (ServiceResponse) response;
        return wrapper.serviceId;
    }

    /**
     * Each call wraps the payment in a new PaymentResponseWrapper, so two calls with the same
     * index return two different handles.
     */
    public Object service_response_getServicePaymentAtIndex(Object response, int index) {
        ServiceResponse wrapper = (ServiceResponse) response;
        // Throws when index is outside 0 to count-1, or when payments is null, so callers should check
        // service_response_getServicePaymentsCount first.
        return new PaymentResponseWrapper(this, wrapper.payments.get(index));
    }

    public int service_response_getServicePaymentsCount(Object response) {
        ServiceResponse wrapper = (ServiceResponse) response;
        // A null payments list counts as 0, so a loop from 0 to this count never touches the list.
        return wrapper.payments != null ? wrapper.payments.size() : 0;
    }

    public int service_response_getServiceStatus(Object response) {
        ServiceResponse wrapper = (ServiceResponse) response;
        return wrapper.serviceStatus;
    }

    public void setLoggingEnabled(boolean enabled) {
        Fortumo.setLoggingEnabled(enabled);
    }

    /**
     * Undoes init(): removes the listener from the same preferences file and unregisters the
     * receiver, nulling each field so that init() can register again. Always returns 0.
     */
    public int terminate() {
        if (preferencesListener != null) {
            SharedPreferences preferences = LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);

            preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener);
            preferencesListener = null;
        }

        if (broadcastReceiver != null) {
            LoaderActivity.m_Activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        return 0;
    }
}
