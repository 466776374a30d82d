/*
 * Holds the issuer name of authorization tickets, set once by the constructor.
 */
package org.alnoza.gaaapi.ticktok;

public class TicketAuthority {

	private String issuerAuthzTicket;

	public TicketAuthority(String issuerAuthzTicket) {
		this.issuerAuthzTicket = issuerAuthzTicket;
	}

	public String getIssuerAuthzTicket() {
		return issuerAuthzTicket;
	}
}
