/*
 * Keeps a server-side opt-out record in step with local changes by calling the "optOut" API with
 * the time of the latest change. A change stamps lastUpdatedTs, marks the change pending and tries
 * to send; sendingApi keeps a second request from starting while one is out. The API's fail or
 * success callbacks clear sendingApi. A success clears pendingApi only when the echoed "ts"
 * matches the latest stamp, and coming back online retries a pending change.
 */
package galnofen.android.core.optout;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OptOutManager implements OptOutChangeCallback, NetworkStatusChangeCallback {

    private static final Logger log = new Logger(OptOutManager.class);

    private ApiManager apiManager;
    private long lastUpdatedTs = 0;
    private AtomicBoolean sendingApi = new AtomicBoolean(false);
    private AtomicBoolean pendingApi = new AtomicBoolean(false);

    public OptOutManager(ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    /**
     * A send that throws before it is out clears sendingApi again, so a later change or reconnect
     * can retry.
     */
    private void executeApi() {
        if (this.sendingApi.get() == false) {
            this.sendingApi.set(true);
            try {
                JSONObject params = new JSONObject();
                params.put("ts", this.lastUpdatedTs);
                this.apiManager.execute("optOut", params);
            } catch (ApiException e) {
                log.d(e);
                this.sendingApi.set(false);
            } catch (JSONException je) {
                log.d(je);
                this.sendingApi.set(false);
            }
        }
    }

    public void onApiFail() {
        this.sendingApi.set(false);
    }

    public void onApiSuccess(JSONObject json) {
        this.sendingApi.set(false);
        // optLong yields 0 when "ts" is missing, which never matches a stamp set by onChanged, so
        // the request is sent again.
        long ts = json.optLong("ts");
        if (this.lastUpdatedTs == ts) {
            this.pendingApi.set(false);
        } else {
            this.executeApi();
        }
    }

    @Override
    public void onChanged() {
        this.lastUpdatedTs = new Date().getTime();
        this.pendingApi.set(true);
        this.executeApi();
    }

    @Override
    public void onNetworkStatusChange(NetworkStatus status) {
        if (status.isOnline() && this.pendingApi.get()) {
            this.executeApi();
        }
    }
}
