/*
 * Handles memberUnsetCurrent API results without reaching any callback, matching the set-current
 * handler: failures are only logged and successful responses are dropped.
 */
package galnofen.android.membership.impl;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.membership.MembershipException;
import galnofen.android.util.Logger;

public class MemberUnsetCurrentApiHandler extends BaseApiHandler implements ApiHandler {

    /**
     * The logger is tagged with MemberUnsetCurrentApiHandler, so its messages appear under that
     * class.
     */
    private static Logger log = new Logger(MemberUnsetCurrentApiHandler.class);
    
    
    @Override
    public String getApiMethod() {
        return "memberUnsetCurrent";
    }

    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {
        // The payload is converted into a MembershipException only so it can be logged; nothing is
        // thrown or passed on.
        log.e(MembershipException.transformFrom(apiPayload));
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        return;
    }

}
