/*
 * Stand-in for the Amazon In-App Purchasing v1 SDK (billing), with only the members that the
 * project calls. It answers on the main thread, as the SDK does, from what it holds: the items of
 * the catalogue that its caller gives it (addItem) and the receipts of purchases made. Every
 * purchase answers FAILED (unpaid) unless a test's own call (payNextPurchase) says the user pays.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PurchasingManager {
    /** Receipts per page of purchase updates. */
    static final int PAGE = 2;
    private static volatile BasePurchasingObserver observer;
    private static final Map<String, Item> items = new ConcurrentHashMap<String, Item>();
    private static final List<Receipt> receipts = new CopyOnWriteArrayList<Receipt>();
    private static volatile boolean payNext = false;

    private PurchasingManager() {
    }

    /** The developer's catalogue at the store. */
    public static void addItem(Item item) {
        items.put(item.getSku(), item);
    }

    /** The user pays for the next purchase only. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** Forgets the catalogue and the purchases. */
    public static void reset() {
        items.clear();
        receipts.clear();
        payNext = false;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        // Always reports sandbox mode here, whereas the real SDK passes false when the app runs
        // against the live store.
        post(() -> observer.onSdkAvailable(true));
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final Map<String, Item> found = new HashMap<String, Item>();
        final Set<String> unavailable = new LinkedHashSet<String>();
        for (String sku : skus) {
            if (items.containsKey(sku)) {
                found.put(sku, items.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        post(() -> observer.onItemDataResponse(new ItemDataResponse(requestId, unavailable.isEmpty()
                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, found)));
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final Item item = sku != null ? items.get(sku) : null;
        final boolean paid = payNext;
        payNext = false;
        PurchaseResponse.PurchaseRequestStatus status;
        Receipt receipt = null;
        if (item == null) {
            status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        } else if (!paid) {
            status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        } else if (item.getItemType() == Item.ItemType.ENTITLED && owns(sku)) {
            status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
        } else {
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
            java.util.Date now = new java.util.Date();
            receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString(),
                    item.getItemType() == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(now, null) : null);
            receipts.add(receipt);
        }
        // The user id is always the fixed "sandbox-user"; the real SDK gives the signed-in
        // customer's id.
        final PurchaseResponse response = new PurchaseResponse(requestId, "sandbox-user", receipt, status);
        post(() -> observer.onPurchaseResponse(response));
        return requestId;
    }

    private static boolean owns(String sku) {
        for (Receipt receipt : receipts) {
            if (receipt.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        List<Receipt> all = new ArrayList<Receipt>(receipts);
        int from = offset.position;
        int to = Math.min(all.size(), from + PAGE);
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, "sandbox-user",
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new LinkedHashSet<Receipt>(all.subList(from, to)),
                to < all.size(), new Offset(to));
        post(() -> observer.onPurchaseUpdatesResponse(response));
        return requestId;
    }
}
