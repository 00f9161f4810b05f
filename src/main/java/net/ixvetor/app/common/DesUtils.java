/*
 * The one-argument methods delegate to the forms that take a key, using DEFAULT_KEY. Each call
 * builds a fresh DES cipher from keyBytes, runs it once, and turns bytes into or out of Base64
 * text. Any exception, such as damaged Base64 or bad padding, is caught in the method that raised
 * it.
 */
package net.ixvetor.app.common;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encoding of the saved password and of the book data that the backend sends.
 * <p>
 * Scheme (the backend follows the same): cipher "DES/ECB/PKCS5Padding"; the 8 key bytes are the
 * first 8 bytes of the key string's UTF-8, padded with '0' (0x30) when shorter; the plain text
 * is UTF-8; the cipher text travels as Base64 text (encoded without line breaks, decoded with
 * line breaks allowed). The one-argument forms use the key DEFAULT_KEY. Failures give "".
 */
public class DesUtils {

	public static final String DEFAULT_KEY = "lovelearn";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encryptDES(String data) {
		return encryptDES(DEFAULT_KEY, data);
	}

	public static String decryptDES(String data) {
		return decryptDES(DEFAULT_KEY, data);
	}

	private static String encryptDES(String key, String data) {
		// Null returns at once, while an empty string still encrypts to one full padding block.
		if (data == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(keyBytes(key))));
			byte[] out = cipher.doFinal(data.getBytes(UTF8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decryptDES(String key, String data) {
		// Empty input returns without touching the cipher.
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(keyBytes(key))));
			// Cipher text that is not a whole number of 8-byte blocks, or that ends in bad
			// padding, throws here and ends in the catch.
			byte[] out = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(out, UTF8);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The first 8 bytes of the key's UTF-8, padded with '0'.
	 */
	private static byte[] keyBytes(String key) {
		// Example: key "abc" gives the bytes of "abc00000"; a key longer than 8 bytes keeps only
		// its first 8.
		byte[] src = (key == null ? "" : key).getBytes(UTF8);
		byte[] k = new byte[8];
		for (int i = 0; i < 8; i++) {
			k[i] = i < src.length ? src[i] : (byte) '0';
		}
		return k;
	}
}
