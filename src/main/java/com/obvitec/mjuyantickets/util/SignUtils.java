/*
 * Makes the RSA signature for a pay order string from a Base64 private key.
 */
package com.obvitec.mjuyantickets.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of the pay order string.
 */
public class SignUtils {

	/**
	 * Base64 of the SHA1withRSA signature of content's UTF-8 bytes, with privateKey a Base64
	 * PKCS#8 key; "" when the key cannot be read or the signing fails.
	 */
	public static String sign(String content, String privateKey) {
		try {
			byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(key);
			signer.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on a single line. Any failure (a bad key, a missing
			// algorithm) goes to the catch block, so callers must treat "" as no signature.
			return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
