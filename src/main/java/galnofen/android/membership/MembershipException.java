/*
 * Gives the membership module its own exception type, including a factory for failed API payloads.
 */
package galnofen.android.membership;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.ApiPayload;

/**
 * Represents an Exception raised by the membership module.
 */
@SuppressWarnings("serial")
public class MembershipException extends GalnofenException {

	public MembershipException(String detailMessage) {
		super(detailMessage);
	}

	public MembershipException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MembershipException(Throwable throwable) {
		super(throwable);
	}		
	
	/**
	 * Builds a GalnofenException from the payload and the MEMBERSHIP_ERROR string and wraps it as
	 * the cause, so payload details are reached by unwrapping.
	 */
	public static final MembershipException transformFrom(ApiPayload payload){
		GalnofenException exception = GalnofenException.transformFrom(payload, "MEMBERSHIP_ERROR");
		return new MembershipException(exception);
	}

}
