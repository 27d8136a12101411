/*
 * Keeps paid transactions in SharedPreferences until they are removed. Each one is stored as JSON
 * under its transaction id, so saving the same transaction again overwrites the previous entry.
 */
package galnofen.android.virtualstore.impl.data;

import android.content.SharedPreferences;

import org.json.JSONException;

/** The device's record of paid transactions, kept until the backend has taken them. */
public class IapStore {
    private final SharedPreferences store;

    public IapStore(SharedPreferences store) {
        this.store = store;
    }

    public void save(IapTransaction transaction) {
        try {
            // commit writes synchronously; a JSON error is rethrown as an unchecked exception, so
            // save declares no checked exceptions.
            store.edit().putString(transaction.getTransactionId(), transaction.toJson().toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void remove(String transactionId) {
        // Removing an id that was never saved does nothing.
        store.edit().remove(transactionId).commit();
    }

    public boolean contains(String transactionId) {
        return store.contains(transactionId);
    }
}
