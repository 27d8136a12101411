/*
 * Stand-in for the Amazon In-App Purchasing v1 SDK (billing): only the members that the project
 * calls. See PurchasingManager for how it answers.
 */
package com.amazon.inapp.purchasing;

/** A position in the purchase history. */
public final class Offset {
    public static final Offset BEGINNING = new Offset(0);
    final int position;

    Offset(int position) {
        this.position = position;
    }
}
