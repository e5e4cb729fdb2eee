/*
 * Makes the 6-digit time token sent with requests. The current unix time is cut into 30 s steps,
 * the step number is run through HMAC-SHA1 under the shared secret, and the hash is shortened to a
 * decimal code.
 */
package com.obvitec.mjuyantickets.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based tokens (ttoken) sent with requests; the backend checks them with the same rule.
 */
public class Totp {
	private static final int STEP_SECONDS = 30;
	private static final int DIGITS = 6;

	// unix seconds
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * RFC 6238 TOTP: HMAC-SHA1 keyed with the UTF-8 bytes of secret over the 30 s step count,
	 * 6 digits, zero-padded.
	 */
	public static String totpEncode(String secret) {
		long step = getTimestamp() / STEP_SECONDS;
		byte[] msg = new byte[8];
		// Writes the step as an 8-byte big-endian counter; step 1 becomes seven zero bytes
		// followed by 01.
		for (int i = 7; i >= 0; i--) {
			msg[i] = (byte) step;
			step >>>= 8;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
			byte[] hash = mac.doFinal(msg);
			// dynamic truncation (RFC 4226)
			int offset = hash[hash.length - 1] & 0x0f;
			// Masking the top byte with 0x7f keeps the value non-negative, and %06d pads it, so
			// 1234 becomes "001234".
			int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			return String.format("%06d", binary % 1000000);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
