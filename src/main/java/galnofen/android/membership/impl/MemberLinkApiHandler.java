/*
 * Turns results of the memberLink API call into onMemberLink callbacks on the membership module.
 * Both paths read the cargo from the payload's params, falling back to an empty object. On success
 * the returned member JSON is parsed into a Member plus its identity list; a failed call, or a
 * member that does not parse, reports nulls with a MembershipException instead.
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

public class MemberLinkApiHandler extends BasicApiHandler implements ApiHandler {

	private final MembershipModule module;
	
	public MemberLinkApiHandler(MembershipModule module){
		this.module = module;
	}
	
	
	@Override
	public String getApiMethod() {
		return "memberLink";
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		module.getCallback().onMemberLink(null, null, cargo, MembershipException.transformFrom(apiPayload));
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		JSONObject memberObj = apiPayload.getApiParams().getParamTraverse("member").asJSONObject(new JSONObject());
		try {
			Member member = new Member(memberObj);
			ArrayList<Identity> identities = Identity.parse(memberObj);
			module.getCallback().onMemberLink(member, identities, cargo, null);
		} catch (JSONException e) {
			// Parse errors surface as an Internal Api Error wrapping the JSONException, distinct
			// from server failures, which come through transformFrom in handleFailure.
			module.getCallback().onMemberLink(null, null, cargo, new MembershipException("Internal Api Error", e));
		}
	}

}
