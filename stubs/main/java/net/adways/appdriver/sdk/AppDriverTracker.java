/*
 * Stand-in for the AppDriver ad and tracking SDK: it records each call that it is given, in order,
 * in "calls" (such as "request 5 key", "action 101", "payment tx sku 0.99 1 USD"), and sends nothing.
 */
package net.adways.appdriver.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppDriverTracker {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void setRefresh(int seconds, String url) {
        calls.add("refresh " + seconds + " " + url);
    }

    public static void setTestMode(boolean test) {
        calls.add("test " + test);
    }

    public static void setVerboseMode(boolean verbose) {
        calls.add("verbose " + verbose);
    }

    public static void requestAppDriver(Context context, int siteId, String siteKey) {
        calls.add("request " + siteId + " " + siteKey);
    }

    public static void requestAppDriver(Context context, int siteId, String siteKey, int mode, String identifier) {
        calls.add("request " + siteId + " " + siteKey + " " + mode + " " + identifier);
    }

    public static void actionComplete(Context context, String actionCode) {
        calls.add("action " + actionCode);
    }

    public static void paymentComplete(String transactionId, String sku, float price, int quantity, String currency) {
        calls.add("payment " + transactionId + " " + sku + " " + price + " " + quantity + " " + currency);
    }
}
