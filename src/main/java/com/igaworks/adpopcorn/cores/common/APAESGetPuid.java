package com.igaworks.adpopcorn.cores.common;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PUID: a device id (IMEI or Wi-Fi MAC) encrypted for the ad servers, AES/ECB/PKCS5 with the
 * SDK's key (the MD5 of "adpopcorn-puid"), in upper-case hex. No id gives no PUID (null).
 */
public class APAESGetPuid {

	public static String encrypt(String plain) throws Exception {
		// Null or empty input gives null, not an exception.
		if (plain == null || plain.length() == 0) {
			return null;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("adpopcorn-puid".getBytes("UTF-8")), "AES"));
		StringBuilder hex = new StringBuilder();
		// PKCS5 pads to whole 16-byte blocks: a 15-byte id gives 32 hex characters, a 16-byte one
		// 64.
		for (byte b : cipher.doFinal(plain.getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
