package org.alnoza.impl.saml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.alnoza.gaaapi.ticktok.TestKeys;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLException;
import org.opensaml.SAMLSubject;
import org.junit.Test;
import org.w3c.dom.Element;

/** Jobs 13 and 14: the SAML 1.1 attribute assertion and the session condition. */
public class SAML11Test {

	@Test
	public void assertionIsIssuedByTheTicketAuthorityForTheSubject() throws Exception {
		// Valid from now to 60000 ms later. The empty lists show that no extra statements or data
		// are needed.
		SAMLAssertion assertion = SAML11AttributeAssertion.createAssertion(TestKeys.subjmap("HE245@users.testbed.example"), new Date(), new Date(System.currentTimeMillis() + 60000),
				new ArrayList(), new ArrayList());
		assertEquals("http://aaa.example/servers/AAA", assertion.getIssuer());
		SAMLAttributeStatement statement = (SAMLAttributeStatement) assertion.getStatements().next();
		assertEquals("HE245@users.testbed.example", statement.getSubject().getNameIdentifier().getName());
		ArrayList values = new ArrayList();
		// Collects the first attribute's values. Role and context are expected, and confdata must
		// be left out.
		for (Iterator i = ((SAMLAttribute) statement.getAttributes().next()).getValues(); i.hasNext();) values.add(i.next());
		assertTrue(values.containsAll(Arrays.asList("researcher@testbed", "demo001")));
		assertFalse(values.contains("confdata-HE245@users.testbed.example"));
		assertTrue(assertion.toString().contains("HE245@users.testbed.example"));
		assertEquals(1, countOf(statement.getSubject().getConfirmationMethods()));

		// A map with only a role gives a subject with no name identifier and empty confirmation
		// data. Null end time and lists are accepted too.
		HashMap roleonly = new HashMap();
		roleonly.put("subject-role", "researcher@testbed");
		SAMLSubject next = ((SAMLAttributeStatement) SAML11AttributeAssertion.createAssertion(roleonly, new Date(), null, null, null)
				.getStatements().next()).getSubject();
		assertNull("an assertion names only the subject of its own map", next.getNameIdentifier().getName());
		assertNull(next.getConfirmationData().getTextContent());
		statement = (SAMLAttributeStatement) SAML11AttributeAssertion.createAssertion(TestKeys.subjmap("SHE834@users.testbed.example"), new Date(), null,
				null, null).getStatements().next();
		// A subject other than HE245 still gets exactly one confirmation method.
		assertEquals(1, countOf(statement.getSubject().getConfirmationMethods()));
	}

	/**
	 * Counts by calling next until hasNext is false, which consumes the iterator.
	 */
	static int countOf(Iterator i) {
		int n = 0;
		for (; i.hasNext(); i.next()) n++;
		return n;
	}

	@Test
	public void sessionConditionReadsBackFromItsElementAndStream() throws Exception {
		SAML11ConditionAuthzSession condition = new SAML11ConditionAuthzSession("session-1", "policyXACML00", Arrays.asList("data-1", "data-2"));
		Element element = (Element) condition.toDOM();
		assertEquals("SAMLConditionAuthzSession", element.getLocalName());
		String text = condition.toString();

		// The setters write the static fields, so the assertions below prove that constructing
		// from the element restores "session-1" and "policyXACML00".
		SAML11ConditionAuthzSession.setSessionId("session-2");
		SAML11ConditionAuthzSession.setPolicyRef("other");
		SAML11ConditionAuthzSession fromElement = new SAML11ConditionAuthzSession(element);
		assertEquals("session-1", SAML11ConditionAuthzSession.getSessionId());
		assertEquals("policyXACML00", SAML11ConditionAuthzSession.getPolicyRef());
		assertEquals(Arrays.asList("data-1", "data-2"), fromElement.getSessiondata());

		SAML11ConditionAuthzSession.setSessionId("session-2");
		// The same overwrite happens when the condition is parsed from its text form.
		SAML11ConditionAuthzSession fromStream = new SAML11ConditionAuthzSession(new ByteArrayInputStream(text.getBytes("UTF-8")));
		assertEquals("session-1", SAML11ConditionAuthzSession.getSessionId());
		assertEquals(Arrays.asList("data-1", "data-2"), fromStream.getSessiondata());

		// An empty SessionData element is skipped when parsing, so only "data-2" remains.
		String withEmpty = text.replaceFirst("<SessionData>data-1</SessionData>", "<SessionData/>");
		assertEquals(Arrays.asList("data-2"), new SAML11ConditionAuthzSession(new ByteArrayInputStream(withEmpty.getBytes("UTF-8"))).getSessiondata());
	}

	@Test
	public void sessionDataEditsReachTheElementAndCloneKeepsItsOwnList() throws Exception {
		SAML11ConditionAuthzSession condition = new SAML11ConditionAuthzSession("session-1", "policyXACML00", Arrays.asList("data-1"));
		Element element = (Element) condition.toDOM();
		condition.addSessionData("data-2");
		condition.removeSessionData(0);
		assertEquals(Arrays.asList("data-2"), new SAML11ConditionAuthzSession(element).getSessiondata());

		// The clone has its own list, so adding to the copy leaves the original unchanged.
		SAML11ConditionAuthzSession copy = (SAML11ConditionAuthzSession) condition.clone();
		copy.getSessiondata().add("data-3");
		assertEquals(Arrays.asList("data-2"), condition.getSessiondata());
		try {
			// Null session data fails checkValidity with a SAMLException, not at construction.
			new SAML11ConditionAuthzSession("session-1", null, null).checkValidity();
			fail("a session condition needs session data");
		} catch (SAMLException e) {
			assertTrue(e.getMessage().contains("at least one session parameter"));
		}
	}
}
