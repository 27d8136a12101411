package com.igaworks.adpopcorn.cores.popicon;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 of a query string's UTF-8 bytes, on one line; null encodes as "". */
public class APBase64 {

	public static String encodeString(String s) {
		// "a=1" gives "YT0x"; NO_WRAP keeps long output on one line.
		return s == null ? "" : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
