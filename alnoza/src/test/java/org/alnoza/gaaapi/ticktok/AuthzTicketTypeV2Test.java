/*
 * Tests the second authorization ticket format, in which each decision carries a policy reference
 * and the ticket lists resources. The tests run in name order, so the fresh-directory test runs
 * first and the sample test runs before the test with given values. The no-argument
 * createSimpleTicket uses the values left by the constructor called just before it.
 */
package org.alnoza.gaaapi.ticktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.alnoza.utils.HelpersXMLsecurity;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Document;

/**
 * Job 9: the AuthzTicket format with Decisions and Resources.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AuthzTicketTypeV2Test {

	static final String AAA = "http://www.aaauthreach.org/ns/AAA";

	/**
	 * Five resource entries: type, id, port, and a token with its key, all of which the parsed
	 * ticket must give back.
	 */
	static HashMap resourcemap() {
		HashMap resourcemap = new HashMap();
		resourcemap.put("resource-type", "instrument");
		resourcemap.put("resource-id", "http://resources.example/Instrument01");
		resourcemap.put("resource-port", "8080");
		resourcemap.put("resource-token", "token-1");
		resourcemap.put("resource-token-key", "token-key-1");
		return resourcemap;
	}

	/**
	 * Returns one Permit decision under policyXACML00; callers may add more decisions to the
	 * returned set.
	 */
	static HashSet<AuthzTicketDecision> permit() {
		HashSet<AuthzTicketDecision> decisions = new HashSet<AuthzTicketDecision>();
		decisions.add(new AuthzTicketDecision("Permit", "policyXACML00"));
		return decisions;
	}

	/**
	 * Returns the text of the first element with that name in the AAA namespace; item(0) is null
	 * when there is no such element, and getTextContent then throws.
	 */
	static String text(Document doc, String name) {
		return doc.getElementsByTagNameNS(AAA, name).item(0).getTextContent();
	}

	@Test
	public void signedTicketValidatesWithTheRightKeyOnlyAndReadsBack() throws Exception {
		new AuthzTicketTypeV2(TestKeys.inMinutes(-5), TestKeys.inMinutes(60), "session-1", "subject", permit(),
				TestKeys.subjmap("HE245@users.testbed.example"), TestKeys.actions("CtrlInstr"), TestKeys.actions("log"), resourcemap());
		Document ticket = AuthzTicketTypeV2.createSimpleTicket();
		assertEquals("HE245@users.testbed.example", text(ticket, "SubjectID"));
		assertEquals("researcher@testbed", text(ticket, "Role"));
		AuthzTicketTypeV2.signTicket(ticket, null, TestKeys.signingKey());
		Document read = HelpersXMLsecurity.readStringToDOM(HelpersXMLsecurity.convertDOMToString(ticket));
		assertTrue(AuthzTicketTypeV2.validateTicket(read, null, false));

		AuthzTicketTypeV2 parsed = new AuthzTicketTypeV2(read);
		assertEquals(ticket.getDocumentElement().getAttribute("TicketID"), parsed.getTicketid());
		assertEquals("http://aaa.example/servers/AAA", parsed.getIssuer());
		// Decisions are numbered from 1; with a single decision, number 2 gives null.
		assertEquals("Permit", parsed.getResult(1));
		assertEquals("policyXACML00", parsed.getPolicyRef(1));
		assertEquals("the decisions of this ticket only", null, parsed.getResult(2));
		// The resource id, port and token key all come back from the map given at construction.
		assertEquals("http://resources.example/Instrument01", parsed.getResourceID());
		assertEquals("8080", parsed.getresourcemap().get("resource-port"));
		assertEquals("token-key-1", parsed.getresourcemap().get("resource-token-key"));
		assertTrue(parsed.getActset().contains("CtrlInstr"));
		assertTrue(parsed.getObligationset().contains("log"));
		assertTrue(parsed.isTimeValid(parsed));

		Document otherkey = AuthzTicketTypeV2.signTicket(AuthzTicketTypeV2.createSimpleTicket(), null, TestKeys.otherKey());
		assertFalse(AuthzTicketTypeV2.validateTicket(otherkey, null, false));
	}

	@Test
	public void ticketFromGivenValuesCarriesTheSubjectAndEachDecisionsResource() throws Exception {
		HashSet<AuthzTicketDecision> decisions = permit();
		decisions.add(new AuthzTicketDecision("Deny", "policyXACML01"));
		// A Deny under policyXACML01 is added, so the ticket holds two decisions and two Port
		// elements, one for each decision's resource.
		Document ticket = AuthzTicketTypeV2.createSimpleTicket(TestKeys.inMinutes(-5), TestKeys.inMinutes(60), "session-1", "subject",
				decisions, TestKeys.subjmap("SHE834@users.testbed.example"), TestKeys.actions("CtrlExper"), TestKeys.actions("log"), resourcemap());
		assertEquals("SHE834@users.testbed.example", text(ticket, "SubjectID"));
		// TestKeys.subjmap builds the confirmation data as confdata- followed by the subject id.
		assertEquals("confdata-SHE834@users.testbed.example", text(ticket, "SubjectConfirmation"));
		assertEquals("demo001", text(ticket, "SubjectContext"));
		assertEquals("CtrlExper", text(ticket, "Action"));
		assertEquals(2, ticket.getElementsByTagNameNS(AAA, "Port").getLength());
		assertEquals("token-1", new AuthzTicketTypeV2(ticket).getresourcemap().get("resource-token"));
	}

	@Test
	public void theSampleReadsBackWithItsActions() throws Exception {
		AuthzTicketTypeV2 sample = new AuthzTicketTypeV2(AuthzTicketTypeV2.createSimpleSample());
		assertTrue(sample.getActset().contains("CtrlInstr"));
		assertTrue(sample.getActset().contains("CtrlExper"));
		// The sample stores its port as the text Port 8080, unlike the bare 8080 from resourcemap.
		assertEquals("Port 8080", sample.getresourcemap().get("resource-port"));
		assertFalse(sample.isTimeValid(sample));
	}

	@Test
	public void aaaTicketSignsInAFreshDirectoryAndNeedsADecision() throws Exception {
		File folder = new File("authz-22");
		if (folder.exists()) {
			// Walking in reverse path order deletes each file before its folder, since File.delete
			// does not remove a folder that still has entries.
			Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// Among the arguments are session data data-1, Boolean.TRUE, and a list of the text 2, a
		// community set and an empty set; the Port, DelegationCommunity and SessionData checks
		// below read these back from the new ticket.
		Document aaa = AuthzTicketTypeV2.createAAATicket("Permit", "policyXACML00", "instrument", TestKeys.inMinutes(-5), TestKeys.inMinutes(60),
				"session-1", "subject", "signed", TestKeys.subjmap("HE245@users.testbed.example"), TestKeys.actions("CtrlInstr"), resourcemap(),
				null, TestKeys.actions("data-1"), Boolean.TRUE, new ArrayList(Arrays.asList("2", new HashSet(TestKeys.actions("community-1")), new HashSet())), null);
		assertEquals("8080", text(aaa, "Port"));
		assertTrue(text(aaa, "DelegationCommunity").contains("community-1"));
		assertEquals("data-1", text(aaa, "SessionData"));
		AuthzTicketTypeV2.signTicket(aaa, null, TestKeys.signingKey());
		// After signing with signingKey, validation with a null key must succeed on this newly
		// created ticket.
		assertTrue(AuthzTicketTypeV2.validateTicket(aaa, null, false));
		try {
			// A null decision is refused even though several other arguments are null, so the
			// decision is checked first.
			AuthzTicketTypeV2.createAAATicket(null, "policyXACML00", "instrument", null, null, "session-1", "subject", "signed",
					null, null, resourcemap(), null, null, null, null, null);
			fail("a ticket without a PDP decision is refused");
		} catch (AAAAuthzTicketException e) {
			assertTrue(e.getMessage().contains("PDP decision"));
		}
	}
}
