/*
 * Stand-in for the Amazon In-App Purchasing v1 SDK (billing): only the members that the project
 * calls. See PurchasingManager for how it answers.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public final class ItemDataResponse {
    public enum ItemDataRequestStatus {
        SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
    }

    private final String requestId;
    private final Set<String> unavailableSkus;
    private final ItemDataRequestStatus status;
    private final Map<String, Item> itemData;

    ItemDataResponse(String requestId, Set<String> unavailableSkus, ItemDataRequestStatus status, Map<String, Item> itemData) {
        this.requestId = requestId;
        this.unavailableSkus = unavailableSkus;
        this.status = status;
        this.itemData = itemData;
    }

    public String getRequestId() {
        return requestId;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }
}
