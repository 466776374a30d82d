/*
 * Tests the XACML path from the PEP's boolean decision through the PDP to response messages and
 * the federation lookup of roles. Subjects are built from the local federation config, so the role
 * the policy checks comes from that config and not from the test. Permit and Deny come back as
 * booleans. NotApplicable and Indeterminate are expected as PDPResponceException.
 */
package org.alnoza.impl.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.alnoza.gaaapi.PEPgenRequest;
import org.alnoza.gaaapi.PEPinputParser;
import org.alnoza.gaaapi.impl.pep.PEPtbn;
import org.alnoza.impl.nrp.NRPFederationConfigLocal;
import org.junit.Test;

/** Jobs 1, 2, 3 and 16: the PEP's XACML decisions, the PDP and its response messages. */
public class XACMLDecisionTest {

	static final String RESOURCE = "http://resources.example/Instrument01";

	/**
	 * The role is added only when the federation lists the subject, so an unlisted subject gives a
	 * map with no role, which the Indeterminate case relies on.
	 */
	static HashMap subject(String subjectid) throws Exception {
		HashMap subjmap = new HashMap();
		subjmap.put("subject-id", subjectid);
		String role = NRPFederationConfigLocal.getAttributes("Phosphorus-WP1-NSP-tesbed", subjectid);
		if (role != null) subjmap.put("subject-role", role);
		return subjmap;
	}

	@Test
	public void pepPermitsTheRoleThePolicyNamesAndDeniesOthers() throws Exception {
		// HE245 maps to researcher@testbed and is permitted "CtrlInstr" but not "CtrlExper".
		// SHE834's role is denied.
		assertTrue(PEPtbn.authorizeAction(RESOURCE, "CtrlInstr", subject("HE245@users.testbed.example")));
		assertFalse(PEPtbn.authorizeAction(RESOURCE, "CtrlExper", subject("HE245@users.testbed.example")));
		assertFalse(PEPtbn.authorizeAction(RESOURCE, "CtrlInstr", subject("SHE834@users.testbed.example")));
	}

	@Test
	public void pepThrowsForNotApplicableAndIndeterminate() throws Exception {
		try {
			// A resource that no policy names gives NotApplicable, which is thrown rather than
			// mapped to false.
			PEPtbn.authorizeAction("http://resources.example/Other", "CtrlInstr", subject("HE245@users.testbed.example"));
			fail("another resource is not applicable");
		} catch (PDPResponceException e) {
			assertTrue(e.getMessage().contains("NotApplicable"));
		}
		try {
			PEPtbn.authorizeAction(RESOURCE, "CtrlInstr", subject("nobody@users.testbed.example"));
			fail("a subject without a role is indeterminate");
		} catch (PDPResponceException e) {
			assertTrue(e.getMessage().contains("Indeterminate"));
		}
	}

	@Test
	public void pdpAnswersARequestGivenAsText() throws Exception {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		// Encodes the request context to bytes so the PDP receives it as XML text.
		PEPgenRequest.generateXACMLRequestCtx(subject("HE245@users.testbed.example"), RESOURCE, "CtrlInstr", null).encode(request);
		String response = XACMLPDPsimple.requestPDP(request.toString());
		assertEquals("Permit", PEPinputParser.parsePDPResponse(response).get(0));
		// Gives an explicit policy path, resolved against the working directory.
		response = XACMLPDPsimple.requestPDP(request.toString(), "data/policies/policyXACML00.xml");
		assertEquals("Permit", PEPinputParser.parsePDPResponse(response).get(0));
		try {
			// The overload that takes the request object reports a missing policy as
			// FileNotFoundException naming the file, not as a decision.
			XACMLPDPsimple.requestPDP(PEPgenRequest.generateXACMLRequestCtx(subject("HE245@users.testbed.example"), RESOURCE, "CtrlInstr", null),
					"data/policies/missing.xml");
			fail("a policy that cannot be loaded gives no response");
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage().contains("missing.xml"));
		}
	}

	@Test
	public void responseMessageCarriesDecisionAndStatus() throws Exception {
		// false gives a Deny decision that still carries status ok and the resource id.
		String response = PDPgenResponse.genResponseString(false, "detail", "message", RESOURCE);
		assertEquals("Deny", PEPinputParser.parsePDPResponse(response).get(0));
		assertTrue(response.contains("Value=\"urn:oasis:names:tc:xacml:1.0:status:ok\""));
		assertTrue(response.contains("ResourceId=\"" + RESOURCE + "\""));
		try {
			// "processing-error" is not an accepted status code, and the exception text must match
			// exactly.
			PDPgenResponse.genXACMLResponseSelf("Permit", "processing-error", null, null, RESOURCE);
			fail("an unknown status code is refused");
		} catch (PDPResponceException e) {
			assertEquals("Not known status code", e.getMessage());
		}
	}

	@Test
	public void federationGivesTheRoleOfAListedSubjectOnly() throws Exception {
		// A listed subject gets its role and an unlisted one gets null. The demo001 federation
		// gives admin@testbed for any id.
		assertEquals("researcher@testbed", NRPFederationConfigLocal.getAttributes("Phosphorus-WP1-NSP-tesbed", "HE245@users.testbed.example"));
		assertNull(NRPFederationConfigLocal.getAttributes("Phosphorus-WP1-NSP-tesbed", "HE999@users.testbed.example"));
		assertEquals("admin@testbed", NRPFederationConfigLocal.getAttributes("Phosphorus-WP1-NSP-demo001", "anyone"));
	}
}
