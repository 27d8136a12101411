/*
 * Turns results of the memberFind API call into onMemberFind callbacks on the membership module.
 * The cargo read from the payload's params, or an empty object if absent, is handed back on every
 * path. A failed call reports the payload converted into a MembershipException; a successful one
 * reports the parsed Member and its identities, unless parsing throws.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipException;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFindApiHandler extends BaseApiHandler implements ApiHandler {

	private final MembershipModule module;
	
	public MemberFindApiHandler(MembershipModule module){
		this.module = module;
	}

	@Override
	public String getApiMethod() {
		return "memberFind";
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		MembershipException exception=MembershipException.transformFrom(apiPayload);
		module.getCallback().onMemberFind(null, null, cargo, exception);
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		JSONObject memberJson = apiPayload.getApiParams().getParamTraverse("member").asJSONObject(new JSONObject());
		try {
			Member member = new Member(memberJson);
			ArrayList<Identity> identities = Identity.parse(memberJson);
			module.getCallback().onMemberFind(member, identities, cargo, null);
		} catch (JSONException e) {
			// A response that fails to parse is still reported as a find, with null member and
			// identities and an Internal Api Error exception wrapping the JSONException.
			module.getCallback().onMemberFind(null, null, cargo, new MembershipException("Internal Api Error", e));
		}
		
	}
	
}
