/*
 * Bridges a Lua runtime to the Fortumo payment library. invoke() registers a Lua library of
 * functions and status constants; each function reads its arguments from the Lua stack, calls
 * Fortumo, and keeps any Lua listener as a registry reference for later results. A Lua caller
 * builds a request table with createPaymentRequest(), fills it with the setter functions, and
 * passes it to makePayment() with an optional listener. makePayment() resets a shared-preferences
 * flag and registers a preferences listener; when any callback is set it also registers a
 * permission-protected broadcast receiver, then launches the payment activity and a thread. The
 * receiver, the preferences listener and both callback references are shared state guarded by lock
 * or volatile fields, and onExiting() releases them all.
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

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.fortumo.android.di;
import com.fortumo.android.dr;
import com.fortumo.android.dv;
import com.fortumo.android.eo;
import com.fortumo.android.es;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Iterator;
import java.util.List;

/**
 * Implements the Lua interface for the Fortumo plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Shared-preferences file that holds the payment UI flag and that the preferences listener is
     * registered on; registering and unregistering both use this name, so both reach the same
     * SharedPreferences instance.
     */
    private static final String PREFERENCES_NAME = "com.fortumo.android.PREFS";
    /**
     * Key of the boolean flag that makePayment() resets to false; makePayment() also passes the
     * key's name to the payment intent as the UI_FINISH_KEY extra.
     */
    private static final String PREFERENCES_UI_STATE = "plugin.fortumo.UI_STATE_CHANGE";

    // Value types understood by pushFieldValues().
    static final int TYPE_STRING = 0;
    static final int TYPE_NUMBER = 1;
    /**
     * TYPE_NUMBER and TYPE_INT are handled the same way: both read a Lua number and store it as a
     * double, so an integer field can end up holding a fraction.
     */
    static final int TYPE_INT = 2;
    static final int TYPE_BOOLEAN = 3;

    /**
     * Set once in the constructor from CoronaEnvironment; receivers, preferences, permission
     * checks and the payment launch all go through it.
     */
    CoronaActivity activity;
    /**
     * Stops overlapping payments: makePayment() returns at once while it is true. Volatile so a
     * write on one thread is seen on the others without locking.
     */
    volatile boolean paymentInProgress;
    /**
     * Monitor for registering and unregistering paymentReceiver and preferencesListener, so two
     * threads cannot both see null and register twice, or unregister the same object twice.
     */
    private Object lock;
    /**
     * At most one receiver is registered at a time; null means none is registered.
     */
    private BroadcastReceiver paymentReceiver;
    /**
     * Registry reference to the listener given to makePayment for the payment in progress.
     */
    volatile int paymentCallbackRef;
    /**
     * Registry reference to the listener given to setPaymentCallback, or REFNIL when none is set;
     * while this or paymentCallbackRef is set, the payment receiver stays registered.
     */
    volatile int paymentStatusCallbackRef;
    /**
     * Cleared to null at the start of each makePayment() call, so a result from an earlier payment
     * is not kept for the new one.
     */
    volatile PaymentResult pendingResult;
    /**
     * Registered on the PREFERENCES_NAME file by makePayment(); null while no listener is
     * registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;
    /**
     * Built as the package name plus ".PAYMENT_BROADCAST_PERMISSION" and passed both to
     * Fortumo.enablePaymentBroadcast and as the permission the receiver requires, so the two
     * always match.
     */
    private String permissionName;

    /**
     * Creates a new Lua interface to this plugin.
     */
    public LuaLoader() {
        // Store the CoronaActivity instance reference.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // Construction fails outright when there is no activity, because every Android call below
        // needs one.
        if (activity == null)
            throw new IllegalArgumentException("Activity cannot be null.");
        this.activity = activity;
        // The plugin hears when the runtime exits, to release its receivers and Lua references.
        CoronaEnvironment.addRuntimeListener(this);

        // REFNIL means "no listener"; every unref below is guarded by a comparison against it.
        paymentCallbackRef = CoronaLua.REFNIL;
        paymentStatusCallbackRef = CoronaLua.REFNIL;
        preferencesListener = null;
        permissionName = activity.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION";
        lock = new Object();
        paymentInProgress = false;

        // Runs once per loader, before any receiver exists, with the same permission name the
        // receiver later requires.
        Fortumo.enablePaymentBroadcast(this.activity, permissionName);
    }

    /**
     * Registers the plugin's functions and constants into Lua.
     *
     * @param L the Lua state
     * @return the number of return parameters from the function
     */
    @Override
    public int invoke(LuaState L) {
        // Each wrapper is a NamedJavaFunction built around this loader; the name each one reports
        // becomes its key in the library table.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new createPaymentRequestWrapper(this),
                new findServiceWrapper(this),
                new findPaymentHistoryWrapper(this),
                new findPaymentWrapper(this),
                new makePaymentWrapper(this),
                new setLoggingEnabledWrapper(this),
                new setPaymentCallbackWrapper(this)
        };

        // Register this plugin into Lua with the following function names.
        String libName = L.toString(1);
        // L.toString(1) is the module name passed in by require(). register() adds the functions
        // to the table of that name and leaves the table on top of the stack, which is why each
        // constant below is stored at index -2 after its push.
        L.register(libName, luaFunctions);

        // Add constants.
        L.pushString("9.0");
        // setField pops the pushed value and writes it into the library table just below it, so
        // the table is back on top for the next pair.
        L.setField(-2, "VERSION");
        L.pushInteger(0);
        // The BILLING_STATUS_* values 0 to 4 are what Lua code compares against the billingStatus
        // field of the tables built by pushPaymentTable().
        L.setField(-2, "BILLING_STATUS_NOT_SENT");
        L.pushInteger(1);
        L.setField(-2, "BILLING_STATUS_PENDING");
        L.pushInteger(2);
        L.setField(-2, "BILLING_STATUS_BILLED");
        L.pushInteger(3);
        L.setField(-2, "BILLING_STATUS_FAILED");
        L.pushInteger(4);
        L.setField(-2, "BILLING_STATUS_USE_ALTERNATIVE_METHOD");
        L.pushInteger(0);
        // SERVICE_STATUS_* start again at 0 and are compared against the serviceStatus field that
        // pushServiceResponseTable() sets.
        L.setField(-2, "SERVICE_STATUS_UNKNOWN");
        L.pushInteger(1);
        L.setField(-2, "SERVICE_STATUS_AVAILABLE");
        L.pushInteger(2);
        L.setField(-2, "SERVICE_STATUS_UNAVAILABLE");

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    /**
     * Single-field form: because the second name is null, pushFieldValues skips it and only Lua
     * argument 2 is read.
     */
    int pushStringOrNumberField(LuaState L, String fieldName, int valueType) {
        return pushFieldValues(L, fieldName, null, valueType);
    }

    /**
     * Copies one or two Lua arguments into the table at stack index 1. e counts the names already
     * handled, so the first non-null name reads argument 2 and the second reads argument 3; with
     * names "serviceId" and "appSecret", arguments 2 and 3 land under those keys. Returns 0
     * because nothing is returned to Lua.
     */
    int pushFieldValues(LuaState L, String firstFieldName, String secondFieldName, int valueType) {
        String[] names = new String[]{firstFieldName, secondFieldName};

        // Each non-null field name takes the next Lua argument after the table.
        for (int i = 0, e = 0; i < names.length; i++) {
            String name = names[i];
            // A null name uses up no argument, because e is not advanced for it.
            if (name == null) continue;

            // Only string setters accept nil, which removes the field; for numbers and booleans,
            // the check* calls below raise a Lua error on nil or on a value of the wrong type.
            if (TYPE_STRING == valueType && L.isNil(e + 2))
                L.pushNil();
            else {
                // valueType contains the value type
                switch (valueType) {
                    case TYPE_STRING:
                        String value = L.checkString(e + 2);
                        L.pushString(value);
                        break;
                    case TYPE_NUMBER:
                    case TYPE_INT:
                        double number = L.checkNumber(e + 2);
                        L.pushNumber(number);
                        break;
                    case TYPE_BOOLEAN:
                        boolean booleanValue = L.checkBoolean(e + 2);
                        L.pushBoolean(booleanValue);
                        break;
                    // An unknown valueType stores nil, removing the field from the table.
                    default:
                        L.pushNil();
                        break;
                }
            }
            // setField pops the value and writes it to the table at index 1, so the stack ends
            // each pass as it began.
            L.setField(1, name);
            e++;
        }
        return 0;
    }

    /**
     * The result task runs on the UI thread. unregisterReceiver tells it whether to remove the payment
     * receiver afterwards.
     */
    void dispatchPaymentResult(final CoronaRuntimeTaskDispatcher dispatcher, final PaymentResult result, final boolean unregisterReceiver) {
        // The task is posted, not run directly, so it always executes on the UI thread, even when
        // this is called from a receiver or a background thread.
        activity.runOnUiThread(new PaymentResultTask(this, unregisterReceiver, result, dispatcher));
    }

    /**
     * Pushes one new table and leaves it on top of the stack for the caller. billingStatus is
     * always set; each null string is skipped, so that field reads as nil in Lua rather than as an
     * empty string.
     */
    final void pushPaymentTable(LuaState L, int billingStatus, String creditAmount, String creditName, String messageId,
                                String paymentCode, String priceAmount, String priceCurrency,
                                String productName, String sku, String serviceId,
                                String userId) {
        // create new table on stack
        L.newTable();
        // top is an absolute index, so the pushes that follow do not change where setField writes.
        int top = L.getTop();

        // bind values
        String[] names = new String[]{"creditAmount", "creditName", "messageId",
                "paymentCode", "priceAmount", "priceCurrency", "productName", "sku", "serviceId", "userId"
        };

        // names and values are matched by position; a new field must go at the same place in both
        // arrays.
        String[] values = new String[]{creditAmount, creditName, messageId,
                paymentCode, priceAmount, priceCurrency, productName, sku, serviceId, userId
        };

        L.pushNumber(billingStatus);
        L.setField(top, "billingStatus");

        for (int i = 0, size = values.length; i < size; i++) {
            String value = values[i];
            if (value == null) continue;

            L.pushString(value);
            L.setField(top, names[i]);
        }
    }

    /**
     * Leaves a table with serviceStatus, serviceId and payments on top of the stack; payments is
     * always a table and is empty when the list is null. Each list element is cast to
     * PaymentResponse, so an element of any other type raises ClassCastException.
     */
    @SuppressWarnings("rawtypes")
    void pushServiceResponseTable(LuaState L, int serviceStatus, String id,
                                          List payments) {
        // create new table on stack
        L.newTable();
        int top = L.getTop();

        // bind values
        L.pushNumber(serviceStatus);
        L.setField(top, "serviceStatus");

        L.pushString(id);
        L.setField(top, "serviceId");

        // create a table for payments list
        L.newTable();
        // Absolute index of the payments table, which stays valid while each payment table is
        // pushed above it.
        int payTop = L.getTop();

        if (payments != null) {
            for (Iterator iterator = payments.iterator(); iterator.hasNext(); ) {
                PaymentResponse payment = (PaymentResponse) iterator.next();

                // messageId is a long and is passed as its decimal string, for example 42 becomes
                // "42". After the call, ref pops the new table and stores it in the payments table
                // under the next free integer key, so the payments become entries 1, 2, 3 in list
                // order.
                pushPaymentTable(
                        L,
                        payment.getBillingStatus(),
                        payment.getCreditAmount(),
                        payment.getCreditName(),
                        Long.toString(payment.getMessageId()),
                        payment.getPaymentCode(),
                        payment.getPriceAmount(),
                        payment.getPriceCurrency(),
                        payment.getProductName(),
                        payment.getSku(),
                        payment.getServiceId(),
                        payment.getUserId()
                );
                // store the payment table into the payments list
                L.ref(payTop);
            }
        }

        // bind the payments table to response table
        L.setField(top, "payments");
    }

    /**
     * Only passes a message to di.b when a permission is missing; it never throws, so
     * makePayment() goes on to launch the payment regardless.
     */
    private void checkPermission(String permission) {
        int result = activity.checkCallingOrSelfPermission(permission);

        if (result != PackageManager.PERMISSION_GRANTED) {
            di.b(String.format("Required permission \"%s\" is NOT granted.", permission));
        }
    }

    /**
     * A new dispatcher is built on each call; if a receiver already exists, it is left as it is,
     * with the dispatcher it was built with. Registering with permissionName means only senders
     * holding that permission reach the receiver.
     */
    private void registerPaymentReceiver(LuaState L) {
        final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

        synchronized (lock) {
            if (paymentReceiver == null) {

                paymentReceiver = new PaymentStatusReceiver(this, dispatcher);
                IntentFilter filter = new IntentFilter("com.fortumo.android.PAYMENT_STATUS_CHANGED");
                activity.registerReceiver(paymentReceiver, filter, permissionName, null);
            }
        }
    }

    /**
     * Clearing the field lets a later registerPaymentReceiver() register a fresh receiver; when
     * none is registered this does nothing.
     */
    final void unregisterPaymentReceiver(LuaState L) {
        synchronized (lock) {
            if (paymentReceiver != null) {
                activity.unregisterReceiver(paymentReceiver);
                paymentReceiver = null;
            }
        }
    }

    /**
     * Like registerPaymentReceiver(), this leaves an existing listener in place and registers only
     * when none exists.
     */
    private void registerPreferencesListener(LuaState L) {
        final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

        synchronized (lock) {
            if (preferencesListener == null) {
                preferencesListener = new PreferencesChangeListener(this, dispatcher);

                SharedPreferences preferences = activity.getSharedPreferences(
                        PREFERENCES_NAME, Context.MODE_PRIVATE);

                preferences.registerOnSharedPreferenceChangeListener(preferencesListener);
            }
        }
    }

    /**
     * Looks up the same preferences file, so the listener is removed from the object it was added
     * to.
     */
    private void unregisterPreferencesListener(LuaState L) {
        synchronized (lock) {
            if (preferencesListener != null) {
                SharedPreferences preferences = activity.getSharedPreferences(
                        PREFERENCES_NAME, Context.MODE_PRIVATE);

                preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener);
                preferencesListener = null;
            }
        }
    }

    /**
     * Argument 1 must be a boolean; checkBoolean raises a Lua error otherwise, before Fortumo is
     * called.
     */
    final int setLoggingEnabled(LuaState L) {
        boolean enabled = L.checkBoolean(1);
        Fortumo.setLoggingEnabled(enabled);
        return 0;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    /**
     * The old reference is released first, so calling this with nil or a non-function clears the
     * status callback. Afterwards the receiver is registered if either callback is set and
     * unregistered when both are REFNIL.
     */
    final int setPaymentCallback(LuaState L) {
        if (paymentStatusCallbackRef != CoronaLua.REFNIL) {
            L.unref(LuaState.REGISTRYINDEX, paymentStatusCallbackRef);
            paymentStatusCallbackRef = CoronaLua.REFNIL;
        }

        // A non-function argument makes checkType throw; the exception is swallowed and the
        // reference stays REFNIL.
        try {
            // Listener callback index
            int listener = 1;

            L.checkType(listener, LuaType.FUNCTION);
            L.pushValue(listener);
            paymentStatusCallbackRef = L.ref(LuaState.REGISTRYINDEX);
        } catch (Exception ignored) {
        }

        if (paymentStatusCallbackRef != CoronaLua.REFNIL || paymentCallbackRef != CoronaLua.REFNIL) {
            registerPaymentReceiver(L);
        } else {
            unregisterPaymentReceiver(L);
        }
        return 0;
    }

    @SuppressWarnings("rawtypes")
    final int findService(LuaState L) {
        // Dispatcher for the calling Lua state, handed to FindServiceListener together with the
        // callback reference.
        final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

        // The listener in argument 2 is optional: if it is not a function, callback stays REFNIL
        // and the request is still sent.
        int callback = CoronaLua.REFNIL;
        try {
            // Listener index
            int listener = 2;

            // Set the Lua function listener for callback. (Raises an exception if not found.)
            L.checkType(listener, LuaType.FUNCTION);
            L.pushValue(listener);
            callback = L.ref(LuaState.REGISTRYINDEX);
        } catch (Exception ignored) {
        }

        int index = 1;

        // toInteger gives 0 for a missing timeout, and the call below replaces 0 with 2000; for
        // example, timeout = 5000 passes 5000, and no timeout passes 2000.
        L.getField(index, "timeout");
        int timeout = L.toInteger(-1);
        L.pop(1);

        L.getField(index, "serviceId");
        String serviceId = L.toString(-1);
        L.pop(1);

        L.getField(index, "appSecret");
        String appSecret = L.toString(-1);
        L.pop(1);

        // TextUtils.isEmpty treats null and "" alike, so a missing field and an empty string both
        // raise this error.
        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret))
            throw new IllegalArgumentException("Unable to find service for the request. serviceId and appSecret cannot be empty.");

        eo.b(activity, new es(
                        serviceId,
                        appSecret,
                        0 != timeout ? timeout : 2000
                ),
                new FindServiceListener(this, callback, dispatcher)
        );
        return 0;
    }

    /**
     * Uses the same arguments and checks as findService(): the request table at 1 and an optional
     * listener at 2. The request goes through eo.a with a FindPaymentHistoryListener.
     */
    final int findPaymentHistory(LuaState L) {
        final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

        int callback = CoronaLua.REFNIL;
        try {
            // Listener index
            int listener = 2;

            // Set the Lua function listener for callback. (Raises an exception if not found.)
            L.checkType(listener, LuaType.FUNCTION);
            L.pushValue(listener);
            callback = L.ref(LuaState.REGISTRYINDEX);
        } catch (Exception ignored) {
        }

        int index = 1;
        es request;

        L.getField(index, "timeout");
        int timeout = L.toInteger(-1);
        L.pop(1);

        L.getField(index, "serviceId");
        String serviceId = L.toString(-1);
        L.pop(1);

        L.getField(index, "appSecret");
        String appSecret = L.toString(-1);
        L.pop(1);

        if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret))
            throw new IllegalArgumentException("Unable to find service for the request. serviceId and appSecret cannot be empty.");

        // A timeout of 0, which is also what a missing one reads as, is replaced by 2000.
        request = new es(serviceId, appSecret, 0 != timeout ? timeout : 2000);

        eo.a(activity, request, new FindPaymentHistoryListener(this, callback, dispatcher));
        return 0;
    }

    /**
     * Unlike the two service lookups, this one also needs productName and hands the work to a
     * FindPaymentThread instead of an eo call. start() returns at once, so this function returns
     * nothing to Lua.
     */
    final int findPayment(LuaState L) {
        final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

        int callback = CoronaLua.REFNIL;
        try {
            int listener = 2;

            L.checkType(listener, LuaType.FUNCTION);
            L.pushValue(listener);
            callback = L.ref(LuaState.REGISTRYINDEX);
        } catch (Exception ignored) {
        }

        int index = 1;

        L.getField(index, "productName");
        // The product name passes through dv.a before the emptiness check, so the check applies to
        // what dv.a returns.
        String productName = dv.a(L.toString(-1));
        L.pop(1);

        L.getField(index, "serviceId");
        String serviceId = L.toString(-1);
        L.pop(1);

        L.getField(index, "appSecret");
        String appSecret = L.toString(-1);
        L.pop(1);

        // All three fields must be non-empty; isEmpty rejects both null and "".
        if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(appSecret))
            throw new IllegalArgumentException("Unable to find payment for the request. productName, serviceId and appSecret cannot be empty.");

        new FindPaymentThread(this, serviceId, appSecret, productName, callback, dispatcher).start();

        return 0;
    }

    /**
     * Reads the request table at argument 1, in the form createPaymentRequest builds, and an
     * optional listener at argument 2, then launches the payment UI. Every return gives Lua no
     * values.
     */
    final int makePayment(LuaState L) {
        int index = 1;

        // A second call while a payment is running is dropped before any stored callback or state
        // is touched.
        if (paymentInProgress) {
            di.a("Another payment request was ignored");
            return 0;
        }
        di.a("Starting payment. Fortumo in-app library v9.0 build 41");

        // The previous payment's listener reference is released before a new one is taken, so at
        // most one is held.
        if (paymentCallbackRef != CoronaLua.REFNIL) {
            L.unref(LuaState.REGISTRYINDEX, paymentCallbackRef);
            paymentCallbackRef = CoronaLua.REFNIL;
        }

        pendingResult = null;

        SharedPreferences preferences = activity.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The UI flag is written false before the payment starts, so each payment begins with it
        // cleared; the editor is handed to dr.a instead of being committed here.
        editor.putBoolean(PREFERENCES_UI_STATE, false);
        dr.a(editor);

        try {
            // Listener index
            int listener = 2;

            // A missing or non-function listener is allowed: checkType throws, the exception is
            // caught and paymentCallbackRef stays REFNIL.
            L.checkType(listener, LuaType.FUNCTION);
            L.pushValue(listener);
            paymentCallbackRef = L.ref(LuaState.REGISTRYINDEX);
        } catch (Exception ignored) {
        }

        L.getField(index, "consumable");
        // Missing fields read as false, null or 0. Tables from createPaymentRequest already hold
        // consumable = true, creditsMultiplier = 1 and icon = -1, so only hand-built tables fall
        // back to those values.
        boolean consumable = L.toBoolean(-1);
        L.pop(1);

        L.getField(index, "displayString");
        String displayString = L.toString(-1);
        L.pop(1);

        L.getField(index, "creditsMultiplier");
        double creditsMultiplier = L.toNumber(-1);
        L.pop(1);

        L.getField(index, "icon");
        // The Lua number is rounded to the nearest int: 2.6 becomes 3, and the default -1 stays
        // -1.
        int icon = (int) Math.round(L.toNumber(-1));
        L.pop(1);

        L.getField(index, "priceAmount");
        String priceAmount = L.toString(-1);
        L.pop(1);

        L.getField(index, "priceCurrency");
        String priceCurrency = L.toString(-1);
        L.pop(1);

        L.getField(index, "productName");
        String productName = L.toString(-1);
        L.pop(1);

        L.getField(index, "serviceId");
        String serviceId = L.toString(-1);
        L.pop(1);

        L.getField(index, "appSecret");
        String appSecret = L.toString(-1);
        L.pop(1);

        // Only non-consumable payments need a product name; a consumable payment may leave it
        // empty.
        if (!consumable && TextUtils.isEmpty(productName))
            throw new IllegalArgumentException("Payment is non-consumable but no valid product name was specified.");
        // Only null is rejected here; unlike in findService(), an empty serviceId or appSecret
        // passes this check.
        if (null == serviceId || null == appSecret)
            throw new IllegalArgumentException("serviceId and appSecret must be specified.");

        PaymentRequestBuilder builder = new PaymentRequestBuilder();
        builder.setConsumable(consumable);
        builder.setDisplayString(displayString);
        builder.setCreditsMultiplier(creditsMultiplier);
        builder.setIcon(icon);
        builder.setPriceAmount(priceAmount);
        builder.setPriceCurrency(priceCurrency);
        builder.setProductName(productName);
        builder.setService(serviceId, appSecret);

        // checkPermission() only reports a missing permission; none of these calls stops the
        // payment.
        checkPermission(Manifest.permission.INTERNET);
        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(Manifest.permission.READ_PHONE_STATE);
        checkPermission(Manifest.permission.RECEIVE_SMS);
        checkPermission(Manifest.permission.SEND_SMS);

        Intent intent = builder.build().toIntent(activity);
        // Passes the name of the flag reset above under the UI_FINISH_KEY extra, so the intent
        // carries a key in the file the preferences listener is registered on.
        intent.putExtra("com.fortumo.android.extra.UI_FINISH_KEY", PREFERENCES_UI_STATE);

        // Re-register the preferences listener for this payment.
        unregisterPreferencesListener(L);
        // Unregistering first replaces any listener from an earlier payment with one built on the
        // current Lua state's dispatcher; without it, registerPreferencesListener() would keep the
        // old listener.
        registerPreferencesListener(L);

        // Same rule as in setPaymentCallback(): the receiver is kept only while a payment or
        // status callback exists.
        if (paymentStatusCallbackRef != CoronaLua.REFNIL || paymentCallbackRef != CoronaLua.REFNIL) {
            registerPaymentReceiver(L);
        } else {
            unregisterPaymentReceiver(L);
        }
        // Set only after every argument check above has passed, so a thrown argument error leaves
        // no payment marked as running.
        paymentInProgress = true;

        // Launch the payment activity to get user's input.
        activity.startActivityForResult(intent, 234567);

        // Start the background thread that follows this payment.
        new PaymentStateThread(this).start();

        return 0;
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    /**
     * Releases everything this loader registered or referenced, using the exiting runtime's Lua
     * state; each step tests its own field, so this also works when nothing was ever set.
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {

        // Get the Lua state.
        LuaState L = runtime.getLuaState();

        unregisterPaymentReceiver(L);
        unregisterPreferencesListener(L);

        if (paymentCallbackRef != CoronaLua.REFNIL) {
            L.unref(LuaState.REGISTRYINDEX, paymentCallbackRef);
            paymentCallbackRef = CoronaLua.REFNIL;
        }
        if (paymentStatusCallbackRef != CoronaLua.REFNIL) {
            L.unref(LuaState.REGISTRYINDEX, paymentStatusCallbackRef);
            paymentStatusCallbackRef = CoronaLua.REFNIL;
        }
    }

    /**
     * Returns a table whose field names makePayment() reads back, with defaults consumable = true,
     * creditsMultiplier = 1 and icon = -1, and with the setter functions stored on the same table.
     * Each request gets its own function objects, each built around this loader.
     */
    public int createPaymentRequest(LuaState L) {
        // create new table on stack
        L.newTable();
        int top = L.getTop();

        // bind default fields
        L.pushBoolean(true);
        L.setField(top, "consumable");
        L.pushNumber(1);
        L.setField(top, "creditsMultiplier");
        L.pushNumber(-1);
        L.setField(top, "icon");

        // bind functions
        L.pushJavaFunction(new SetConsumableFunction(this));
        L.setField(top, "setConsumable");
        L.pushJavaFunction(new SetCreditsMultiplierFunction(this));
        L.setField(top, "setCreditsMultiplier");
        L.pushJavaFunction(new SetDisplayStringFunction(this));
        L.setField(top, "setDisplayString");
        L.pushJavaFunction(new SetIconFunction(this));
        L.setField(top, "setIcon");
        L.pushJavaFunction(new SetPriceAmountFunction(this));
        L.setField(top, "setPriceAmount");
        L.pushJavaFunction(new SetPriceCurrencyFunction(this));
        L.setField(top, "setPriceCurrency");
        L.pushJavaFunction(new SetProductNameFunction(this));
        L.setField(top, "setProductName");
        L.pushJavaFunction(new SetServiceFunction(this));
        L.setField(top, "setService");

        // The single result is the new table left on top of the stack.
        return 1;
    }
}
