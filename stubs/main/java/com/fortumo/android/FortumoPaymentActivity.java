/*
 * Stand-in for Fortumo's payment screen (see Fortumo). It answers at once: cancelled by default;
 * billed (2) after payNext(), not billed (3) after failNext(), pending (1) after pendNext(). The
 * status also goes out as the PAYMENT_STATUS_CHANGED broadcast, and the UI_FINISH_KEY preference of
 * the request is set true in "com.fortumo.android.PREFS" when the screen finishes.
 */
package com.fortumo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FortumoPaymentActivity extends Activity {
    static volatile int nextStatus = -1;

    public static void payNext() {
        nextStatus = PaymentResponse.MESSAGE_STATUS_BILLED;
    }

    public static void failNext() {
        nextStatus = PaymentResponse.MESSAGE_STATUS_FAILED;
    }

    public static void pendNext() {
        nextStatus = PaymentResponse.MESSAGE_STATUS_PENDING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int status = nextStatus;
        nextStatus = -1;
        Intent request = getIntent();
        String extra = PaymentRequest.EXTRA;
        Intent response = new Intent(Fortumo.ACTION_PAYMENT_STATUS_CHANGED).setPackage(getPackageName())
                .putExtra(extra + "SERVICE_ID", request.getStringExtra(extra + "SERVICE_ID"))
                .putExtra(extra + "PRODUCT_NAME", request.getStringExtra(extra + "PRODUCT_NAME"))
                .putExtra(extra + "PRICE_AMOUNT", request.getStringExtra(extra + "PRICE_AMOUNT"))
                .putExtra(extra + "PRICE_CURRENCY", request.getStringExtra(extra + "PRICE_CURRENCY"))
                .putExtra(extra + "CREDIT_NAME", request.getStringExtra(extra + "DISPLAY_STRING"))
                .putExtra(extra + "CREDIT_AMOUNT", String.valueOf(request.getDoubleExtra(extra + "CREDITS_MULTIPLIER", 1)))
                .putExtra(extra + "SKU", request.getStringExtra(extra + "PRODUCT_NAME"))
                .putExtra(extra + "MESSAGE_ID", Math.abs(UUID.randomUUID().getMostSignificantBits()))
                .putExtra(extra + "PAYMENT_CODE", UUID.randomUUID().toString().substring(0, 8))
                .putExtra(extra + "USER_ID", "fortumo-user").putExtra(extra + "DATE", System.currentTimeMillis());
        if (status >= 0) {
            response.putExtra(extra + "BILLING_STATUS", status);
            if (status == PaymentResponse.MESSAGE_STATUS_BILLED) {
                Fortumo.history.add(new PaymentResponse(response));
            }
            sendBroadcast(response, Fortumo.broadcastPermission);
        }
        setResult(status >= 0 ? RESULT_OK : RESULT_CANCELED, response);
        final String finishKey = request.getStringExtra(extra + "UI_FINISH_KEY");
        if (finishKey != null) {
            // after the status broadcast has been delivered, as on a device
            new android.os.Handler(getMainLooper()).post(new Runnable() {
                public void run() {
                    getSharedPreferences("com.fortumo.android.PREFS", MODE_PRIVATE).edit().putBoolean(finishKey, true).commit();
                }
            });
        }
        finish();
    }
}
