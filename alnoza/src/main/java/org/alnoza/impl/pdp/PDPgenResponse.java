/*
 * Builds an XACML 1.0 context Response as a DOM tree holding one Result with a Decision and a
 * Status. genResponseString calls genPDPResponse, which turns a boolean into Permit or Deny and
 * passes it to genXACMLResponseSelf. That method builds the tree, saves its document to a fixed
 * temporary file and returns the Response element, which genResponseString then serializes to
 * text.
 */
package org.alnoza.impl.pdp;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.utils.HelpersXMLsecurity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PDPgenResponse {
	  public static final String TMP_RESPFILE="_aaadata/tmp/tmpResponse01file.xml";

	public  static Node   genXACMLResponseSelf( String pdpdecision, String codeStatus, String statusDetail, String statusMsg, String resourceId)  throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();
		
		Element response =doc.createElementNS("urn:oasis:names:tc:xacml:1.0:context","Response");
		response.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns","urn:oasis:names:tc:xacml:1.0:context");	
		response.appendChild(doc.createTextNode("\n"));		
		doc.appendChild(response);
		Element result =doc.createElementNS("urn:oasis:names:tc:xacml:1.0:context","Result");
		result.setAttribute("ResourceId", resourceId);
		response.appendChild(result);
		response.appendChild(doc.createTextNode("\n"));

		Element decision =doc.createElementNS("urn:oasis:names:tc:xacml:1.0:context","Decision");
		decision.appendChild(doc.createTextNode(pdpdecision));
		result.appendChild(decision);

		// A null status becomes "ok" when the decision is Permit or Deny, and any given status
		// other than "ok" throws. Example: decision Deny with a null status yields the Value
		// "urn:oasis:names:tc:xacml:1.0:status:ok".
		if (codeStatus == null) {
			if (pdpdecision.equals("Permit") | pdpdecision.equals("Deny")) codeStatus="ok";
		}
		else {
			if (!codeStatus.equals("ok"))
				throw new PDPResponceException("Not known status code");
				}
					
		Element status =doc.createElementNS("urn:oasis:names:tc:xacml:1.0:context","Status");
		Element statusCode =doc.createElementNS("urn:oasis:names:tc:xacml:1.0:context","StatusCode");
		statusCode.setAttribute("Value", "urn:oasis:names:tc:xacml:1.0:status:" +codeStatus);
		// appendChild returns Status, so StatusCode is nested inside it, giving Result containing
		// Decision and Status, with StatusCode inside Status.
		result.appendChild(status).appendChild(statusCode);

		
		// Writes doc to file before signing
		HelpersXMLsecurity.saveDOMdoc(doc,  TMP_RESPFILE);
		System.out.println("\nWrote doc before signing to "+TMP_RESPFILE);
		// The Response element is returned, not the Document; its owner document is the one saved
		// above.
		return response;
	}
	
	public  static Node   genPDPResponse (boolean decisionRBE,  String statusDetail, String statusMsg, String resourceID) throws Exception {
		String decision=null;
		String statusCode=null;
		if (decisionRBE==true) decision="Permit";
		else decision="Deny";
		// statusCode is either "ok" or null here, and both lead to "ok" downstream, since the
		// decision passed on is always Permit or Deny.
		if (statusDetail!=null) statusCode="ok";
		return genXACMLResponseSelf(decision ,statusCode, statusDetail, statusMsg, resourceID);
	}
	
	public static String genResponseString(boolean decisionRBE,  String statusDetail, String statusMsg, String resourceId) throws Exception {
		Node aresponse=genPDPResponse (decisionRBE, statusDetail, statusMsg, resourceId);
		String respStr= HelpersXMLsecurity.convertDOMToString(aresponse);
		System.out.println("\nPDPgenResponse Echo: Response message as a String\n"+respStr);
		return respStr;		
	}

}
