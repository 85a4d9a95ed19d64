/*
 * Hashes text with SHA-256 through a lazily created shared instance, returning 64 lower-case hex
 * characters.
 */
package com.zalderia.guge.android.security;

import java.security.MessageDigest;

/**
 * Signs the session header.
 */
public class SignUtil {

	private static SignUtil signUtil;

	public static SignUtil inStance() {
		if (signUtil == null) {
			signUtil = new SignUtil();
		}
		return signUtil;
	}

	/**
	 * SHA-256 of the UTF-8 bytes, as lower-case hex.
	 */
	public String digestSHA256(String text) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] bytes = digest.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns the signed byte into a value from 0 to 255, so -1 becomes "ff" rather
			// than a negative value. %02x pads 10 to "0a", keeping two characters per byte.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
