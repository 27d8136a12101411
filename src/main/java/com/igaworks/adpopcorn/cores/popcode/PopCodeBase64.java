package com.igaworks.adpopcorn.cores.popcode;

import com.igaworks.adpopcorn.cores.popicon.APBase64;

/** The pop-code query encoding: the same as AdPOPcorn's. */
public class PopCodeBase64 {
	public static String encodeString(String s) {
		// Delegates, so a change to APBase64 changes this output too.
		return APBase64.encodeString(s);
	}
}
