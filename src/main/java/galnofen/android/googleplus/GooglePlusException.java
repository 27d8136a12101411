package galnofen.android.googleplus;

import galnofen.android.GalnofenException;

/**
 * Represents an Exception raised by the Google Plus module.
 */
@SuppressWarnings("serial")
public class GooglePlusException extends GalnofenException {

	/**
	 * Carries the same three constructor forms as the other Galnofen exceptions.
	 */
	public GooglePlusException(String detailMessage) {
		super(detailMessage);
	}

	public GooglePlusException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GooglePlusException(Throwable throwable) {
		super(throwable);
	}		
	
}
