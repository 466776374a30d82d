/*
 * Tests the authn ticket and the token built from it: signing, validation, reading back, and
 * refusal of bad dates, foreign keys and changed token values. AuthnTicketType and AuthnTokenType
 * are read through static getters, so each constructor call replaces what the getters return and
 * the order of calls matters.
 */
package org.alnoza.gaaapi.ticktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.alnoza.crypto.CryptoData;
import org.alnoza.utils.HelpersXMLsecurity;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Jobs 10 and 11: the CNL authn ticket and the token made from it. */
public class AuthnTicketTokenTest {

	static final String CNL = "http://www.aaauthreach.org/ns/#CNL";

	@Test
	public void signedAuthnTicketValidatesReadsBackAndGivesAVerifiedToken() throws Exception {
		// The new object is discarded; what counts is that the constructor leaves these values for
		// the no-argument createSimpleTicket that follows.
		new AuthnTicketType("user01@users.example", null, TestKeys.inMinutes(-5), TestKeys.inMinutes(60), TestKeys.actions("job-1", "researcher@testbed"));
		Document ticket = AuthnTicketType.signTicket(new AuthnTicketType().createSimpleTicket(), null, TestKeys.signingKey());
		assertTrue(AuthnTicketType.validateTicket(ticket, null, false));

		// Parsing the text form rather than the signed document checks that serialization keeps
		// every value.
		new AuthnTicketType(HelpersXMLsecurity.readStringToDOM(HelpersXMLsecurity.convertDOMToString(ticket)));
		assertEquals("user01@users.example", AuthnTicketType.getSubjectid());
		assertTrue("the confirmation data is the encrypted subject id",
				CryptoData.doVerifyEncryptedData("user01@users.example", AuthnTicketType.getConfdata(), "chef"));
		assertEquals(Arrays.asList("job-1", "researcher@testbed"), AuthnTicketType.getAttributes());
		Document malformed = HelpersXMLsecurity.readStringToDOM(HelpersXMLsecurity.convertDOMToString(ticket));
		((Element) malformed.getElementsByTagNameNS(CNL, "Validity").item(0)).setAttribute("NotBefore", "yesterday");
		try {
			new AuthnTicketType(malformed);
			fail("a malformed validity date is refused");
		} catch (ParseException e) {
			assertTrue(e.getMessage().contains("yesterday"));
		}

		Document token = AuthnTokenType.createTokenSigned(ticket, TestKeys.signingKey());
		assertTrue(AuthnTokenType.verifyTokenSigned(token));
		assertTrue(AuthnTokenType.verifyTokenSigned(new AuthnTokenType(token)));

		// A well-formed encryption of another subject replaces the token value after signing, so
		// both kinds of verification must notice the change rather than only checking that the
		// value decrypts.
		token.getElementsByTagNameNS(CNL, "TokenValue").item(0).setTextContent(CryptoData.doEncryptData("user02@users.example", "chef"));
		assertFalse(AuthnTokenType.verifyTokenSigned(token));
		assertFalse(AuthnTokenType.verifyTokenSigned(new AuthnTokenType(token)));
	}

	@Test
	public void ticketSignedByAnotherKeyGivesNoToken() throws Exception {
		Document ticket = AuthnTicketType.signTicket(AuthnTicketType.createSimpleSample(), null, TestKeys.otherKey());
		assertFalse(AuthnTicketType.validateTicket(ticket, null, false));
		// Once the ticket is refused, createTokenSigned returns null instead of throwing.
		assertEquals(null, AuthnTokenType.createTokenSigned(ticket, null));
	}

	@Test
	public void authzFormOfTheCnlTicketIsCached() throws Exception {
		HashMap subjset = new HashMap();
		subjset.put("subjectid", "user01@users.example");
		subjset.put("subjconfdata", "confdata");
		subjset.put("jobid", "job-1");
		subjset.put("role", "researcher@testbed");
		Document ticket = AuthnTicketType.createSimpleTicket("session-1", "policyXACML00", "Permit", "http://resources.example/Instrument01",
				TestKeys.inMinutes(-5), TestKeys.inMinutes(60), subjset, TestKeys.actions("CtrlInstr"));
		String ticketid = ticket.getDocumentElement().getAttribute("TicketID");
		// The ticket must have been cached as _aaadata/cache/aztickets/<TicketID>.xml under the
		// working directory; a missing file makes readFileToDOM throw, which fails the test.
		assertNotNull(HelpersXMLsecurity.readFileToDOM("_aaadata/cache/aztickets/" + ticketid + ".xml"));
	}

	@Test
	public void fullTokenReadsBackItsValidity() throws Exception {
		// Both instants have zero milliseconds and lie three days apart, so they survive the
		// millisecond text format exactly and equals can compare them.
		Date notBefore = new Date(1107558000000L);
		Date notOnOrAfter = new Date(1107817200000L);
		new AuthnTokenType(AuthnTokenType.generateTokenXML("token-1", "user01@users.example", "value-1", notBefore, notOnOrAfter,
				"http://aaa.example/servers/AAA"));
		assertEquals("token-1", AuthnTokenType.getTokenid());
		assertEquals("value-1", AuthnTokenType.getSubjconfdata());
		assertEquals(notBefore, AuthnTokenType.getNotBefore());
		assertEquals(notOnOrAfter, AuthnTokenType.getNotOnOrAfter());
	}
}
