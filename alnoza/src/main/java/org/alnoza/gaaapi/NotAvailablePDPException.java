/*
 * A checked exception with only a message; it keeps no further state.
 */
package org.alnoza.gaaapi;

public class NotAvailablePDPException extends Exception
{

	public NotAvailablePDPException(String message)
	{
		super(message);
	}

}
