/*
 * Stand-in for Samsung In-App Purchase's helper (billing that cannot be had here). It keeps, in
 * memory, the store's items by item group (addItem, given by its caller) and the user's inbox of
 * purchases. Account sign-in and payment are activities started for a result, as on a device:
 * SamsungAccountActivity answers that the account is set up unless a test calls
 * signOutAccount(); SamsungPaymentActivity answers cancelled (unpaid) unless a test calls
 * payNextPurchase().
 */
package galnofen.android.iap.samsung.impl.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.iap.samsung.impl.vo.ErrorVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SamsungIAPHelper {
    public interface OnIAPSetupFinishedListener {
        void onIAPSetupFinished(int errorCode);
    }

    static final Map<String, List<JSONObject>> items = new ConcurrentHashMap<String, List<JSONObject>>();
    static final List<JSONObject> inbox = new CopyOnWriteArrayList<JSONObject>();
    static volatile boolean accountSignedIn = true;
    static volatile boolean payNext = false;

    private int mode;

    public SamsungIAPHelper(Context context) {
    }

    /** An item of the store: {mItemId, mItemName, mItemPrice, mCurrencyUnit, mType}. */
    public static void addItem(String itemGroupId, JSONObject item) {
        items.putIfAbsent(itemGroupId, new CopyOnWriteArrayList<JSONObject>());
        items.get(itemGroupId).add(item);
    }

    public static void signOutAccount() {
        accountSignedIn = false;
    }

    public static void payNextPurchase() {
        payNext = true;
    }

    public static void reset() {
        items.clear();
        inbox.clear();
        accountSignedIn = true;
        payNext = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Asks the user to sign in to the Samsung account; the answer comes with request code 2. */
    public boolean accountSetup(Activity activity) {
        if (activity == null) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, SamsungAccountActivity.class), 2);
        return true;
    }

    public void startSetup(OnIAPSetupFinishedListener listener) {
        listener.onIAPSetupFinished(0);
    }

    public ErrorVO init() {
        ErrorVO error = new ErrorVO();
        error.setErrorCode(0);
        return error;
    }

    private static Bundle page(List<JSONObject> all, int start, int count) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = start - 1; i >= 0 && i < all.size() && i < start - 1 + count; i++) {
            list.add(all.get(i).toString());
        }
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS_CODE", 0);
        bundle.putString("ERROR_STRING", "");
        bundle.putStringArrayList("RESULT_LIST", list);
        return bundle;
    }

    /** Items from the startNumber-th (from 1). */
    public Bundle getItemList(String itemGroupId, int startNumber, int count, String itemType) {
        List<JSONObject> group = items.get(itemGroupId);
        return page(group != null ? group : new ArrayList<JSONObject>(), startNumber, count);
    }

    /** The page-th page (from 1) of the inbox, for the item group. */
    public Bundle getItemsInbox(String itemGroupId, int page, int count, String startDate, String endDate) {
        List<JSONObject> bought = new ArrayList<JSONObject>();
        for (JSONObject purchase : inbox) {
            if (itemGroupId.equals(purchase.optString("itemGroupId"))) {
                bought.add(purchase);
            }
        }
        return page(bought, (page - 1) * count + 1, count);
    }

    public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
        activity.startActivityForResult(new Intent(activity, SamsungPaymentActivity.class).putExtra("ITEM_GROUP_ID", itemGroupId)
                .putExtra("ITEM_ID", itemId), requestCode);
    }
}
