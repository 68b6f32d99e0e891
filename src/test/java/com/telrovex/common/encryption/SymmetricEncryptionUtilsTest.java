/*
 * Checks two round trips in SymmetricEncryptionUtils: an object encrypted with a generated key
 * decrypts back equal, and xorKey applied twice with one string key restores the bytes.
 */
package com.telrovex.common.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.Test;

public class SymmetricEncryptionUtilsTest {

	@Test
	public void objectAndXorRoundTrip() throws Exception {
		SecretKey key = SymmetricEncryptionUtils.generateKey();
		String text = "JanoJanoJano";
		assertEquals(text, SymmetricEncryptionUtils.<String>decryptToObject(SymmetricEncryptionUtils.encryptObject(text, key), key));
		byte[] xored = SymmetricEncryptionUtils.xorKey(text.getBytes(), "This is Key");
		// Without this check, an xor that changed nothing would still pass the round trip below.
		assertFalse(Arrays.equals(text.getBytes(), xored));
		assertArrayEquals(text.getBytes(), SymmetricEncryptionUtils.xorKey(xored, "This is Key"));
	}
}
