/*
 * Turns results of the memberCreate API call into onMemberCreate callbacks on the membership
 * module. Success and failure both read the cargo from the payload's params, falling back to an
 * empty object, so the callback gets the cargo back either way. Failures, and success payloads
 * whose member cannot be parsed, report null member and identities with a MembershipException.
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

public class MemberCreateApiHandler extends BaseApiHandler implements ApiHandler {

	private final MembershipModule module;
	
	public MemberCreateApiHandler(MembershipModule module){
		this.module = module;
	}
	
	
	@Override
	public String getApiMethod() {
		return "memberCreate";
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		module.getCallback().onMemberCreate(null, null, cargo, MembershipException.transformFrom(apiPayload));
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		JSONObject memberObj = apiPayload.getApiParams().getParamTraverse("member").asJSONObject(new JSONObject());
		try {
			Member member = new Member(memberObj);
			// Identities come from the same member object; a missing identities array yields an
			// empty list, while an entry without provider or id throws and lands in the catch.
			ArrayList<Identity> identities = Identity.parse(memberObj);
			module.getCallback().onMemberCreate(member, identities, cargo, null);
		} catch (JSONException e) {
			module.getCallback().onMemberCreate(null, null, cargo, new MembershipException("Internal Api Error", e));
		}
	}
	
}
