/*
 * Saves an AuthzTicket document into the ticket cache directory as its id plus .xml, which is the
 * file ResolverAuthzTicket later reads back to resolve a token.
 */
package org.alnoza.gaaapi.ticktok;

import java.io.File;
import java.io.IOException;

import org.alnoza.utils.HelpersXMLsecurity;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CachedAuthzTicket {

	/**
	 * This is a relative path, so the cache lives under the process working directory; it must
	 * match the directory that ResolverAuthzTicket reads.
	 */
	static String cachedirectory= "_aaadata/cache/aztickets/";
	static Document authzTicket = null;

	/* stores in the cache AuthzTicket using the <TicketId>.xml convention. 
	 * */
	public static void  cacheTicket(Document authzTicket) throws Exception{
		
		// AAA tickets carry TicketId, CNL tickets TicketID
		NamedNodeMap attributes = authzTicket.getDocumentElement().getAttributes();
		// If neither attribute is present, idattr is null and the next line throws
		// NullPointerException.
		Node idattr = attributes.getNamedItem("TicketId") != null ? attributes.getNamedItem("TicketId") : attributes.getNamedItem("TicketID");
		String ticketID = idattr.getTextContent();
		String cachedticketfile = cachedirectory+ticketID+".xml";
		checkInCacheDirectory(cachedticketfile, ticketID);
		HelpersXMLsecurity.saveDOMdoc(authzTicket,cachedticketfile);
		
		System.out.println("\nWrote AuthzTicket to cache "+cachedticketfile);

	}

	private static void checkInCacheDirectory(String cachedticketfile, String ticketID) throws IOException {
		File base = new File(cachedirectory).getCanonicalFile();
		File target = new File(cachedticketfile).getCanonicalFile();
		// Comparing canonical paths with a trailing separator keeps the file inside the cache. An
		// id of "../x" resolves outside the cache and is refused, and a sibling directory whose
		// name merely starts with the cache name cannot match.
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Ticket id does not name a file in the cache directory: " + ticketID);
		}
	}

}
