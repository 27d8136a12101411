/*
 * Walks a JSON array from the backend and hands each entry to the callback for its "type": "text"
 * becomes a TextMessage, "product" a ProductMessage, and anything else a plain Message for the
 * untyped callback.
 */
package galnofen.android.message;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/** Hands the backend's messages to the game by their type: "text", "product" or any other. */
public class Messages {

    /**
     * A null array delivers nothing. An entry that is not a JSON object gets type "" and, because
     * json is then null, is skipped instead of being passed on as an empty message.
     */
    public static void deliver(JSONArray messages, CallbackCenter center) {
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject json = messages.optJSONObject(i);
            String type = json != null ? json.optString("type") : "";
            if (type.equals("text")) {
                center.getCallback(TextMessageCallback.class).onTextMessageReceive(new TextMessage(json));
            } else if (type.equals("product")) {
                center.getCallback(ProductMessageCallback.class).onProductMessageReceive(new ProductMessage(json));
            } else if (json != null) {
                center.getCallback(UntypedMessageCallback.class).onUntypedMessageReceive(new Message(json));
            }
        }
    }
}
