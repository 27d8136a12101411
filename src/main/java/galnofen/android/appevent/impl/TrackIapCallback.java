/*
 * Purchase and restore stages that tracking plugins receive: a purchase goes from request to
 * complete, cancel or fail, and a restore goes from request to complete or fail; failures carry
 * extra string data.
 */
package galnofen.android.appevent.impl;

import java.util.HashMap;

import galnofen.android.core.callback.GalnofenCallback;

/** The purchase and restore events that tracking plugins report. */
public interface TrackIapCallback extends GalnofenCallback {
    void onPurchaseEventRequest(TrackIapInfo info);

    void onPurchaseEventComplete(TrackIapInfo info);

    void onPurchaseEventCancel(TrackIapInfo info);

    void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> data);

    void onRestoreEventRequest();

    void onRestoreEventComplete(HashMap<String, String> data);

    void onRestoreEventFail(HashMap<String, String> data);
}
