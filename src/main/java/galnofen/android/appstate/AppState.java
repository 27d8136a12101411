/*
 * Keeps each owner's values as one JSON object in a per-owner SharedPreferences file, next to the
 * backend version those values started from and a dirty flag that every local change sets. Reads,
 * writes and requests first pass the readiness check in galnofen() and the owner check in store().
 * save, backup and restore send requests, and their outcomes come back through AppStateApiHandler,
 * which records versions, reports to AppStateCallback or raises a conflict. AppStateConflict calls
 * back into restored() or replace() to settle one.
 */
package galnofen.android.appstate;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.Iterator;

import galnofen.android.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.GalnofenException;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named values per owner, kept on the device. save sends an owner's values to the backend, which
 * keeps them as that owner's state; restore brings the backend's state back; backup keeps a copy
 * of the values on the backend. The device remembers the version of the backend's state that its
 * values started from, and whether they changed since: when both sides changed, the app gets an
 * AppStateConflict.
 */
public class AppState {
    private static final Logger log = new Logger(AppState.class);
    static final String SAVE = "appStateSave";
    static final String RESTORE = "appStateRestore";
    static final String BACKUP = "appStateBackup";

    /**
     * Reached through store() or send(), so nothing is read or sent before the SDK is ready and
     * the application authorized.
     */
    private static Galnofen galnofen() throws AppStateException {
        if (!Galnofen.isReady() || !Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
            throw new AppStateException("Galnofen is not ready");
        }
        return Galnofen.getInstance();
    }

    /**
     * One preferences file per owner, named with the owner appended, holding "data" (the values as
     * JSON text), "version" and "dirty"; mode 0 keeps it private to the app.
     */
    private static SharedPreferences store(String owner) throws AppStateException {
        if (owner == null) {
            throw new AppStateException("No owner");
        }
        return galnofen().getGalnofenContext().getContext().getSharedPreferences("galnofen.appstate." + owner, 0);
    }

    /**
     * Parses a fresh copy of the stored values on each call, starting from an empty object when
     * nothing was stored yet; text that fails to parse surfaces as AppStateException.
     */
    private static JSONObject data(SharedPreferences store) throws AppStateException {
        try {
            return new JSONObject(store.getString("data", "{}"));
        } catch (JSONException e) {
            throw new AppStateException(e);
        }
    }

    private static void change(String owner, String key, String value) throws AppStateException {
        if (key == null) {
            throw new AppStateException("No name");
        }
        SharedPreferences store = store(owner);
        JSONObject data = data(store);
        try {
            data.putOpt(key, value);
        } catch (JSONException e) {
            throw new AppStateException(e);
        }
        // putOpt does nothing for a null value, so a null removes the name instead; either way the
        // file is rewritten and marked dirty, which a later restore reads as local changes.
        if (value == null) {
            data.remove(key);
        }
        // commit writes before returning, so a get right after sees the new value.
        store.edit().putString("data", data.toString()).putBoolean("dirty", true).commit();
    }

    public static void set(String owner, String key, String value) throws AppStateException {
        change(owner, key, value);
    }

    public static void unset(String owner, String key) throws AppStateException {
        change(owner, key, null);
    }

    public static String get(String owner, String key) throws AppStateException {
        JSONObject data = data(store(owner));
        // Returns null both for an unknown name and for a null name; stored values come back as
        // strings.
        return key != null && data.has(key) ? data.optString(key) : null;
    }

    public static Iterator<String> getNames(String owner) throws AppStateException {
        // The iterator walks a freshly parsed copy, so removing through it does not change what is
        // stored.
        return data(store(owner)).keys();
    }

    public static boolean containsName(String owner, String key) throws AppStateException {
        return key != null && data(store(owner)).has(key);
    }

    public static void save(String owner) throws AppStateException {
        // Version 0 means the device never recorded a version from a save reply or a restore.
        send(SAVE, owner, store(owner).getLong("version", 0));
    }

    public static void backup(String owner) throws AppStateException {
        send(BACKUP, owner, store(owner).getLong("version", 0));
    }

    public static void restore(String owner) throws AppStateException {
        // Called only for its checks: a null owner or an unready SDK fails here, before any
        // request goes out.
        store(owner);
        try {
            galnofen().getGalnofenServices().getApiManager().execute(RESTORE, new JSONObject().put("owner", owner));
        } catch (JSONException e) {
            throw new AppStateException(e);
        } catch (ApiException e) {
            throw new AppStateException(e);
        }
    }

    /** Sends the device's values, as changes to the backend's state of the given version. */
    private static void send(String method, String owner, long version) throws AppStateException {
        try {
            JSONObject params = new JSONObject().put("owner", owner).put("data", data(store(owner))).put("version", version)
                    .put("deviceName", Build.MODEL);
            galnofen().getGalnofenServices().getApiManager().execute(method, params);
        } catch (JSONException e) {
            throw new AppStateException(e);
        } catch (ApiException e) {
            throw new AppStateException(e);
        }
    }

    /**
     * Sends the device's values stamped with the backend's version rather than the device's own,
     * so they stand as changes to the state the conflict showed; failures are only logged and
     * reach no callback.
     */
    static void replace(String owner, long backendVersion) {
        try {
            send(SAVE, owner, backendVersion);
        } catch (AppStateException e) {
            log.e(e);
        }
    }

    /** The backend's state becomes the device's. */
    static void restored(String owner, JSONObject state) {
        try {
            JSONObject data = state.optJSONObject("data");
            // Data, version and a cleared dirty flag go in one commit; a state without data leaves
            // the owner with no values.
            store(owner).edit().putString("data", (data != null ? data : new JSONObject()).toString())
                    .putLong("version", state.optLong("version")).putBoolean("dirty", false).commit();
            callback().onAppStateRestoreComplete(owner);
        } catch (AppStateException e) {
            // store() fails here only when the SDK is not ready or the owner is null.
            callback().onAppStateRestoreFail(owner, e);
        }
    }

    private static AppStateCallback callback() {
        CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        return center.getCallback(AppStateCallback.class, center.getChannelManager().getDefaultChannel(),
                center.getChannelManager().getSystemChannel());
    }

    public static void registerApiHandlers(ApiHandlerRegistry registry) {
        // One handler per method, each remembering which of the three it serves.
        for (String method : new String[] { SAVE, RESTORE, BACKUP }) {
            registry.registerApiHandler(new AppStateApiHandler(method));
        }
    }

    private static class AppStateApiHandler extends BaseApiHandler {
        private final String method;

        AppStateApiHandler(String method) {
            this.method = method;
        }

        @Override
        public String getApiMethod() {
            return method;
        }

        @Override
        public void handleFailure(Api api, ApiPayload payload) {
            // The owner is read back from the request's own params.
            String owner = api.getParams().optString("owner");
            // With no error code and the message "full", this gives "APPSTATE_ERROR: full"; with
            // neither a code nor a message, just "APPSTATE_ERROR".
            AppStateException e = new AppStateException(GalnofenException.transformFrom(payload, "APPSTATE_ERROR"));
            // A conflict is reported the same way for all three methods, carrying the backend's
            // state from the failure payload.
            if ("APPSTATE_CONFLICT".equals(payload.getErrorCode())) {
                callback().onAppStateConflict(owner, new AppStateConflict(owner, payload.getApiParams().getParams()));
            } else if (method.equals(BACKUP)) {
                callback().onAppStateBackupFail(owner, e);
            } else if (method.equals(RESTORE)) {
                callback().onAppStateRestoreFail(owner, e);
            } else {
                // A failed save reaches no callback and leaves the values dirty, since only a save
                // reply or a restore clears the flag.
                log.e("save of %s failed", owner, e);
            }
        }

        @Override
        public void handleResponse(Api api, ApiPayload payload) {
            String owner = api.getParams().optString("owner");
            JSONObject state = payload.getApiParams().getParams();
            try {
                SharedPreferences store = store(owner);
                if (method.equals(BACKUP)) {
                    callback().onAppStateBackupComplete(owner);
                } else if (method.equals(SAVE)) {
                    // values changed while the save was on its way stay changed
                    boolean changed = !data(store).toString().equals(String.valueOf(api.getParams().optJSONObject("data")));
                    // Example: the save sent {"a":"1"}; if set(owner, "a", "2") ran before the
                    // reply, the stored text differs, so dirty stays true while version moves to
                    // the backend's.
                    store.edit().putLong("version", state.optLong("version")).putBoolean("dirty", changed).commit();
                } else if (store.getBoolean("dirty", false) && store.getLong("version", 0) != state.optLong("version")) {
                    callback().onAppStateConflict(owner, new AppStateConflict(owner, state));
                } else {
                    restored(owner, state);
                }
            } catch (AppStateException e) {
                // Reached when the SDK stopped being ready or the owner is missing; the response
                // is then dropped after logging.
                log.e(e);
            }
        }
    }
}
