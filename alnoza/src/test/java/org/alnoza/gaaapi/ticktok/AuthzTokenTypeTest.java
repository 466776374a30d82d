/*
 * Builds signed AuthzTickets, turns them into AuthzTokens and checks what each consumer makes of
 * them: the token's signature check, finding the ticket again, the token's read-back values,
 * PEPtbn's decision on a token string, and TriageAuthzRequest's refusals and subject-aware
 * answers. signedTicket is the shared fixture. Every ticket it makes names RESOURCE, policy
 * "policyXACML00", decision "Permit", a start five minutes in the past and the TestKeys subject
 * map, so each test varies only the session, expiry and action. AuthzTokenType's getters are
 * static, so its values are state shared across calls and are replaced by the last token built.
 */
package org.alnoza.gaaapi.ticktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.alnoza.gaaapi.NotValidAuthzTicketException;
import org.alnoza.gaaapi.TriageAuthzRequest;
import org.alnoza.gaaapi.TriageNotAuthorisedException;
import org.alnoza.gaaapi.impl.pep.PEPtbn;
import org.alnoza.utils.HelpersXMLsecurity;
import org.junit.Test;
import org.w3c.dom.Document;

/** Jobs 6, 7 and 8: the AuthzToken of a signed ticket, the PEP's decision by token and the triage. */
public class AuthzTokenTypeTest {

	/**
	 * Every fixture ticket names this resource, and a decision asked for any other resource is
	 * expected to be refused.
	 */
	static final String RESOURCE = "http://resources.example/Instrument01";

	/**
	 * Defaults the action to "CtrlInstr", the action the PEP tests expect to be permitted for this
	 * session and resource.
	 */
	static Document signedTicket(String sessionid, Date notOnOrAfter) throws Exception {
		return signedTicket(sessionid, notOnOrAfter, "CtrlInstr");
	}

	static Document signedTicket(String sessionid, Date notOnOrAfter, String action) throws Exception {
		// notBefore lies five minutes back, so the ticket is already valid. The caller picks
		// notOnOrAfter, so a negative offset such as inMinutes(-1) gives an expired ticket.
		Document ticket = new AuthzTicketType(sessionid, "policyXACML00", "Permit", RESOURCE, TestKeys.inMinutes(-5),
				notOnOrAfter, TestKeys.subjmap("HE245@users.testbed.example"), TestKeys.actions(action)).createSimpleTicket();
		// Signs with the trust domain key, and both the signature check and the triage tests
		// depend on that.
		return AuthzTicketType.signTicket(ticket, null, TestKeys.signingKey());
	}

	@Test
	public void tokenOfACachedSignedTicketVerifies() throws Exception {
		Document ticket = signedTicket("session-1", TestKeys.inMinutes(60));
		Document token = AuthzTokenType.createTokenSigned(ticket, TestKeys.signingKey());
		// Turns the token into a string and parses it back, so the signature is checked on a
		// reparsed document and not only on the DOM that createTokenSigned built.
		assertTrue(AuthzTokenType.verifyTokenSigned(HelpersXMLsecurity.readStringToDOM(HelpersXMLsecurity.convertDOMToString(token))));

		String ticketid = ticket.getDocumentElement().getAttribute("TicketId");
		// Resolving by the token and by the ticket must both give a document with the original
		// TicketId.
		assertEquals(ticketid, ResolverAuthzTicket.getTicketByToken(token).getDocumentElement().getAttribute("TicketId"));
		assertEquals(ticketid, ResolverAuthzTicket.getTicketByTicket(ticket).getDocumentElement().getAttribute("TicketId"));

		// Puts a different base64 value in TokenValue, and verification must then fail, which
		// shows that TokenValue is covered by the check.
		token.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "TokenValue").item(0).setTextContent("bm90IHRoZSBzaWduYXR1cmU=");
		assertFalse(AuthzTokenType.verifyTokenSigned(token));
	}

	@Test
	public void fullTokenReadsBackItsValues() throws Exception {
		// Fixed instants 259200000 ms (three days) apart, so assertEquals compares exact Date
		// values.
		Date notBefore = new Date(1107558000000L);
		Date notOnOrAfter = new Date(1107817200000L);
		AuthzTokenType.setTokenid("token-0");
		assertEquals("token-0", AuthzTokenType.getTokenid());
		new AuthzTokenType(AuthzTokenType.generateTokenXML("token-1", "value-1", "session-1", "http://aaa.example/servers/AAA", notBefore, notOnOrAfter));
		assertEquals("token-1", AuthzTokenType.getTokenid());
		assertEquals("session-1", AuthzTokenType.getSessionid());
		assertEquals("value-1", AuthzTokenType.getTokenValue());
		assertEquals(notBefore, AuthzTokenType.getNotBefore());
		assertEquals(notOnOrAfter, AuthzTokenType.getNotOnOrAfter());
	}

	@Test
	public void pepAuthorizesTheTokensSessionAndActionOnly() throws Exception {
		String exper = HelpersXMLsecurity.convertDOMToString(AuthzTokenType.createTokenSigned(signedTicket("session-1", TestKeys.inMinutes(60), "CtrlExper"), null));
		String token = HelpersXMLsecurity.convertDOMToString(AuthzTokenType.createTokenSigned(signedTicket("session-1", TestKeys.inMinutes(60)), null));
		// On a permit the PEP is expected to return the token string unchanged, so equality
		// against the input is the check.
		assertEquals(exper, PEPtbn.authorizeAction(exper, "session-1", RESOURCE, "CtrlExper"));
		assertEquals(token, PEPtbn.authorizeAction(token, "session-1", RESOURCE, "CtrlInstr"));
		assertRefused(token, "session-2", RESOURCE, "CtrlInstr");
		assertRefused(token, "session-1", "http://resources.example/Other", "CtrlInstr");
		assertRefused(token, "session-1", RESOURCE, "CtrlExper");

		String ticket = HelpersXMLsecurity.convertDOMToString(signedTicket("session-1", TestKeys.inMinutes(60)));
		// A signed ticket passed where a token is expected is refused as well.
		assertRefused(ticket, "session-1", RESOURCE, "CtrlInstr");
	}

	/**
	 * Passes only if the PEP throws TriageNotAuthorisedException with "not authorised" in its
	 * message. Any other exception propagates and errors the test.
	 */
	static void assertRefused(String ticketToken, String session, String resource, String action) throws Exception {
		try {
			PEPtbn.authorizeAction(ticketToken, session, resource, action);
			fail("the PEP must refuse");
		} catch (TriageNotAuthorisedException e) {
			assertTrue(e.getMessage().contains("not authorised"));
		}
	}

	@Test
	public void triageRefusesAnExpiredOrUnsignedTicket() throws Exception {
		// The ticket expired one minute ago. Triage throws NotValidAuthzTicketException, naming
		// Validity, rather than returning false.
		String expired = HelpersXMLsecurity.convertDOMToString(AuthzTokenType.createTokenSigned(signedTicket("session-1", TestKeys.inMinutes(-1)), null));
		try {
			TriageAuthzRequest.tryRequestTicketToken(expired, "session-1", RESOURCE, "CtrlInstr");
			fail("an expired ticket is not valid");
		} catch (NotValidAuthzTicketException e) {
			assertTrue(e.getMessage().contains("Validity"));
		}
		// Same values as the signed fixture, but made with the static createSimpleTicket and never
		// signed, so the refusal names XMLSignature.
		String unsigned = HelpersXMLsecurity.convertDOMToString(AuthzTicketType.createSimpleTicket("session-1", "policyXACML00", "Permit",
				RESOURCE, TestKeys.inMinutes(-5), TestKeys.inMinutes(60), TestKeys.subjmap("HE245@users.testbed.example"), TestKeys.actions("CtrlInstr")));
		try {
			TriageAuthzRequest.tryRequestTicketToken(unsigned, "session-1", RESOURCE, "CtrlInstr");
			fail("an unsigned ticket is not valid");
		} catch (NotValidAuthzTicketException e) {
			assertTrue(e.getMessage().contains("XMLSignature"));
		}
	}

	@Test
	public void triageWithSubjectDataDecidesBySessionActionResourceAndSubject() throws Exception {
		String token = HelpersXMLsecurity.convertDOMToString(AuthzTokenType.createTokenSigned(signedTicket("session-1", TestKeys.inMinutes(60)), null));
		// The form with a subject map returns a boolean instead of throwing. HE245 matches the
		// ticket's subject and SHE834 does not.
		assertTrue(TriageAuthzRequest.tryRequestTicketToken(token, "session-1", RESOURCE, "CtrlInstr", TestKeys.subjmap("HE245@users.testbed.example")));
		assertFalse(TriageAuthzRequest.tryRequestTicketToken(token, "session-2", RESOURCE, "CtrlInstr", TestKeys.subjmap("HE245@users.testbed.example")));
		assertFalse(TriageAuthzRequest.tryRequestTicketToken(token, "session-1", RESOURCE, "CtrlInstr", TestKeys.subjmap("SHE834@users.testbed.example")));
		// Subject given as id, confdata, role and context. The professor role is refused against
		// the ticket's researcher role.
		assertFalse(TriageAuthzRequest.tryRequestTicketToken(token, "session-1", RESOURCE, "CtrlInstr",
				"HE245@users.testbed.example", "confdata", "professor@testbed", "demo001"));
		assertTrue(TriageAuthzRequest.tryRequestTicketToken(token, "session-1", RESOURCE, "CtrlInstr",
				"HE245@users.testbed.example", "confdata", "researcher@testbed", "demo001"));
		// A matching subject still cannot get an action the ticket does not list.
		assertFalse(TriageAuthzRequest.tryRequestTicketToken(token, "session-1", RESOURCE, "CtrlExper",
				"HE245@users.testbed.example", "confdata", "researcher@testbed", "demo001"));
	}
}
