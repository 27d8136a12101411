package com.igaworks.adpopcorn.interfaces;

/** The outcome of a popicon request. */
public interface IRequestGetPopiconResult {
	/**
	 * APGetPopiconResult returns these exactly as its constructor received them.
	 */
	boolean isSuccess();

	String getMessage();

	int getCode();
}
