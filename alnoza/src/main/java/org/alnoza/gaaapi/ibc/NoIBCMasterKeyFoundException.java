/*
 * A checked exception that holds a message and no cause.
 */
package org.alnoza.gaaapi.ibc;

public class NoIBCMasterKeyFoundException extends Exception
{

	public NoIBCMasterKeyFoundException(String message)
	{
		super(message);
	}

}
