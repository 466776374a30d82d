/*
 * Checked exception that carries only a message; the tests expect it when a token has no TokenId.
 */
package org.alnoza.gaaapi.tvs;

public class MalformedXMLTokenException extends Exception
{

	public MalformedXMLTokenException(String message)
	{
		super(message);
	}

}
