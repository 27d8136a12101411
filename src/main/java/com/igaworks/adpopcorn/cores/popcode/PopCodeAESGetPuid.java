package com.igaworks.adpopcorn.cores.popcode;

import com.igaworks.adpopcorn.cores.common.APAESGetPuid;

/** The pop-code PUID encryption: the same as AdPOPcorn's. */
public class PopCodeAESGetPuid {
	public static String encrypt(String plain) throws Exception {
		// Delegates, so a change to APAESGetPuid changes this output too.
		return APAESGetPuid.encrypt(plain);
	}
}
