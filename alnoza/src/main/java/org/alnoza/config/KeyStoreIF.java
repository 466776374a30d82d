package org.alnoza.config;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.crypto.KeyGenerator;

/**
 * Keys of the keystore named in the settings. The alias of a trust domain's key pair is the
 * trust domain itself.
 */
public class KeyStoreIF {

	// the public key trusted for the trust domain, null for a trust domain without one
	public static Key getTrustedKey(String trustdomain) throws Exception {
		Certificate cert = loadKeyStore().getCertificate(trustdomain);
		return cert == null ? null : cert.getPublicKey();
	}

	// the key stored under the alias, null when there is none
	public static Key getKey(String alias) throws Exception {
		// The keystore password also unlocks each key, and the store file is reloaded on every
		// call.
		return loadKeyStore().getKey(alias, getPassword());
	}

	// a new random data encryption key: AES keys have 128 bits
	public static Key GenerateDataEncryptionKey(String algorithm) throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		// Other algorithms keep the provider's default key size.
		if (algorithm.equals("AES")) kg.init(128);
		return kg.generateKey();
	}

	private static KeyStore loadKeyStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// The path comes from keystore.file of the configuration in use, read anew each time.
		FileInputStream in = new FileInputStream(ConfigSecurity.getSetting(null, "keystore.file"));
		try {
			ks.load(in, getPassword());
		} finally {
			in.close();
		}
		return ks;
	}

	private static char[] getPassword() throws Exception {
		return ConfigSecurity.getSetting(null, "keystore.password").toCharArray();
	}
}
