package org.alnoza.gaaapi.ticktok;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.config.ConfigSecurity;
import org.alnoza.crypto.CryptoData;
import org.alnoza.utils.HelpersDateTime;
import org.alnoza.utils.HelpersXMLsecurity;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the fields of a CNL authn token XML element
 * (TokenID, Issuer, SubjectID, TokenValue, Validity).
 */
public class AuthnTokenType {

	/**
	 * All fields are static and shared by every instance and every static method. Parsing or
	 * creating a token overwrites them for all users.
	 */
	private static String tokenid;
	private static String issuer = "http://token-issuer.example/servers/authz";
	private static String subjconfdata;
	private static Date   notBefore;
    private static Date   notOnOrAfter;
    
    private static String subjectid;

	public AuthnTokenType() {
	}

	public AuthnTokenType(AuthnTokenType antoken) {
		
	}

	public AuthnTokenType(Document authnTicket, Key tokenkey) {
		this.tokenid = tokenid;
		this.issuer = issuer;
		this.subjconfdata = subjconfdata;
		this.notBefore = notBefore;
		this.notOnOrAfter = notOnOrAfter;
			
	}
	
	/**
	 * Parse XMLElement inside DOM Document
	 * 
	 * @param anTokenSigned
	 * 
	 */
	public AuthnTokenType(Document anTokenSigned) throws ParseException {
		
		String cnlns = "http://www.aaauthreach.org/ns/#CNL";
		
		// This is the first CNLAuthnToken anywhere in the document. If there is none, the next
		// line throws NullPointerException.
		Element attTokenElem = (Element)anTokenSigned.getElementsByTagNameNS (cnlns, "CNLAuthnToken" ).item(0);
		
		tokenid = attTokenElem.getAttributeNS(null,"TokenID");
		System.out.println("\nTokenID = " + tokenid);
		// When Issuer is absent, the shared value, or the default, is kept.
		if (attTokenElem.hasAttributeNS(null,"Issuer"))
			issuer = attTokenElem.getAttributeNS(null,"Issuer");
		
		subjectid = attTokenElem.getElementsByTagNameNS ( cnlns, "SubjectID" ).item(0).getTextContent();
		// TokenValue goes into the same field that holds the ticket's confirmation data, because
		// the token value is copied from it.
		subjconfdata = attTokenElem.getElementsByTagNameNS ( cnlns, "TokenValue" ).item(0).getTextContent();
		if ( (attTokenElem.getElementsByTagNameNS(cnlns, "Validity").item(0)) != null ) {
			Element attTokenValid = (Element)attTokenElem.getElementsByTagNameNS(cnlns, "Validity").item(0);	
			String date1 = attTokenValid.getAttribute("NotBefore");
			String date2 = attTokenValid.getAttribute("NotOnOrAfter");
			System.out.println("\nValidity dates: " + date1 + " " + date2);
			try {
			notBefore = HelpersDateTime.dateformat(date1); notOnOrAfter = HelpersDateTime.dateformat(date2);
			} catch (ParseException ex) {
				System.out.println("\nMalformed validity period, date is not valide.");
				throw ex;
			}
			} else {
				// Without Validity, both bounds get the same instant, giving a zero-length window.
				notBefore = new Date();
				notOnOrAfter = new Date();
			}		    
		}
	
	/**
	 * creates a minimal XML authn token from a valid authn ticket and saves it
	 * to signed-antoken.xml
	 * @param authnTicket	  XML signed Authn Ticket
	 * @param signkey         not used
	 * @throws Exception      thrown when can't generate the Xml document
	 * @return XML Authn Token, or null if the ticket is not valid
	 */
	public static Document createTokenSigned(Document authnTicket, Key signkey) throws Exception {
		
		Document authnToken = null;
		
		// No key is passed, so the ticket must verify against the trusted trust-domain key,
		// directly or through matching KeyInfo. If it fails, null is returned and nothing is saved
		// or cached.
		if (!AuthnTicketType.validateTicket(authnTicket, null, false)) {
			System.out.println("CNLAuthnTicket is not valid, cannot generate CNLAuthnToken");
		} else {
			System.out.println("\nSuccess! CNLAuthnTicket is valid, now is generating CNLAuthzToken");
		
	    String cnlns = "http://www.aaauthreach.org/ns/#CNL";
		
		// These take the first SubjectConfirmationData and SubjectID anywhere in the ticket. A
		// missing element throws NullPointerException.
		Node subjconfdatanode = authnTicket.getElementsByTagNameNS ( cnlns, "SubjectConfirmationData" ).item(0);
		subjconfdata = subjconfdatanode.getTextContent();
		
		Node subjectidnode = authnTicket.getElementsByTagNameNS ( cnlns, "SubjectID" ).item(0);
		subjectid = subjectidnode.getTextContent();

		// The token ID is copied from the ticket's TicketID. The root must carry TicketID, or
		// getNamedItem returns null and this line throws.
		tokenid = authnTicket.getDocumentElement().getAttributes().getNamedItem("TicketID").getTextContent();
		
		System.out.println("\nReceived CNLAuthnTicket for " + subjectid + "\nwith TicketID:" + tokenid);
		System.out.println("\nTokenValue: " + subjconfdata + "\n");
		
			 // The simple form carries no Issuer and no Validity, only TokenID, SubjectID and
			 // TokenValue.
			 authnToken = 
				  generateTokenXMLsimple (tokenid, subjectid, subjconfdata);
			
		String savefile = "signed-antoken.xml";
		HelpersXMLsecurity.saveDOMdoc (authnToken, savefile);
		System.out.println ("Wrote CNLAuthnToken doc to " + savefile);
		
		HelpersXMLsecurity.printDOMdoc (authnToken);
		System.out.println("\nEnd of printing CNLAuthnToken from createTokenSigned");
		// the signed ticket is cached, so verifyTokenSigned resolves it by the token's TokenID
		CachedAuthzTicket.cacheTicket(authnTicket);
		}
		
		return authnToken;
	}
	
	public static String createTokenSignedString(Document authnTicket, Key signkey) throws Exception {
				
		// canonicalize retrieved XML document and get back String
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The given document is serialised in canonical form with comments, then decoded as UTF-8.
        XMLUtils.outputDOMc14nWithComments(authnTicket, bos);
        String authnTokenStr = bos.toString("UTF-8");
        bos.close();
	    	
		return authnTokenStr;
	}
	
	/**
	 * placeholder for creating a signed token from separate values; returns null
	 * @param anTicketId		Ticket ID
	 * @param subjectId         SubjectID
	 * @param cTokenValue       CryptoValue
	 * @param notBefore         the date after which the token becomes valid
     * @param notOnOrAfter      the date after which the token expires
	 * @throws Exception
	 * @return null
	 */
	 public static Document createTokenSigned(String anTicketId, String subjectId, String cTokenValue, Date notBefore, Date notOnOrAfter)
	 throws Exception {
		 
		 Document authnToken = null;
		 
		 return authnToken;
	 }
	 
	 public static String createTokenEncrypted(Document authnTicket, Key signkey) throws Exception {
		 
		 String authnToken = null;
		 
		return authnToken;
		
	}
	 
	 /**
	     * Validate the authn token.
	     * 
	     * (1) Resolve the cached ticket referenced by the token and validate it
	     * (2) Verify the token value against the configured authn key
	     * 
	     * @return boolean verification status
	     */
	 
	 public static boolean verifyTokenSigned(Document authnToken) throws Exception {
	 
		 Key pubkey = null;
		 
         HelpersXMLsecurity.printDOMdoc(authnToken);
         
		// pubkey stays null, so the cached ticket must verify against the trusted trust-domain
		// key.
		Document authnTicketcached = ResolverAuthzTicket.getTicketByToken(authnToken);
		
		System.out.println("\n (*)Validating cached ticket\n");
			
		boolean validSig = AuthnTicketType.validateTicket (authnTicketcached, pubkey, false);
			
		System.out.println("\nToken validation: \n(1) cached ticket is " + (validSig ? "=VALID=":"=INVALID=") );

		subjectid =  authnToken.getElementsByTagNameNS ( "http://www.aaauthreach.org/ns/#CNL", "SubjectID" ).item(0)
						       .getTextContent();
		subjconfdata = authnToken.getElementsByTagNameNS ( "http://www.aaauthreach.org/ns/#CNL", "TokenValue" ).item(0)
						       .getTextContent();
		
		 System.out.println("\nToken value " + subjconfdata);
	 
		  // This uses the same key id lookup that createSimpleTicket used to encrypt the subject
		  // id into the confirmation data.
		  String authnkeyid = ConfigSecurity.getAuthnKeyId(ConfigSecurity.getSecurityConfigId(), "chef");
		  
		  boolean isvalid = CryptoData.doVerifyEncryptedData(subjectid, subjconfdata, authnkeyid);
		  
		  // Both checks always run. The result is true only when the cached ticket signature is
		  // valid and the token value matches the subject id.
		  return validSig && isvalid;
	}
	 
	 
	 /**
	  * Both values are read from the shared static fields, so the most recently parsed or created
	  * token decides the result.
	  */
	 public static boolean verifyTokenSigned(AuthnTokenType authnToken) throws Exception {
		 
	     String subjectid = authnToken.getSubjectid();
		 String tokenValue = getSubjconfdata();
		  
		 return CryptoData.doVerifyEncryptedData(subjectid, tokenValue,
							   ConfigSecurity.getAuthnKeyId(ConfigSecurity.getSecurityConfigId(), "chef"));
 
	 }
	 /**
	  * Validate time period of the token; currently always returns true
	  * @return {true,false} result of token time validation
	  * @throws Exception generic exception thrown in case of error
	  */
     public static boolean validateTime() throws Exception {
    	 
		boolean valtime = true;
		Date now;
		 
		now = new java.util.Date();
		
		return valtime;
	}

	/**
	 * Create XMLDocument if generate auth token is requested locally by PEP
	 * and save it to antoken-full.xml
	 * @throws Exception
	 */

	public static Document generateTokenXML (String tokenid, String subjectid, String cryptoValue, 
											 Date notBefore, Date notOnOrAfter, String issuer)
	throws Exception {
		
        DocumentBuilderFactory dbf =
            DocumentBuilderFactory.newInstance();

        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();

        Element root = doc.createElementNS
                           ("http://www.aaauthreach.org/ns/#CNL",
                            "cnl:CNLAuthnToken");
     
        // Issuer appears only in this full form. generateTokenXMLsimple omits it.
        root.setAttribute("TokenID", tokenid);
        root.setAttribute("Issuer", issuer);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:cnl",
                        "http://www.aaauthreach.org/ns/#CNL" );

        doc.appendChild(root);
        root.appendChild(doc.createTextNode("\n"));        
  
        Element subjectidelm = doc.createElementNS
							   ("http://www.aaauthreach.org/ns/#CNL",
							    "cnl:SubjectID");
        // Format marks the subject id as an email-address name identifier.
        subjectidelm.setAttribute("Format", "urn:oasis:names:tc:SAML:2.0:nameid-format:emailAddress");
		subjectidelm.appendChild(doc.createTextNode(subjectid));
		root.appendChild(subjectidelm);
		root.appendChild(doc.createTextNode("\n"));              
			  
		Element tokenValue = doc.createElementNS
					   ("http://www.aaauthreach.org/ns/#CNL",
					    "cnl:TokenValue");
		tokenValue.appendChild(doc.createTextNode(cryptoValue));
		root.appendChild(tokenValue);
		root.appendChild(doc.createTextNode("\n")); 
		
		Element validity = doc.createElementNS
						   ("http://www.aaauthreach.org/ns/#CNL",
						    "cnl:Validity");
		validity.setAttribute("NotBefore", HelpersDateTime.datetostring(notBefore));
		validity.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(notOnOrAfter));
		root.appendChild(validity);
		root.appendChild(doc.createTextNode("\n"));
		
		// Only the full form is written to a file. generateTokenXMLsimple saves nothing.
		String savefile = "antoken-full.xml";
		HelpersXMLsecurity.saveDOMdoc (doc, savefile);
		System.out.println ("\nWrote doc before signing to " + savefile);		
			
		return doc;
		
	}
	
	/**
	 * Create XMLDocument if generate auth token is requested locally by PEP for more simple auth ticket
	 * without the use of certificate based authentication for PEP
	 * @throws Exception
	 */

	public static Document generateTokenXMLsimple (String tokenid, String subjectid, String cryptoValue)
             throws Exception {
		
        DocumentBuilderFactory dbf =
            DocumentBuilderFactory.newInstance();

        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();

        Element root = doc.createElementNS
                           ("http://www.aaauthreach.org/ns/#CNL",
                            "cnl:CNLAuthnToken");
     
        root.setAttribute("TokenID", tokenid);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:cnl",
                        "http://www.aaauthreach.org/ns/#CNL" );

        doc.appendChild(root);
        root.appendChild(doc.createTextNode("\n"));

	    Element subjectidelm = doc.createElementNS
								 ("http://www.aaauthreach.org/ns/#CNL",
								  "cnl:SubjectID");
		subjectidelm.appendChild(doc.createTextNode(subjectid));
		root.appendChild(subjectidelm);
		root.appendChild(doc.createTextNode("\n"));              
  
		Element tokenValue = doc.createElementNS
				 ("http://www.aaauthreach.org/ns/#CNL",
				  "cnl:TokenValue");
		tokenValue.appendChild(doc.createTextNode(cryptoValue));
		root.appendChild(tokenValue);
		root.appendChild(doc.createTextNode("\n"));        
		return doc;
		
	}

	public static Date getNotBefore() {
		return notBefore;
	}
	
	public static void setNotBefore(Date notBefore) {
		AuthnTokenType.notBefore = notBefore;
	}

	public static Date getNotOnOrAfter() {
		return notOnOrAfter;
	}

	public static void setNotOnOrAfter(Date notOnOrAfter) {
		AuthnTokenType.notOnOrAfter = notOnOrAfter;
	}

	public String getSubjectid() {
		return subjectid;
	}
	public static void setSubjectid(String subjectid) {
		AuthnTokenType.subjectid = subjectid;
	}

	public static String getIssuer() {
		return issuer;
	}

	public static void setIssuer(String issuer) {
		AuthnTokenType.issuer = issuer;
	}

	public static String getTokenid() {
		return tokenid;
	}

	public static void setTokenid(String tokenid) {
		AuthnTokenType.tokenid = tokenid;
	}

	/**
	 * @return the subjconfdata
	 */
	public static String getSubjconfdata() {
		return subjconfdata;
	}

	/**
	 * @param confdata the subjconfdata to set
	 */
	public static void setSubjconfdata(String confdata) {
		AuthnTokenType.subjconfdata = confdata;
	}
	
}
