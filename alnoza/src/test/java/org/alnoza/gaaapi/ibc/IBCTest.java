/*
 * Checks identity-based encryption round trips: a message comes back only under the identity and
 * master key it was encrypted with.
 */
package org.alnoza.gaaapi.ibc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

/** Job 12: identity-based encryption. */
public class IBCTest {

	@Test(timeout = 120000)
	public void messageForAnIdentityDecryptsWithThatIdentitysKeyOnly() throws Exception {
		IBC ibc = new IBC("SHA-256");
		BigInteger masterKey = ibc.generateMasterKey();
		byte[] msg = "AuthzToken for session-1: CtrlInstr on http://resources.example/Instrument01".getBytes("UTF-8");

		byte[] encrypted = ibc.encryptMsg(msg, "HE245@users.testbed.example", masterKey);
		assertFalse(Arrays.equals(msg, encrypted));
		assertArrayEquals(msg, ibc.decryptMsg(encrypted, "HE245@users.testbed.example", masterKey));
		// A wrong identity or a fresh master key must not restore the message; decryptMsg must
		// return some other bytes, because a thrown exception would fail the test.
		assertFalse(Arrays.equals(msg, ibc.decryptMsg(encrypted, "SHE834@users.testbed.example", masterKey)));
		assertFalse(Arrays.equals(msg, ibc.decryptMsg(encrypted, "HE245@users.testbed.example", ibc.generateMasterKey())));
	}
}
