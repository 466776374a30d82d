/*
 * Thrown by ResourceHelper.parseResourceURI for a null id, a text that is not a URI, or a URI
 * without a host or a first path segment.
 */
package org.alnoza.gaaapi;

public class MalformedResourceIdException extends Exception
{

	public MalformedResourceIdException(String message)
	{
		super(message);
	}

}
