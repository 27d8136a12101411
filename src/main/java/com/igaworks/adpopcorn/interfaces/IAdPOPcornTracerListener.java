/*
 * Receives the tracer's connect outcome: a success flag, message and code.
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornTracerListener {
	void TracerConnectResult(boolean success, String message, int code);
}
