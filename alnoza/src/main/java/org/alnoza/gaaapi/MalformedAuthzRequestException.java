/*
 * A checked exception that carries only a message text.
 */
package org.alnoza.gaaapi;

public class MalformedAuthzRequestException extends Exception
{

	public MalformedAuthzRequestException(String message)
	{
		super(message);
	}

}
