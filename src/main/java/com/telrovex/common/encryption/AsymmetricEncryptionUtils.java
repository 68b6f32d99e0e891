/*
 * Decrypts bytes with an RSA private key and turns the plaintext back into an object through
 * SerializerUtil, cast to whatever type the caller names.
 */
package com.telrovex.common.encryption;

import java.security.PrivateKey;

import javax.crypto.Cipher;

public class AsymmetricEncryptionUtils {

	public static final String ALGORITHM = "RSA";

	private static byte[] decrypt(byte[] textBytes, PrivateKey key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(textBytes);
	}

	public static <T> T decryptToObject(byte[] textBytes, PrivateKey key) throws Exception {
		return SerializerUtil.<T>deserialize(decrypt(textBytes, key));
	}
}
