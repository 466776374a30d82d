/*
 * Fixtures shared by the ticket and SAML tests: the trust domain's signing key from KeyStoreIF, an
 * unrelated fresh RSA key, and builders for subject maps, times relative to now and action lists.
 */
package org.alnoza.gaaapi.ticktok;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.alnoza.config.KeyStoreIF;

/** The trust domain's signing key, another key, and values of a current ticket. */
public class TestKeys {

	public static PrivateKey signingKey() throws Exception {
		return (PrivateKey) KeyStoreIF.getKey("x-urn:aaa:trust:pep");
	}

	/**
	 * Generates a new 2048-bit pair on each call, so its key differs from signingKey.
	 */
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
		// 60000L makes the product long, so it cannot overflow int. inMinutes(-5) is 300000 ms
		// before now.
		return new Date(System.currentTimeMillis() + minutes * 60000L);
	}

	public static ArrayList actions(String... actions) {
		return new ArrayList(Arrays.asList(actions));
	}
}
