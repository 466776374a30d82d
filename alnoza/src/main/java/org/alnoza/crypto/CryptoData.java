package org.alnoza.crypto;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.alnoza.config.KeyStoreIF;

/**
 * Encrypts short texts, such as a subject id, under a key of the keystore. The result is
 * printable: Base64 of a random 12 byte IV followed by the AES-GCM ciphertext.
 */
public class CryptoData {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	public static String doEncryptData(String clear, String keyId) throws Exception {
		byte[] iv = new byte[12];
		// A fresh IV for each call, since GCM must never reuse an IV under one key.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KeyStoreIF.getKey(keyId), new GCMParameterSpec(128, iv));
		byte[] encrypted = cipher.doFinal(clear.getBytes("UTF-8"));
		// A 10 byte text gives 12 IV + 10 + 16 tag bytes = 38 bytes, which is 52 Base64
		// characters.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
	}

	// true only when encrypted decrypts under keyId to clear
	public static boolean doVerifyEncryptedData(String clear, String encrypted, String keyId) throws Exception {
		// Loaded outside the try, so keystore failures propagate instead of returning false.
		Key key = KeyStoreIF.getKey(keyId);
		try {
			byte[] data = Base64.getDecoder().decode(encrypted.trim());
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
			// Input shorter than 12 bytes, or a changed byte failing the tag check, returns false.
			return clear.equals(new String(cipher.doFinal(data, 12, data.length - 12), "UTF-8"));
		} catch (Exception e) {
			System.out.println("CryptoData: encrypted data does not verify: " + e.getMessage());
			return false;
		}
	}
}
