/*
 * Carries a popicon outcome as three final values, fixed by the constructor and returned
 * unchanged.
 */
package com.igaworks.adpopcorn.cores.popicon;

import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;

/** The outcome of a popicon request, for the app's listener. */
public class APGetPopiconResult implements IRequestGetPopiconResult {
	private final boolean success;
	private final String message;
	private final int code;

	public APGetPopiconResult(boolean success, String message, int code) {
		this.success = success;
		this.message = message;
		this.code = code;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
}
