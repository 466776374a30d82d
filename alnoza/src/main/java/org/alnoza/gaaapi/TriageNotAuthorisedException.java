/*
 * A checked exception that carries only a message string.
 */
package org.alnoza.gaaapi;

public class TriageNotAuthorisedException extends Exception
{

	public TriageNotAuthorisedException(String message)
	{
		super(message);
	}

}
