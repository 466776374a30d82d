/*
 * Builds and checks XML AuthzToken documents in the AAA namespace that are derived from signed
 * AuthzTickets. createTokenSigned validates the ticket through AuthzTicketType, copies its
 * XML-DSig SignatureValue into TokenValue and its TicketId into TokenId, and builds the token with
 * generateTokenXMLsimple. verifyTokenSigned runs the reverse path: ResolverAuthzTicket loads the
 * cached ticket named by the token's id, that ticket is validated again, and the token's
 * TokenValue is compared with the ticket's SignatureValue. All state lives in static fields shared
 * by every instance and static call, and each parse or create overwrites them.
 */
package org.alnoza.gaaapi.ticktok;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.gaaapi.NotValidAuthzTicketException;
import org.alnoza.utils.HelpersDateTime;
import org.alnoza.utils.HelpersXMLsecurity;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AuthzTokenType {
	/**
	 * Every field is static, so a constructor, a createTokenSigned call or verifyTokenSigned
	 * changes the values seen by all instances and by the static getters.
	 */
	private static String issuer;
	private static Document authzTicket;
	private static AuthzTokenType  authzToken;
	private static Key signkey;
	private static String tokenid;
	private static String sessionid;
	private static String tokenValue;
	private static Date notBefore;
	private static Date notOnOrAfter;


	public AuthzTokenType() {
	}

	public AuthzTokenType(AuthzTokenType aztoken) {
	}
	
	/**
	 * Stores the ticket and key in the shared fields that the no-argument createTokenSigned reads,
	 * so this constructor must run before that method.
	 */
	public AuthzTokenType( Document authzTicket, Key signkey) {
		AuthzTokenType.authzTicket = authzTicket;
		AuthzTokenType.signkey = signkey;
	}
	
	public AuthzTokenType(Document doc) throws ParseException {
		
		// If the document has no AuthzToken element in the AAA namespace, item(0) is null and the
		// following getAttributeNS throws NullPointerException.
		Element root = (Element)doc.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "AuthzToken").item(0);
		tokenid = root.getAttributeNS(null, "TokenId");
		System.out.println("\nTokenId = "+tokenid);
		// SessionId and Issuer are assigned only when present, so an absent attribute leaves
		// whatever an earlier parse or setter stored.
		if (root.hasAttributeNS(null, "SessionId")) {
			sessionid = root.getAttributeNS(null, "SessionId");
		}
		if (root.hasAttributeNS(null, "Issuer")) {
			issuer = root.getAttributeNS(null, "Issuer");
		}
		Node tv =  root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "TokenValue").item(0);
		tokenValue = tv.getTextContent();
		// Validity is optional; without it both dates become the moment of parsing.
		if (root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Validity").item(0)!=null){
			Element valnode = (Element)  root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Validity").item(0);
			String date1 = valnode.getAttribute("NotBefore");
			String date2 = valnode.getAttribute("NotOnOrAfter");
			System.out.println("\nValidity dates: "+date1+" "+date2);
			// A date that fails to parse is printed and thrown
			try {
				notBefore = HelpersDateTime.dateformat(date1);
				notOnOrAfter = HelpersDateTime.dateformat(date2);
			} catch (ParseException e) {
				System.out.println("\nMalformed validity period, date is not valide.");
				throw e;
			}
		} else {
			notBefore = new Date();
			notOnOrAfter = new Date();
		}
	}

	/**
	 * Works from the ticket stored by the two-argument constructor. An invalid ticket is only
	 * reported on standard output and null is returned, unlike the two-argument overload, which
	 * throws. The token is also written to aztoken-signed.xml relative to the working directory,
	 * and the ticket is not cached here.
	 */
	public static Document createTokenSigned() throws DOMException, Exception {
		Document authzToken=null;
		//Validate the incoming ticket.
		if (!AuthzTicketType.validateTicket(authzTicket, null, false)){
			System.out.println("AuthzTicket is not valid, cannot generate AuthzToken");
		} else {
			System.out.println("\nSuccess! AuthzTicket is valid, now is generating AuthzToken");
			// the signature value of the ticket becomes the token value
			Node sigval =  authzTicket.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0);
			tokenValue = sigval.getTextContent();
			//the token id is taken from the TicketId of the AuthzTicket
			tokenid = authzTicket.getDocumentElement().getAttributes().getNamedItem("TicketId").getTextContent();
			System.out.println("\nReceived AuthzTicket with TokenId:" +tokenid);
			System.out.println("\nSignatureValue:\n" +tokenValue+"\n");
			authzToken = generateTokenXMLsimple(tokenid ,tokenValue);
			String savefile = "aztoken-signed.xml";
			HelpersXMLsecurity.saveDOMdoc(authzToken,savefile);
			System.out.println("Wrote AuthzToken doc to "+savefile);
			HelpersXMLsecurity.printDOMdoc(authzToken);
		}
	return authzToken;
	}
	
	
	/**
	 * The token carries no signature of its own; it is checked by matching its TokenValue against
	 * the SignatureValue of the ticket, which is why the ticket is cached once the token is built.
	 */
	public static Document createTokenSigned(Document authzTicket, Key signkey) throws Exception {
		Document authzToken=null;
		//First validate the incoming ticket. 
		if (!AuthzTicketType.validateTicket(authzTicket, null, false)){
			System.out.println("AuthzTicket is not valid, cannot generate AuthzToken");
			throw new NotValidAuthzTicketException("AuthzToken.createTokenSigned: AuthzTicket is not valid, cannot generate AuthzToken");
		} else {
			System.out.println("\nSuccess! AuthzTicket is valid, now is generating AuthzToken");
			// the signature value of the ticket becomes the token value
			Node sigval =  authzTicket.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0);
			tokenValue = sigval.getTextContent();
			//the token id is taken from the TicketId of the AuthzTicket
			tokenid = authzTicket.getDocumentElement().getAttributes().getNamedItem("TicketId").getTextContent();
			System.out.println("\nReceived AuthzTicket with TokenId = " +tokenid);
			System.out.println("\nSignatureValue:\n" +tokenValue+"\n");
			// Example: a ticket with TicketId "T42" and SignatureValue "abc=" yields an AuthzToken
			// with TokenId "T42" and TokenValue "abc=".
			authzToken = generateTokenXMLsimple(tokenid ,tokenValue);
			//After the token is generated, the ticket is cached
			CachedAuthzTicket.cacheTicket(authzTicket);// with "TicketId" it's ID = <TicketId>+.xml
		}
	return authzToken;
	}


	/**
	 * Returns the ticket document itself, serialized by Apache XML Security in canonical form with
	 * comments kept and decoded as UTF-8.
	 */
	public static String createTokenSignedString(Document authzTicket,  Key signkey)
			throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XMLUtils.outputDOMc14nWithComments(authzTicket, bos);
		String authzTokenStr = bos.toString("UTF-8");
		bos.close();
		return authzTokenStr;
	}

	public static String createTokenEncrypted(Document authzTicket,  Key signkey)
			throws Exception {
		String authzToken=null;
		return authzToken;
	}

	/* Verify an AuthzToken by referencing the AuthzTicket from which 
	 * the token was generated, fetched from the cache.
	 *  */
	public static boolean verifyTokenSigned(Document authzToken)
			throws Exception {
		// If the token's id names no cached ticket, getTicketByToken throws
		// NoAuthzTicketResolvedFromToken before any comparison is made.
		Key pubkey = null;
		// get the ticket from the cache
		Document authzTicketcached = ResolverAuthzTicket.getTicketByToken(authzToken);
		//validate the ticket, get the signature value;
		boolean validSig = AuthzTicketType.validateTicket(authzTicketcached,pubkey, false);
		Node sigvalnode =  authzTicketcached.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0);
		String sigval =  sigvalnode.getTextContent();
		// This also overwrites the shared tokenValue field. The result is true only when the
		// cached ticket validates and the two strings match exactly, so any whitespace difference
		// in TokenValue fails the check.
		tokenValue = authzToken.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "TokenValue").item(0).getTextContent();
		// check against the signature of the ticket cached/fetched
		return tokenValue.equals(sigval) && validSig;
	}
	
	
	/**
	 * Dates are written with HelpersDateTime.datetostring, the form the constructor that parses
	 * Validity reads back.
	 */
	public static Document generateTokenXML (String tokenid, String signatureValue, String sessionid,
			String issuer, Date notBefore, Date notOnOrAfter)  throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzToken");
	    root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
		// TokenId, Issuer and SessionId are unqualified attributes, matching the
		// getAttributeNS(null, ...) lookups in the parsing constructor.
		root.setAttribute("TokenId", tokenid);
		root.setAttribute("Issuer", issuer);
		root.setAttribute("SessionId", sessionid);
		doc.appendChild(root);
		// The newline text nodes only put the children one per line when the document is saved or
		// printed.
		root.appendChild(doc.createTextNode("\n"));
		Element validity = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Validity");
		validity.setAttribute("NotBefore", HelpersDateTime.datetostring(notBefore));
		validity.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(notOnOrAfter));
		root.appendChild(validity);
		root.appendChild(doc.createTextNode("\n"));
		Element tokenValue = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenValue");

		tokenValue.appendChild( doc.createTextNode(signatureValue));
		root.appendChild(tokenValue);
		root.appendChild(doc.createTextNode("\n"));
		return doc;
	}
	
	/**
	 * Builds the reduced form that createTokenSigned uses, with only TokenId and TokenValue. A
	 * token parsed from it therefore gets the parse time for both validity dates.
	 */
	public static Document generateTokenXMLsimple (String tokenid, String signatureValue)  throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzToken");
		root.setAttribute("TokenId", tokenid);
		doc.appendChild(root);
		root.appendChild(doc.createTextNode("\n"));
		Element tokenValue = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenValue");
		tokenValue.appendChild( doc.createTextNode(signatureValue));
		root.appendChild(tokenValue);
		root.appendChild(doc.createTextNode("\n"));
		return doc;
	}
	
	
	
	
	
	
	
	/**
	 * These accessors read and write the shared static fields, so they return whatever the last
	 * constructor, createTokenSigned, verifyTokenSigned or setter call stored.
	 */
	public static Date getNotBefore() {
		return notBefore;
	}

	public static void setNotBefore(Date notBefore) {
		AuthzTokenType.notBefore = notBefore;
	}

	public static Date getNotOnOrAfter() {
		return notOnOrAfter;
	}

	public static void setNotOnOrAfter(Date notOnOrAfter) {
		AuthzTokenType.notOnOrAfter = notOnOrAfter;
	}

	public static String getSessionid() {
		return sessionid;
	}

	public static void setSessionid(String sessionid) {
		AuthzTokenType.sessionid = sessionid;
	}
	
	public static void setIssuer( String issuer){
		AuthzTokenType.issuer = issuer;
	}
	
	public static String getIssuer(){
		return issuer;
	}

	public static String getTokenid() {
		return tokenid;
	}

	public static void setTokenid(String tokenid) {
		AuthzTokenType.tokenid = tokenid;
	}

	public static String getTokenValue() {
		return tokenValue;
	}

	public static void setTokenValue(String tokenValue) {
		AuthzTokenType.tokenValue = tokenValue;
	}

}
