/*
 * Checks a request against an XML authorisation ticket, which may be given directly or as a token
 * that is first resolved into its ticket. All three overloads follow the same sequence. Each
 * parses the string into a DOM and swaps a token root for its resolved ticket. It then builds an
 * AuthzTicketType, checks its XML signature and then its validity period, and compares request
 * values with the ticket. A bad signature, an expired period or an unrecognised root raises an
 * exception, while a mismatch in any compared value only makes the method return false.
 */
package org.alnoza.gaaapi;

import java.util.HashMap;

import org.alnoza.gaaapi.ticktok.AuthzTicketType;
import org.alnoza.gaaapi.ticktok.ResolverAuthzTicket;
import org.alnoza.utils.HelpersXMLsecurity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Has only static methods and keeps no fields.
 */
public class TriageAuthzRequest
 {
// =================================================================================================================
// =================================================================================================================
// =================================================================================================================	   
// ===== VERIFICATION INSIDE USING SIMPLE ATTRIBUTES
// =================================================================================================================	   
	public static boolean tryRequestTicketToken(String authzTicketToken, String sessionId, String resourceId, String actions) throws Exception,
				MalformedAuthzRequestException,
				NotValidAuthzTicketException 
	 {
// supposed the authzrequest has only ONE session, ONE resource and ONE action
		boolean trisult = false;
		boolean validtick = false;
		// The leading 11 keeps later zero digits significant when the string is parsed as a
		// number, so a failed first check still lowers the value: 11011 is below 11111.
		String tristatus = "11";   // one digit is appended for each check
		AuthzTicketType azticket = null;

		System.out.println("AuthzRequestTriage.tryRequestTicket: Start triage of the Request with AuthzTicket/Token");
		Document aztdoc = HelpersXMLsecurity.readStringToDOM(authzTicketToken, false);
		Element root = aztdoc.getDocumentElement();
		String rootname = root.getNodeName();
		System.out.println("AuthzRequestTriage: This is " + rootname);
		// A token root is replaced by the ticket document the resolver returns, and the root name
		// is read again so the test below sees the resolved ticket. If resolution yields any other
		// root, the request is rejected as malformed.
		if(rootname.equals("AAA:AuthzToken"))
		{
			aztdoc = ResolverAuthzTicket.getTicketByToken(aztdoc);
			rootname = aztdoc.getDocumentElement().getNodeName();
		}
		if(rootname.equals("AAA:AuthzTicket"))
		{
			// The ticket object is built before the signature check, and the signature is checked
			// before the validity period. Either failure throws NotValidAuthzTicketException
			// instead of returning false.
			azticket = new AuthzTicketType(aztdoc);
			if(!AuthzTicketType.validateTicket(aztdoc, null, false))
			{
				throw new NotValidAuthzTicketException("AuthzTicket: XMLSignature is not valid");
			}
			else
			{
				System.out.println("AuthzRequestTriage.tryRequestTicket: XMLSignature is valid");
			}
			if(!azticket.isTimeValid(azticket))
			{
				throw new NotValidAuthzTicketException("AuthzTicket: Validity period is not valid");
			}
			else
			{
				System.out.println("AuthzRequestTriage.tryRequestTicket: Validity period is valid");
			}
			// Reaching this point means both the signature and the validity period passed.
			validtick = true;	
			if(validtick == true)
			{
				if(azticket.getSessionid().equals(sessionId))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}
				
				// Only the first action that the ticket's action set yields is compared. A ticket
				// holding several actions still matches if that first one equals the requested
				// action.
				if(((azticket.getActset().iterator().next()).equals(actions)))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}
				
				if(azticket.getResources().equals(resourceId))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}
			}
			// With session and resource matching but action not, tristatus is 11101 and 11101 <
			// 11111, so the result is false. No digit can exceed 1, so only 11111 reaches the
			// threshold.
			int trivalue = Integer.parseInt(tristatus);
			System.out.println("AuthzRequestTriage.tryRequestTicket: final tristatus = " + tristatus);
			// session, action and resource must all match
			if(trivalue >= 11111)
			{trisult = true;}
			else
			{trisult = false;}
		}
		else
		{
			throw new MalformedAuthzRequestException("XML credential is not AuthzTicket nor AuthzTicket");
		}	
		return trisult;
	 }
// =================================================================================================================	   
// =================================================================================================================	   
// ===== VERIFICATION INSIDE USING HASHMAPS
// =================================================================================================================
	public static boolean tryRequestTicketToken(String authzTicketToken, String sessionId, String resourceId, 
		   						        	    String actions, HashMap subjmap) throws Exception,
				MalformedAuthzRequestException,
				NotValidAuthzTicketException 
	 {
// supposed the authzrequest has only ONE session, ONE resource and ONE action
		boolean trisult = false;
		boolean validtick = false;
		String tristatus = "11";   // one digit is appended for each check
		AuthzTicketType azticket = null;

		System.out.println("AuthzRequestTriage.tryRequestTicket: Start triage of the Request with AuthzTicket/Token");
		// Parsing, token resolution and ticket validation are the same as in the three-check
		// overload.
		Document aztdoc = HelpersXMLsecurity.readStringToDOM(authzTicketToken, false);
		
		Element root = aztdoc.getDocumentElement();
		String rootname = root.getNodeName();
		System.out.println("AuthzRequestTriage: This is " + rootname);
		if(rootname.equals("AAA:AuthzToken"))
		{
			aztdoc = ResolverAuthzTicket.getTicketByToken(aztdoc);
			rootname = aztdoc.getDocumentElement().getNodeName();
		}
		if(rootname.equals("AAA:AuthzTicket"))
		{
			azticket = new AuthzTicketType(aztdoc);
			if(!AuthzTicketType.validateTicket(aztdoc, null, false))
			{
				throw new NotValidAuthzTicketException("AuthzTicket: XMLSignature is not valid");
			}
			else
			{
				System.out.println("AuthzRequestTriage.tryRequestTicket: XMLSignature is valid");
			}
			if(!azticket.isTimeValid(azticket))
			{
				throw new NotValidAuthzTicketException("AuthzTicket: Validity period is not valid");
			}
			else
			{
				System.out.println("AuthzRequestTriage.tryRequestTicket: Validity period is valid");
			}
			validtick = true;	
			// The caller's subject values are read after validation and before any comparison. A
			// key missing from subjmap makes get return null, so toString throws
			// NullPointerException and no result is returned.
			String subjectid = subjmap.get("subject-id").toString();
			String subjconfdata = subjmap.get("subject-confdata").toString();
			String subjctx = subjmap.get("subject-context").toString();
			String roles = subjmap.get("subject-role").toString();
			if(validtick == true)
			{
				if(azticket.getSessionid().equals(sessionId))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}
				
				if(((azticket.getActset().iterator().next()).equals(actions)))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}
				
				if(azticket.getResources().equals(resourceId))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}		
				
				// The ticket's own subject map is looked up by the same keys as the caller's map,
				// and each value is compared whole with equals.
				if(azticket.getSubjmap().get("subject-role").equals(roles))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}		
				
				if(azticket.getSubjmap().get("subject-id").equals(subjectid))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}		
				
				if(azticket.getSubjmap().get("subject-context").equals(subjctx))
				{tristatus = tristatus + "1";}
				else
				{tristatus = tristatus + "0";}							
			}
			// Six digits follow the 11 prefix, so values run from 11000000 to 11111111. If only
			// the role fails, the result is 11111011, which gives false.
			int trivalue = Integer.parseInt(tristatus);
			System.out.println("AuthzRequestTriage.tryRequestTicket: final tristatus = " + tristatus);
			// session, action, resource and the subject's role, id and context must all match
			if(trivalue >= 11111111)
			{trisult = true;}
			else
			{trisult = false;}
		}
		else
		{
			throw new MalformedAuthzRequestException("XML credential is not AuthzTicket nor AuthzTicket");
		}	
		return trisult;
	 }	
// =================================================================================================================	   
// =================================================================================================================   
//   ===== VERIFICATION INSIDE WITHOUT SUBJECT MAP
	 public static boolean tryRequestTicketToken(String authzTicketToken, String sessionId, String resourceId, 
		   					  				  	 String actions, String subjectid, String subjconfdata, 
		   					  				  	 String roles, String subjctx) throws Exception,
		MalformedAuthzRequestException,
		NotValidAuthzTicketException 
		 {
// supposed the authzrequest has only ONE session, ONE resource and ONE action
	boolean trisult = false;
	boolean validtick = false;
	String tristatus = "11";   // one digit is appended for each check
	AuthzTicketType azticket = null;
	
	System.out.println("AuthzRequestTriage.tryRequestTicket: Start triage of the Request with AuthzTicket/Token");
	// This works like the map-based overload, except that the subject values arrive as separate
	// arguments, so no lookup happens on the caller's side.
	Document aztdoc = HelpersXMLsecurity.readStringToDOM(authzTicketToken, false);
	Element root = aztdoc.getDocumentElement();
	String rootname = root.getNodeName();
	System.out.println("AuthzRequestTriage: This is " + rootname);
	if(rootname.equals("AAA:AuthzToken"))
	{
		aztdoc = ResolverAuthzTicket.getTicketByToken(aztdoc);
		rootname = aztdoc.getDocumentElement().getNodeName();
	}
	if(rootname.equals("AAA:AuthzTicket"))
	{
		azticket = new AuthzTicketType(aztdoc);
		if(!AuthzTicketType.validateTicket(aztdoc, null, false))
		{
			throw new NotValidAuthzTicketException("AuthzTicket: XMLSignature is not valid");
		}
		else
		{
			System.out.println("AuthzRequestTriage.tryRequestTicket: XMLSignature is valid");
		}
		if(!azticket.isTimeValid(azticket))
		{
			throw new NotValidAuthzTicketException("AuthzTicket: Validity period is not valid");
		}
		else
		{
			System.out.println("AuthzRequestTriage.tryRequestTicket: Validity period is valid");
		}
		validtick = true;	
		 
		if(validtick == true)
		{
			if(azticket.getSessionid().equals(sessionId))
			{tristatus = tristatus + "1";}
			else
			{tristatus = tristatus + "0";}
			if(((azticket.getActset().iterator().next()).equals(actions)))
			{tristatus = tristatus + "1";}
			else
			{tristatus = tristatus + "0";}
			if(azticket.getResources().equals(resourceId))
			{tristatus = tristatus + "1";}
			else
			{tristatus = tristatus + "0";}		
			// roles must equal the ticket's subject-role value as one whole string; it is not
			// split into separate roles here.
			if(azticket.getSubjmap().get("subject-role").equals(roles))
			{tristatus = tristatus + "1";}
			else
			{tristatus = tristatus + "0";}	
			if(azticket.getSubjmap().get("subject-id").equals(subjectid))
			{tristatus = tristatus + "1";}
			else
			{tristatus = tristatus + "0";}		
			if(azticket.getSubjmap().get("subject-context").equals(subjctx))
			{tristatus = tristatus + "1";}
			else
			{tristatus = tristatus + "0";}							
		}
		// If only the subject context differs, tristatus is 11111110, one below the 11111111
		// threshold.
		int trivalue = Integer.parseInt(tristatus);
		System.out.println("AuthzRequestTriage.tryRequestTicket: final tristatus = " + tristatus);
		// session, action, resource and the subject's role, id and context must all match
		if(trivalue >= 11111111)
		{trisult = true;}
		else
		{trisult = false;}
	}
	else
	{
		throw new MalformedAuthzRequestException("XML credential is not AuthzTicket nor AuthzTicket");
	}	
	return trisult;
  }
//=================================================================================================================	   
}
//=================================================================================================================
