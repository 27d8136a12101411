/*
 * Receives each entry of type "text" that Messages.deliver hands on.
 */
package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

public interface TextMessageCallback extends GalnofenCallback {
    void onTextMessageReceive(TextMessage message);
}
