package com.igaworks.adpopcorn.cores.partners;

import com.igaworks.adpopcorn.cores.common.APAESGetPuid;

/** The partners' encryption of device ids: the same as the PUID's. */
public class Mhows_AES_Util {
	public static String encrypt(String plain) throws Exception {
		// Delegates, so a change to APAESGetPuid changes this output too.
		return APAESGetPuid.encrypt(plain);
	}
}
