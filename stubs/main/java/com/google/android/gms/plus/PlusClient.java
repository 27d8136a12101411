/*
 * Stand-in for Google Play services' PlusClient (sign-in): local, no network. It connects while
 * the device has its Google account (a test may call removeAccount()), and records the +1s given.
 */
package com.google.android.gms.plus;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlusClient {
    public static final List<String> plusOnes = new CopyOnWriteArrayList<String>();
    private static volatile boolean hasAccount = true;
    private volatile boolean connected;

    public PlusClient(Context context) {
    }

    public static void removeAccount() {
        hasAccount = false;
    }

    public static void reset() {
        hasAccount = true;
        plusOnes.clear();
    }

    /**
     * Connects at once, with no callback; Play services connects asynchronously.
     */
    public void connect() {
        connected = hasAccount;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void clearDefaultAccount() {
        connected = false;
    }

    public void plusOne(String url) {
        plusOnes.add(url);
    }
}
