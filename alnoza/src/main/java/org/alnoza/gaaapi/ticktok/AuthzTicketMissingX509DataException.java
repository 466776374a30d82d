/*
 * Checked exception that carries only a message string.
 */
package org.alnoza.gaaapi.ticktok;

public class AuthzTicketMissingX509DataException extends Exception{
	
	public AuthzTicketMissingX509DataException(String message) {
		super(message);
	}
}
