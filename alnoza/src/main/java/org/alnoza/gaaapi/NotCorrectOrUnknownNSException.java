/*
 * Thrown by ResourceHelper.parseResourceURI when a resource id's scheme is neither http nor https.
 */
package org.alnoza.gaaapi;

public class NotCorrectOrUnknownNSException extends Exception
{

	public NotCorrectOrUnknownNSException(String message)
	{
		super(message);
	}

}
