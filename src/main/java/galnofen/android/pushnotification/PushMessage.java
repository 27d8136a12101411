package galnofen.android.pushnotification;

import galnofen.android.message.Message;

import org.json.JSONObject;

/** A message that came by push. */
public class PushMessage extends Message {
    /**
     * Same fields as Message; only the way it arrives differs.
     */
    public PushMessage(JSONObject json) {
        super(json);
    }
}
