/*
 * Tests the authorization ticket: it validates with the signing key and after a round trip through
 * text, parses back to its values, and fails validation when signed by another key or changed
 * after signing. The sample ticket and createAAATicket are checked too, including the refusal of a
 * missing PDP decision.
 */
package org.alnoza.gaaapi.ticktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;

import org.alnoza.config.KeyStoreIF;
import org.alnoza.utils.HelpersXMLsecurity;
import org.junit.Test;
import org.w3c.dom.Document;

/** Job 4: AuthzTicket values, signature, validation and parsing. */
public class AuthzTicketTypeTest {

	static final String RESOURCE = "http://resources.example/Instrument01";

	@Test
	public void signedTicketValidatesWithTheRightKeyOnlyAndReadsBack() throws Exception {
		AuthzTicketType values = new AuthzTicketType("session-1", "policyXACML00", "Permit", RESOURCE,
				TestKeys.inMinutes(-5), TestKeys.inMinutes(60), TestKeys.subjmap("HE245@users.testbed.example"), TestKeys.actions("CtrlInstr"));
		Document ticket = AuthzTicketType.signTicket(values.createSimpleTicket(), null, TestKeys.signingKey());

		assertTrue(AuthzTicketType.validateTicket(ticket, null, false));
		// The trusted key of x-urn:aaa:trust:pep must validate the ticket as well, so that
		// certificate in the keystore has to match signingKey.
		assertTrue(AuthzTicketType.validateTicket(ticket, KeyStoreIF.getTrustedKey("x-urn:aaa:trust:pep"), false));
		Document read = HelpersXMLsecurity.readStringToDOM(HelpersXMLsecurity.convertDOMToString(ticket));
		assertTrue("a signed ticket read back from text still validates", AuthzTicketType.validateTicket(read, null, false));

		AuthzTicketType parsed = new AuthzTicketType(read);
		assertEquals("session-1", parsed.getSessionid());
		// The issuer is not among the values given; the ticket supplies it itself.
		assertEquals("http://aaa.example/servers/AAA", parsed.getIssuer());
		assertEquals(RESOURCE, parsed.getResources());
		assertEquals("Permit", parsed.getPdpdecision());
		// TestKeys.subjmap puts the role researcher@testbed under the key subject-role.
		assertEquals("researcher@testbed", parsed.getSubjmap().get("subject-role"));
		assertTrue(parsed.getActset().contains("CtrlInstr"));
		// The ticket is valid from five minutes ago to an hour ahead, so the current time falls
		// inside that window.
		assertTrue(parsed.isTimeValid(parsed));

		Document wrongkey = AuthzTicketType.createSimpleTicket("session-1", "policyXACML00", "Permit", RESOURCE,
				TestKeys.inMinutes(-5), TestKeys.inMinutes(60), TestKeys.subjmap("HE245@users.testbed.example"), TestKeys.actions("CtrlInstr"));
		AuthzTicketType.signTicket(wrongkey, null, TestKeys.otherKey());
		assertFalse(AuthzTicketType.validateTicket(wrongkey, null, false));

		// Changing an attribute of the ticket after it has been signed and read back must break
		// the signature.
		read.getDocumentElement().setAttribute("SessionId", "session-2");
		assertFalse("a changed ticket does not validate", AuthzTicketType.validateTicket(read, null, false));
	}

	@Test
	public void sampleReadsBackWithItsActionsAndAnExpiredValidity() throws Exception {
		AuthzTicketType sample = new AuthzTicketType(AuthzTicketType.createSimpleSample());
		assertTrue(sample.getActset().contains("CtrlInstr"));
		assertTrue(sample.getActset().contains("CtrlExper"));
		// The sample keeps its two roles in a single value, joined by a semicolon.
		assertEquals("analyst@JobID;expert@JobID", sample.getSubjmap().get("subject-role"));
		// The sample's validity lies in the past, so it is not time valid.
		assertFalse(sample.isTimeValid(sample));
	}

	@Test
	public void aaaTicketNeedsADecision() throws Exception {
		Document aaa = AuthzTicketType.createAAATicket("session-1", "policyXACML00", "Deny", RESOURCE, TestKeys.inMinutes(-5),
				TestKeys.inMinutes(60), TestKeys.subjmap("HE245@users.testbed.example"), TestKeys.actions("CtrlInstr"),
				null, new HashSet(TestKeys.actions("data-1")), Boolean.FALSE, null);
		assertNotNull(aaa.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "ConditionAuthzSession").item(0));
		assertEquals("Deny", aaa.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Decision").item(0).getTextContent());
		try {
			// Every other argument is null as well, so the decision must be checked before any of
			// them is used.
			AuthzTicketType.createAAATicket("session-1", "policyXACML00", null, RESOURCE, null, null, null, null, null, null, null, null);
			fail("a ticket without a PDP decision is refused");
		} catch (AAAAuthzTicketException e) {
			assertTrue(e.getMessage().contains("PDP decision"));
		}
	}
}
