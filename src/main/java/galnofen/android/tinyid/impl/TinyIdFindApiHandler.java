/*
 * Handles the tinyIdFind API call and reports its result to the module callback as
 * onTinyIdFind(id, error). A failed call or an unreadable response gives a null id with a
 * TinyIdException, and success gives the id with a null error.
 */
package galnofen.android.tinyid.impl;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.extensions.TinyIdModule;
import galnofen.android.tinyid.TinyIdException;

import org.json.JSONException;

public class TinyIdFindApiHandler extends BasicApiHandler{
    private final TinyIdModule module;

    public TinyIdFindApiHandler(TinyIdModule module) {
        this.module = module;
    }

	@Override
	public String getApiMethod() {
		return "tinyIdFind";
	}

	@Override
	public void handleFailure(Api api, ApiPayload payload) {
		module.getCallback().onTinyIdFind(null, TinyIdException.transformFrom(payload));
		
	}

	@Override
	public void handleResponse(Api api, ApiPayload payload) {
		try {
			// The tinyId key is read from the response params; a JSONException from getString
			// becomes an Internal Api Error result.
			module.getCallback().onTinyIdFind(payload.getApiParams().getParams().getString("tinyId"), null);
		} catch (JSONException e) {
			module.getCallback().onTinyIdFind(null, new TinyIdException("Internal Api Error"));
		}
	}
	
}
