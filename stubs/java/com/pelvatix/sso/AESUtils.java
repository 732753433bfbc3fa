package com.pelvatix.sso;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the sign-in library's credential cipher (outside code, not available here):
 * AES with a key made from the seed's SHA-256, text carried as Base64.
 */
public class AESUtils {

	public static String encrypt(String seed, String clear) throws Exception {
		return Base64.encodeToString(cipher(seed, Cipher.ENCRYPT_MODE).doFinal(clear.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String enc) throws Exception {
		return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(Base64.decode(enc, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(String seed, int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
		return c;
	}
}
