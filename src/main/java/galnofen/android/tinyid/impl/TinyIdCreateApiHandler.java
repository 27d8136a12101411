/*
 * Handles the tinyIdCreate API call and reports its result through the module's callback as
 * onTinyIdCreate(id, error). Failures and unreadable responses pass a null id with an exception,
 * and a good response passes the id with a null error.
 */
package galnofen.android.tinyid.impl;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.extensions.TinyIdModule;
import galnofen.android.tinyid.TinyIdException;

import org.json.JSONException;

public class TinyIdCreateApiHandler extends BaseApiHandler implements ApiHandler {
    private final TinyIdModule module;

    public TinyIdCreateApiHandler(TinyIdModule module) {
        this.module = module;
    }

	@Override
	public String getApiMethod() {
		return "tinyIdCreate";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		module.getCallback().onTinyIdCreate(null, TinyIdException.transformFrom(payload));
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		try {
			// The id comes from the tinyId key of the response params; if getString throws
			// JSONException, the catch below reports an error with a null id.
			module.getCallback().onTinyIdCreate(payload.getApiParams().getParams().getString("tinyId"), null);
		} catch (JSONException e) {
			module.getCallback().onTinyIdCreate(null, new TinyIdException("Internal Api Error"));
		}
	}

}
