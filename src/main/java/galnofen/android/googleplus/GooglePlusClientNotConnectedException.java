package galnofen.android.googleplus;

import galnofen.android.GalnofenException;

/**
 * This exception will be thrown when google plus client is not connected prior to making calls that required google plus client to get connected.
 */
@SuppressWarnings("serial")
public class GooglePlusClientNotConnectedException extends GalnofenException {

	/**
	 * Thrown when a call needs a connected Google Plus client and none is connected.
	 */
	public GooglePlusClientNotConnectedException(String detailMessage) {
		super(detailMessage);
	}

	public GooglePlusClientNotConnectedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GooglePlusClientNotConnectedException(Throwable throwable) {
		super(throwable);
	}
	
}
