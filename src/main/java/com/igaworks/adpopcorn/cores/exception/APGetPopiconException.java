/*
 * Checked exception that pairs a message with an integer error code, returned unchanged by
 * GetErrorCode.
 */
package com.igaworks.adpopcorn.cores.exception;

public class APGetPopiconException extends Exception {
	private static final long serialVersionUID = 1L;

	public APGetPopiconException(String message, int errorCode){
		super(message);
		this.errorCode = errorCode;
	}
	
	public int GetErrorCode(){
		return errorCode;
	}
	
	private int errorCode;
}
