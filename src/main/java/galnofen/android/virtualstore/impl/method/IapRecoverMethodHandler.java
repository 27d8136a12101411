/*
 * Handles the iapRecover method. Every entry point (event, direct, push, server and web) passes
 * its params to one routine, which walks an actions array and calls module.consumePackages once
 * for each action object that has a consumePackages key. The event name and host provider
 * arguments are ignored.
 */
package galnofen.android.virtualstore.impl.method;

import galnofen.android.core.method.MethodHandler;
import galnofen.android.extensions.VirtualStoreModule;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.VirtualStoreException;

import org.json.JSONArray;
import org.json.JSONObject;

public class IapRecoverMethodHandler implements MethodHandler {

	private static final Logger log = new Logger(IapRecoverMethodHandler.class);

	private VirtualStoreModule module;

	public IapRecoverMethodHandler(VirtualStoreModule module) {
		this.module = module;
	}

	/**
	 * Missing params, a missing actions key, a non-array value or non-object entries are each
	 * skipped without error.
	 */
	private void handleMethodInvoke(JSONObject params) {
		if (params != null && params.has("actions")) {
			JSONArray actions = params.optJSONArray("actions");
			if (actions != null) {
				for (int i = 0; i < actions.length(); i++) {
					JSONObject action = actions.optJSONObject(i);
					// Only the presence of the key counts, not its value; two such actions call
					// consumePackages twice.
					if (action != null && action.has("consumePackages")) {
						// A VirtualStoreException is logged, and the loop continues with the next
						// action.
						try {
							this.module.consumePackages();
						} catch (VirtualStoreException e) {
							log.d(e);
						}
					}
				}
			}
		}
	}

	@Override
	public String getMethod() {
		return "iapRecover";
	}

	@Override
	public void handleEventInvoke(String event, JSONObject params) {
		this.handleMethodInvoke(params);
	}

	@Override
	public void handleInvoke(JSONObject params) {
		this.handleMethodInvoke(params);
	}

	@Override
	public void handlePushInvoke(JSONObject params) {
		this.handleMethodInvoke(params);
	}

	@Override
	public void handleServerInvoke(JSONObject params) {
		this.handleMethodInvoke(params);
	}

	@Override
	public void handleWebInvoke(JSONObject params, String hostProvider) {
		this.handleMethodInvoke(params);
	}
}
