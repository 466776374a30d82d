/*
 * Runs the library end to end and prints four outcomes: XACML decisions for a researcher and a
 * professor whose roles come from the federation config, and token decisions for the matching and
 * another session on a signed ticket. Ticket, token and both keys use the single trust alias
 * "x-urn:aaa:trust:pep".
 */
package org.alnoza.example;

import java.security.Key;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.alnoza.config.KeyStoreIF;
import org.alnoza.gaaapi.TriageNotAuthorisedException;
import org.alnoza.gaaapi.impl.pep.PEPtbn;
import org.alnoza.gaaapi.ticktok.AuthzTicketType;
import org.alnoza.gaaapi.ticktok.AuthzTokenType;
import org.alnoza.impl.nrp.NRPFederationConfigLocal;
import org.alnoza.utils.HelpersXMLsecurity;
import org.w3c.dom.Document;

/**
 * What a user of the library does: asks the PEP for XACML decisions, then authorizes a session's
 * request with the AuthzToken of a signed AuthzTicket. Run from the repository's root.
 */
public class SecurityExample {

	/**
	 * Passed as-is to the federation lookup, so it must match the configured name exactly.
	 */
	static final String FEDERATION = "Phosphorus-WP1-NSP-tesbed";
	static final String RESOURCE = "http://resources.example/Instrument01";
	static final String ACTION = "CtrlInstr";

	public static void main(String[] args) throws Exception {
		String researcher = "HE245@users.testbed.example";
		String professor = "SHE834@users.testbed.example";
		// Permit gives true and Deny gives false. NotApplicable or Indeterminate would throw and
		// end main.
		boolean permit = PEPtbn.authorizeAction(RESOURCE, ACTION, subject(researcher));
		boolean refused = PEPtbn.authorizeAction(RESOURCE, ACTION, subject(professor));

		// The ticket needs confdata and context besides the id and role that subject supplies.
		HashMap subjmap = subject(researcher);
		subjmap.put("subject-confdata", "confirmed");
		subjmap.put("subject-context", "demo001");
		Date now = new Date();
		// Valid from 60000 ms before now until 3600000 ms (one hour) after.
		AuthzTicketType values = new AuthzTicketType("session-1", "policyXACML00", "Permit", RESOURCE,
				new Date(now.getTime() - 60000), new Date(now.getTime() + 3600000), subjmap, Arrays.asList(ACTION));
		Key signkey = KeyStoreIF.getKey("x-urn:aaa:trust:pep");
		// One key signs both the ticket and the token.
		Document ticket = AuthzTicketType.signTicket(values.createSimpleTicket(), null, signkey);
		String token = HelpersXMLsecurity.convertDOMToString(AuthzTokenType.createTokenSigned(ticket, signkey));

		System.out.println("\n=== XACML decision for " + researcher + ": " + (permit ? "Permit" : "Deny"));
		System.out.println("=== XACML decision for " + professor + ": " + (refused ? "Permit" : "Deny"));
		System.out.println("=== Token decision for session-1: " + tokenDecision(token, "session-1"));
		System.out.println("=== Token decision for session-2: " + tokenDecision(token, "session-2"));
	}

	static HashMap subject(String subjectid) throws Exception {
		HashMap subjmap = new HashMap();
		subjmap.put("subject-id", subjectid);
		// An unlisted subject stores a null role in the map.
		subjmap.put("subject-role", NRPFederationConfigLocal.getAttributes(FEDERATION, subjectid));
		return subjmap;
	}

	/**
	 * Reports Permit only when the PEP returns without throwing. Exceptions other than a refusal
	 * propagate out of main.
	 */
	static String tokenDecision(String token, String sessionId) throws Exception {
		try {
			PEPtbn.authorizeAction(token, sessionId, RESOURCE, ACTION);
			return "Permit";
		} catch (TriageNotAuthorisedException e) {
			return "refused (" + e.getMessage() + ")";
		}
	}
}
