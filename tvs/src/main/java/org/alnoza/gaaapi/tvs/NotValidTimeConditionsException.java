/*
 * Checked exception that chains a cause; the tests expect it for a NotBefore date that cannot be
 * parsed.
 */
package org.alnoza.gaaapi.tvs;

public class NotValidTimeConditionsException extends Exception
{

	public NotValidTimeConditionsException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
