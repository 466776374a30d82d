/*
 * Checked exception that carries only a message string.
 */
package org.alnoza.gaaapi.ticktok;

public class AAAAuthzTicketException extends Exception {
	
	public AAAAuthzTicketException(String message) {
		super(message);
	}
}
