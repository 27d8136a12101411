/*
 * Stand-in for the PartyTrack tracking SDK: it records each call that it is given, in order, in
 * "calls" (such as "start 12 key", "event 7", "payment gems 0.99 USD 1"), and sends nothing.
 */
package it.partytrack.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Track {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void setDebugMode(boolean debug) {
        calls.add("debug " + debug);
    }

    public static void setOptionalparam(String key, String value) {
        calls.add("param " + key + " " + value);
    }

    public static void start(Context context, int appId, String appKey) {
        calls.add("start " + appId + " " + appKey);
    }

    public static void event(int code) {
        calls.add("event " + code);
    }

    public static void event(String code) {
        calls.add("event " + code);
    }

    public static void payment(String itemName, float price, String currency, int quantity) {
        calls.add("payment " + itemName + " " + price + " " + currency + " " + quantity);
    }
}
