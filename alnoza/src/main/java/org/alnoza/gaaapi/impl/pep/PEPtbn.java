/*
 * Decides whether a subject may perform an action, through two static paths. One builds an XACML
 * request from a subject attribute map, resource and actions, evaluates it against a policy file
 * with the simple PDP, and turns the parsed result into true, false or an exception. The other
 * parses a ticket or token string to DOM and reloads the test configuration. For an AAA:AuthzToken
 * root it hands the decision to TriageAuthzRequest; a denial throws, and success returns the input
 * string. Configuration lives in static fields shared by every caller and every instance.
 */
package org.alnoza.gaaapi.impl.pep;

import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.finder.PolicyFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.alnoza.config.ConfigSecurity;
import org.alnoza.gaaapi.MalformedAuthzRequestException;
import org.alnoza.gaaapi.NotAuthenticatedException;
import org.alnoza.gaaapi.TriageNotAuthorisedException;
import org.alnoza.gaaapi.NotAvailablePDPException;
import org.alnoza.gaaapi.PEPConfig;
import org.alnoza.gaaapi.PEPgenRequest;
import org.alnoza.gaaapi.PEPinputParser;
import org.alnoza.gaaapi.ResolverNS;
import org.alnoza.gaaapi.TriageAuthzRequest;
import org.alnoza.gaaapi.TrustDomain;
import org.alnoza.gaaapi.ticktok.TicketAuthority;
import org.alnoza.impl.pdp.PDPResponceException;
import org.alnoza.impl.pdp.XACMLPDPsimple;
import org.alnoza.utils.HelpersXMLsecurity;
import org.w3c.dom.Document;

public class PEPtbn {
	
	private static PEPtbn pep;
	
	private static PEPConfig confPEP;
	private static TicketAuthority issuerAuthzTicket;
	private static String ticketauthority;
	private static ResolverNS resolverNS;
	private static TrustDomain trustDomain;
	private static String trustdomainPEP = "x-urn:aaa:trust:pep";

	static String resourceId;
	static String actions;
	static String authzTicket;
	static String sessionId;
	static String sessionCreds;
	
	private final static Logger logger = Logger
	.getLogger(PolicyFinder.class.getName());
	
	/**
	 * Writes the config values into static fields, so creating an instance changes them for all
	 * callers; the token path replaces them again through configurePEP.
	 */
	public PEPtbn(PEPConfig config) {
		issuerAuthzTicket = config.getIssuerAuthzTicket();
		resolverNS = config.getResolverNS();
		trustDomain = config.getTrustDomain();
		sessionCreds = config.getSessionCreds();
	}
	
	// authorization method for action without authz ticket setup --- no session
	public static boolean authorizeAction(String resourceId, String actions, HashMap subjmap) throws Exception { 	
		// Stays false unless the first parsed result is Permit; Indeterminate and NotApplicable
		// throw instead of returning, and any other result returns false.
		boolean decision = false;
		
		// The first two policy config entries are joined with the fixed file name, so the list
		// needs at least two; for example "/p/" and "xacml/" give "/p/xacml/policyXACML00.xml".
		List policyconfig = ConfigSecurity.getConfigPolicy(null);
		String polfile = policyconfig.get(0).toString() + policyconfig.get(1).toString() +   "policyXACML00.xml";
		
		// construct PDP inputs
		RequestCtx request = PEPgenRequest.generateXACMLRequestCtx(subjmap, resourceId, actions, null);
	
		// try the simple PDP with file
		String response = XACMLPDPsimple.requestPDP(request, polfile);
		System.out.println("\nPDP Response: \n" + response);
		
		// Evaluate PDP response
		ArrayList respvector = PEPinputParser.parsePDPResponse(response);
		// check the result	
		if (respvector.get(0).equals("Permit") ) {
		decision = true;	
		}
		
		if (respvector.get(0).equals("Deny") ) {
		decision = false;		}
		
		if (respvector.get(0).equals("Indeterminate") ) {
		decision = false;
		throw new PDPResponceException ("PDP response: Indeterminate: Request not complete or PDP evaluation not complete");
		}
		
		if(respvector.get(0).equals("NotApplicable") ) {
		decision = false;
		throw new PDPResponceException ("PDP response: NotApplicable: Request and Policy semantics or values don't match");
		}
		
		return decision;
	}
	
	// authorization method for action with given authz ticket or token
	public static String authorizeAction(String authzTicketToken, String sessionId, String resource, String action) throws Exception, NotAuthenticatedException, TriageNotAuthorisedException, NotAvailablePDPException { 	
		// Only the AAA:AuthzToken branch can set this true; AAA:AuthzTicket, other root names and
		// a Triage denial all reach the exception below.
		boolean decision = false;
		
		// configure PEP from the test configuration
		configurePEP();
		
		// read the input from String to check what kind of input we have, it can be either AuthzTicket or AuthzToken
		Document docticktok = HelpersXMLsecurity.readStringToDOM(authzTicketToken);
		
		// The qualified name, prefix included, selects the branch, so a token root with another
		// prefix matches none and ends as unauthorised.
		String rootName = docticktok.getDocumentElement().getNodeName();
		
		if (rootName.equals(null)) throw new MalformedAuthzRequestException("PEP Request is not complete: AuthzTicket or AuthzToken are null");
		
		if (rootName.equals("AAA:AuthzTicket")) {
			// current version of TBN does not support authz ticket matching
		} else if (rootName.equals("AAA:AuthzToken")){
			
				System.out.println("\n\nPEP.authorizeAction(Token) input data check \n" + action + ", " + resource + "\n");
			
			System.out.println("PEP.authoriseAction(Token): Start processing PEP Request with AuthzTicket");
			
			decision =
					TriageAuthzRequest.tryRequestTicketToken(authzTicketToken, sessionId, resource, action);
			
			System.out.println("\nPEP.authorizeAction(Token): returned Triage result is \"" + (decision ? "Permit" : "Deny") +"\"");
		} else if (rootName.equals("Assertion")) {
			throw new MalformedAuthzRequestException
				   ("Not supported AuthzTicket/Token format");
		}
		if ( !decision ) throw new TriageNotAuthorisedException("PEP.authorizeAction(Token): User is not authorised");
		
		// On success the caller gets back the same string it passed in.
		return authzTicketToken;
	}
	
	/**
	 * configuring the PEP object from the test PEP configuration
	 * @throws Exception 
	 */
	private static void configurePEP() throws Exception 	{
		// Reloads the test configuration on every token call and derives the trust-domain and
		// ticket-authority strings from it, replacing what the constructor stored.
		confPEP = PEPConfig.getPEPConfigTest();
		
		trustDomain = confPEP.getTrustDomain();
		trustdomainPEP = trustDomain.getTrustDomain();
		issuerAuthzTicket = confPEP.getIssuerAuthzTicket();
		ticketauthority = issuerAuthzTicket.getIssuerAuthzTicket();
		resolverNS = confPEP.getResolverNS();
		sessionCreds = confPEP.getSessionCreds();	
	}
	
}
