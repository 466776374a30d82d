package org.alnoza.gaaapi;

import java.util.UUID;

public class IDgenerator
{
	// a new unique id on every call, usable as a file name
	public static String generateID()
	{
		// A random UUID of 36 characters, hex digits and hyphens only.
		return UUID.randomUUID().toString();
	}
}
