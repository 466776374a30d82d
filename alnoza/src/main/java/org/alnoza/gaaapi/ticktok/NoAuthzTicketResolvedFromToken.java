/*
 * Signals that no cached AuthzTicket could be loaded for a token's id.
 */
package org.alnoza.gaaapi.ticktok;

public class NoAuthzTicketResolvedFromToken extends Exception{

	public NoAuthzTicketResolvedFromToken(String msg){
		 super( msg );
	}
}
