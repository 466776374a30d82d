/*
 * A checked exception that passes its message to Exception and adds nothing else.
 */
package org.alnoza.gaaapi;

public class NotAuthenticatedException extends Exception
{

	public NotAuthenticatedException(String message)
	{
		super(message);
	}

}
