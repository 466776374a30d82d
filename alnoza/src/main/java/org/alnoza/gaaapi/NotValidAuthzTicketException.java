/*
 * A checked exception that carries a message and nothing more.
 */
package org.alnoza.gaaapi;

public class NotValidAuthzTicketException extends Exception
{

	public NotValidAuthzTicketException(String message)
	{
		super(message);
	}

}
