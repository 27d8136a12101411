package cocos2dx.galnofen.ccobject;

import cocos2dx.galnofen.GalnofenCocosUtil;

/**
 * An exception as the native game receives it: {"name", "description"}, the form of
 * GalnofenCocosUtil.translateGalnofenExceptionToJson.
 */
public class CCGalnofenException implements CCGalnofenObject {
	private final Exception exception;

	public CCGalnofenException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public String toJsonString() {
		// The JSON is built anew from the wrapped exception on each call.
		return GalnofenCocosUtil.translateGalnofenExceptionToJson(exception).toString();
	}
}
