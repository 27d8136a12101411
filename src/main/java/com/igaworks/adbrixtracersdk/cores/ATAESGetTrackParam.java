package com.igaworks.adbrixtracersdk.cores;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ADBrix payload encryption (form field "j"): AES/CBC/PKCS5 with a 16-byte key taken from the
 * app's hash key, the same 16 bytes as IV, in Base64. encrypt takes the hash key's first 16 bytes
 * (zero-padded); encrypt_hashkey the MD5 of the whole hash key.
 */
public class ATAESGetTrackParam {

	private static String aes(String payload, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The same 16 bytes serve as key and IV, so both come from the hash key alone.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return Base64.encodeToString(cipher.doFinal(payload.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String encrypt(String payload, String hashKey) throws Exception {
		// Arrays.copyOf cuts a longer key at 16 bytes and pads a shorter one with zeros. For
		// example, a 10-byte hash key gets six zero bytes.
		return aes(payload, Arrays.copyOf(hashKey.getBytes("UTF-8"), 16));
	}

	public static String encrypt_hashkey(String payload, String hashKey) throws Exception {
		// MD5 always gives 16 bytes, an AES-128 key, whatever the hash key's length.
		return aes(payload, MessageDigest.getInstance("MD5").digest(hashKey.getBytes("UTF-8")));
	}
}
