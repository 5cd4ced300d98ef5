/*
 * Shares one stateless instance that signs text by MD5-hashing it with a key appended.
 */
package com.nordetix.ticketbay.llpay;

import java.security.MessageDigest;

/**
 * MD5 signing of payment parameters.
 */
public class Md5Algorithm {

	private static final Md5Algorithm INSTANCE = new Md5Algorithm();

	public static Md5Algorithm getInstance() {
		return INSTANCE;
	}

	/** Lower-case hex MD5 of content + "&key=" + key (UTF-8). */
	public String sign(String content, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(content + "&key=" + key).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte into 0..255, so a byte of -1 prints as ff, and %02x
				// pads 10 to 0a, giving exactly 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
