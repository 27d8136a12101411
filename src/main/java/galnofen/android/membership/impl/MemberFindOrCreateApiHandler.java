/*
 * Turns results of the memberFindOrCreate API call into either onMemberCreate or onMemberFind on
 * the membership module, depending on whether the server reports the member as new. Cargo comes
 * from the payload's params with an empty-object fallback and is passed on every path.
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

public class MemberFindOrCreateApiHandler extends BaseApiHandler implements ApiHandler {

	private MembershipModule module;
	
	public MemberFindOrCreateApiHandler(MembershipModule module){
		this.module = module;
	}
	
	
	@Override
	public String getApiMethod() {
		return "memberFindOrCreate";
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
		// Failures always go to onMemberFind, never onMemberCreate, and the same holds for parse
		// errors below.
		module.getCallback().onMemberFind(null, null, cargo, MembershipException.transformFrom(apiPayload));
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
	JSONObject cargo = apiPayload.getApiParams().getParamTraverse("cargo").asJSONObject(new JSONObject());
	JSONObject memberJson = apiPayload.getApiParams().getParamTraverse("member").asJSONObject(new JSONObject());
		try {
			Member member = new Member(memberJson);
			ArrayList<Identity> identities = Identity.parse(memberJson);
			// isNew defaults to false: true triggers onMemberCreate, while false or a missing flag
			// is reported as a find. It is read only after the member and identities parse, so a
			// parse error never reaches onMemberCreate.
			boolean created = apiPayload.getApiParams().getParamTraverse("isNew").asBoolean(false);
			if(created){
				module.getCallback().onMemberCreate(member, identities, cargo, null);
			} else {
				module.getCallback().onMemberFind(member, identities, cargo, null);
			}
		} catch (JSONException e) {
			module.getCallback().onMemberFind(null, null, cargo, new MembershipException("Internal Api Error", e));
		}
	}

}
