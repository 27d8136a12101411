/*
 * Turns results of the memberUnlink API call into onMemberUnlink callbacks on the membership
 * module, following the same pattern as the link handler. Every path hands back the cargo read
 * from the payload's params, or an empty object when absent. Success parses the member JSON into a
 * Member and its identities; failure or a parse error reports null member and identities with a
 * MembershipException.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.extensions.MembershipModule;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipException;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberUnlinkApiHandler extends BasicApiHandler implements ApiHandler {

	private final MembershipModule module;
	
	public MemberUnlinkApiHandler(MembershipModule module){
		this.module = module;
	}
	
	
	@Override
	public String getApiMethod() {
		return "memberUnlink";
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		module.getCallback().onMemberUnlink(null, null, cargo, MembershipException.transformFrom(apiPayload));
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		JSONObject memberObj = apiPayload.getApiParams().getParamTraverse("member").asJSONObject(new JSONObject());
		try {
			Member member = new Member(memberObj);
			// A missing identities array parses to an empty list; an entry lacking provider or id
			// throws JSONException and is caught below.
			ArrayList<Identity> identities = Identity.parse(memberObj);
			module.getCallback().onMemberUnlink(member, identities, cargo, null);
		} catch (JSONException e) {
			module.getCallback().onMemberUnlink(null, null, cargo, new MembershipException("Internal Api Error", e));
		}
	}

}
