/*
 * Reports the stages of one takeover request, each with its TakeoverEvent; onTakeoverDismiss comes
 * when the built-in takeover dialog is closed.
 */
package galnofen.android.takeover;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

public interface TakeoverCallback extends GalnofenCallback {
    void onTakeoverRequestStart(TakeoverEvent event);

    void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response);

    void onTakeoverFail(TakeoverEvent event, GalnofenException e);

    void onTakeoverDismiss(TakeoverEvent event);

    void onTakeoverRequestEnd(TakeoverEvent event);
}
