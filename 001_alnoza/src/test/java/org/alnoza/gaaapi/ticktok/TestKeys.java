package org.alnoza.gaaapi.ticktok;

import java.io.FileInputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/** The trust domain's signing key from the keystore, and values of a current ticket. */
public class TestKeys {

	public static PrivateKey signingKey() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream("data/keystore/security.p12"), "changeit".toCharArray());
		return (PrivateKey) ks.getKey("x-urn:aaa:trust:pep", "changeit".toCharArray());
	}

	public static PrivateKey otherKey() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		return kpg.generateKeyPair().getPrivate();
	}

	public static HashMap subjmap(String subjectid) {
		HashMap subjmap = new HashMap();
		subjmap.put("subject-id", subjectid);
		subjmap.put("subject-confdata", "confdata-" + subjectid);
		subjmap.put("subject-context", "demo001");
		subjmap.put("subject-role", "researcher@testbed");
		return subjmap;
	}

	public static Date inMinutes(int minutes) {
		return new Date(System.currentTimeMillis() + minutes * 60000L);
	}

	public static ArrayList actions(String... actions) {
		return new ArrayList(Arrays.asList(actions));
	}
}
