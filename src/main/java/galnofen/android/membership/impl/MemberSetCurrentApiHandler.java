/*
 * Handles memberSetCurrent API results without reaching any callback: a failure is converted to a
 * MembershipException and only logged at error level, and a success is ignored.
 */
package galnofen.android.membership.impl;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.membership.MembershipException;
import galnofen.android.util.Logger;

public class MemberSetCurrentApiHandler extends BaseApiHandler implements ApiHandler {

    
    private static Logger log = new Logger(MemberSetCurrentApiHandler.class);
    
    @Override
    public String getApiMethod() {
        return "memberSetCurrent";
    }

    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {
        log.e(MembershipException.transformFrom(apiPayload));
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        // Success has nothing to deliver, and the handler holds no module reference to deliver it
        // to.
        return;
    }
    
}
