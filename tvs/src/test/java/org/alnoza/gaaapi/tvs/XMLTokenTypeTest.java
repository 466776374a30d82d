/*
 * Exercises XMLTokenType by building tokens with generateTokenXML, parsing them back from a
 * string, a Document or a Node, and checking the values read. Most getters are static, so each
 * test reads them right after the constructor for the token it means to check, and a later
 * constructor call replaces what an earlier one set. Further cases cover the default validity
 * period, a token with only one time bound, and the exceptions for a bad date, a missing TokenId
 * and a non-http issuer.
 */
package org.alnoza.gaaapi.tvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.alnoza.gaaapi.NotCorrectOrUnknownNSException;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Job 15: TVS tokens, their values read back and their time validity. */
public class XMLTokenTypeTest {

	/**
	 * Namespace in which the Conditions and KeyInfo elements are looked up.
	 */
	static final String AAA = "http://www.aaauthreach.org/ns/AAA";
	static final String ISSUER = "http://aaa.example/servers/AAA";

	/**
	 * The long literal keeps the product from overflowing int, which would happen past 35791
	 * minutes; 60 minutes gives 3,600,000 ms.
	 */
	static Date inMinutes(int minutes) {
		return new Date(System.currentTimeMillis() + minutes * 60000L);
	}

	static Element conditions(Document token) {
		return (Element) token.getElementsByTagNameNS(AAA, "Conditions").item(0);
	}

	@Test
	public void tokenReadsBackFromTextDocumentAndNode() throws Exception {
		// The milliseconds are dropped so that the date can still compare equal after passing
		// through the token text; 1000123456 ms becomes 1000123000, and a minute is then taken
		// off.
		Date notBefore = new Date(System.currentTimeMillis() / 1000 * 1000 - 60000);
		Document doc = XMLTokenType.generateTokenXML("session-1", "value-1", ISSUER, notBefore, inMinutes(60));
		XMLTokenType token = new XMLTokenType(XMLTokenType.tokenToString(doc));
		assertEquals("session-1", XMLTokenType.getSessionid());
		assertEquals("value-1", XMLTokenType.getTokenValue());
		assertEquals(doc.getDocumentElement().getAttribute("TokenId"), XMLTokenType.getTokenid());
		// The domain expected is the issuer with its last path segment, /AAA, removed.
		assertEquals("http://aaa.example/servers", token.getTokenDomain());
		assertEquals(notBefore, XMLTokenType.getNotBefore());
		assertTrue(XMLTokenType.validTimePresent());
		assertTrue(XMLTokenType.isTimeValid(token));

		// Without Conditions, the new parse must clear the time values that the earlier token left
		// in the static getters.
		doc.getDocumentElement().removeChild(conditions(doc));
		new XMLTokenType((Node) doc);
		assertFalse(XMLTokenType.validTimePresent());
		assertNull(XMLTokenType.getNotOnOrAfter());
	}

	@Test
	public void pilotType3TokenCarriesItsDomainsContext() throws Exception {
		// Each entry maps a domain URL to a vector of the URL, its key and a null third item; the
		// key is read back at index 1.
		HashMap domains = new HashMap();
		Vector domain = new Vector();
		domain.add("http://domain-a.example/servers");
		domain.add("key-a");
		domain.add(null);
		domains.put("http://domain-a.example/servers", domain);
		Document doc = XMLTokenType.generateTokenXML("session-1", "value-1", ISSUER, inMinutes(-1), inMinutes(60), "token-1",
				XMLTokenType.TOKEN_PILOT_TYPE_3, domains);
		XMLTokenType token = new XMLTokenType(doc);
		assertEquals("token-1", XMLTokenType.getTokenid());
		assertEquals(XMLTokenType.TOKEN_PILOT_TYPE_3, XMLTokenType.getTokenType());
		Vector read = (Vector) token.getDomainsContext().get("http://domain-a.example/servers");
		assertEquals("key-a", read.get(1));
		assertEquals("token-1", XMLTokenType.getXMLToken().getDocumentElement().getAttribute("TokenId"));
		assertEquals(XMLTokenType.TOKEN_PILOT_TYPE_3, XMLTokenType.getXMLToken().getDocumentElement().getAttribute("type"));

		// Feeding the domains context that was read back into a new token must write the key into
		// the first KeyInfo element.
		Document again = XMLTokenType.generateTokenXML("session-1", "value-1", ISSUER, inMinutes(-1), inMinutes(60), "token-2",
				XMLTokenType.TOKEN_PILOT_TYPE_3, token.getDomainsContext());
		assertEquals("key-a", again.getElementsByTagNameNS(AAA, "KeyInfo").item(0).getTextContent());
	}

	@Test
	public void missingEndOfValidityTakesTheConfiguredDefaultPeriod() throws Exception {
		Document doc = XMLTokenType.generateTokenXML("session-1", "value-1", ISSUER, inMinutes(-10), inMinutes(60));
		conditions(doc).removeAttribute("NotOnOrAfter");
		assertTrue(XMLTokenType.isTimeValid(new XMLTokenType(doc)));
		// With no NotOnOrAfter, the token stays valid 10 minutes after NotBefore but not 61
		// minutes after, so the default period is 60 minutes.
		conditions(doc).setAttribute("NotBefore", org.alnoza.utils.HelpersDateTime.datetostring(inMinutes(-61)));
		assertFalse("the default period is an hour", XMLTokenType.isTimeValid(new XMLTokenType(doc)));
	}

	@Test
	public void aSingleTimeBoundIsKept() throws Exception {
		// A token with no NotBefore and a NotOnOrAfter one minute ago is invalid.
		assertFalse(XMLTokenType.isTimeValid(new XMLTokenType(XMLTokenType.generateTokenXML("session-1", "value-1", ISSUER, null, inMinutes(-1)))));
		// The typed overload, given a null id and null domains, still writes the single bound.
		Document typed = XMLTokenType.generateTokenXML("session-1", "value-1", ISSUER, null, inMinutes(-1), null, XMLTokenType.TOKEN_PILOT_TYPE_1, null);
		assertTrue(conditions(typed).hasAttribute("NotOnOrAfter"));
	}

	@Test
	public void malformedTokensAreRefused() throws Exception {
		Document doc = XMLTokenType.generateTokenXML("session-1", "value-1", ISSUER, inMinutes(-1), inMinutes(60));
		conditions(doc).setAttribute("NotBefore", "yesterday");
		try {
			new XMLTokenType(doc);
			fail("a malformed date is refused");
		} catch (NotValidTimeConditionsException e) {
		}
		// NotBefore is still unparsable here, so getting MalformedXMLTokenException shows the
		// TokenId check runs before the dates are read.
		doc.getDocumentElement().removeAttribute("TokenId");
		try {
			new XMLTokenType(doc);
			fail("a token without TokenId is refused");
		} catch (MalformedXMLTokenException e) {
		}
		try {
			// An ftp issuer is refused with NotCorrectOrUnknownNSException.
			new XMLTokenType(XMLTokenType.generateTokenXML("session-1", "value-1", "ftp://aaa.example/servers/AAA", null, null));
			fail("an issuer outside http is refused");
		} catch (NotCorrectOrUnknownNSException e) {
		}
	}
}
