package org.alnoza.gaaapi.ticktok;

import java.io.File;
import java.io.IOException;

import org.alnoza.utils.HelpersXMLsecurity;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/* Resolve an Authz Ticket from an AuthzToken.
 * Look into the cache for the associated ticket.*/
 
 
public class ResolverAuthzTicket {
	
	static String cachedirectory= "_aaadata/cache/aztickets/";
	String cachedticket = "<TicketId>.xml" ;
	static Document authzTicket = null;
	
	
	public static Document getTicketByToken(Document inauthzToken) throws Exception{
		
		// The token's TokenId (TokenID in CNL tokens) is used as the ticket id, since tokens copy
		// the ticket id into the token id when created.
		NamedNodeMap attributes = inauthzToken.getDocumentElement().getAttributes();
		Node idattr = attributes.getNamedItem("TokenId") != null ? attributes.getNamedItem("TokenId") : attributes.getNamedItem("TokenID");
		String ticketId = idattr.getTextContent();
		try{
			String cachedfile = cachedFilePath(ticketId);
			authzTicket = HelpersXMLsecurity.readFileToDOM(cachedfile);
		} catch (Exception e){
			throw new NoAuthzTicketResolvedFromToken("ResolverAuthzTicket: AuthTicket not found. Exception generated: \n" +e.getMessage());
		}
		
		return authzTicket;
	}
	
	/**
	 * Unlike getTicketByToken, read and path errors propagate unchanged.
	 */
	public static Document getTicketByTicket(Document inauthzTicket) throws Exception{
		
		String ticketId = inauthzTicket.getDocumentElement().getAttributes().getNamedItem("TicketId").getTextContent();
		String cachedfile = cachedFilePath(ticketId);
		authzTicket = HelpersXMLsecurity.readFileToDOM(cachedfile);
		
		return authzTicket;
	}
	
	/**
	 * Canonicalizes both paths so an id containing "../" or other separators cannot point outside
	 * the cache directory; for example "abc" maps to _aaadata/cache/aztickets/abc.xml.
	 */
	private static String cachedFilePath(String ticketId) throws IOException {
		String cachedfile = cachedirectory+ticketId+".xml";
		File base = new File(cachedirectory).getCanonicalFile();
		File target = new File(cachedfile).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Ticket id does not name a file in the cache directory: " + ticketId);
		}
		return cachedfile;
	}
	
	// returns the ticket resolved last; the argument is not used
	public static Document getTicketByID(Document inazticket) {
		
		
		return authzTicket;
	}

}
