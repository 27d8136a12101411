/*
 * Declares the tracer's three calls: connecting, a listener, and logging.
 */
package com.igaworks.adpopcorn.interfaces;

/** The install tracer. */
public interface IAdPOPcornTracer {
	void connect();

	void setEventListener(IAdPOPcornTracerListener listener);

	void setLog(boolean enabled);
}
