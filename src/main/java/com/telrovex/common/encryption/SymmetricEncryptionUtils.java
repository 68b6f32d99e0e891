/*
 * Static helpers that create a 128-bit AES key, encrypt or decrypt whole byte arrays with it, and
 * pair these with SerializerUtil so an object is serialized before encryption and deserialized
 * after decryption. A separate repeating-key XOR lets bytes be unlocked with a plain text key
 * instead of a SecretKey.
 */
package com.telrovex.common.encryption;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SymmetricEncryptionUtils {

	public static final String ALGORITHM = "AES";
	
    public static SecretKey generateKey() throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
    	// Only the key size is fixed here; encrypt and decrypt accept any SecretKey they are
    	// given.
    	keyGen.init(128);
    	return keyGen.generateKey();
    }
    
    private static byte[] encrypt(byte[] textBytes, SecretKey key) throws Exception {
        // The cipher is requested by the bare algorithm name, so mode and padding are the
        // provider's defaults, and decrypt must request the same name for the bytes to round-trip.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(textBytes);
    }
    
    private static byte[] decrypt(byte[] textBytes, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(textBytes);
    }
    
	public static <T> T decryptToObject(byte[] textBytes, SecretKey key) throws Exception {
		return SerializerUtil.<T>deserialize(decrypt(textBytes, key));
	}
	
	public static byte[] encryptObject(Object object, SecretKey key) throws Exception{
		return encrypt(SerializerUtil.serialize(object), key);
	}
	
	/**
	 * Each data byte i is XORed with key byte i mod key length, so with a 3-byte key data byte 4
	 * uses key byte 1. Applying it twice with the same key restores the input, and an empty key
	 * throws ArithmeticException.
	 */
	public static byte[] xorKey(byte[] dataBytes, String key) {
		byte[] keyBytes = key.getBytes();
		byte[] output = new byte[dataBytes.length];
	    for(int i = 0; i < dataBytes.length; i++) {
	        output[i] = (byte) (dataBytes[i] ^ keyBytes[i % keyBytes.length]);
	    }
	    return output;
	}
    public static void main(String[] args) throws Exception {
    	// XOR twice with the same key restores the original text
    	System.out.println(new String(xorKey(xorKey("JanoJanoJanoJanoJano".getBytes(), "This is Key"),
    			"This is Key")));
    }
}
