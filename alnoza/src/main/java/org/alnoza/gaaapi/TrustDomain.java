/*
 * Stores one trust-domain string in a static field, so every instance reads whatever value was set
 * last.
 */
package org.alnoza.gaaapi;

public class TrustDomain
{
    private static String trustdomain = null;

	public TrustDomain(String trustdomain)
	{
		TrustDomain.trustdomain = trustdomain;
	}
	
	public static String getTrustDomainTest() 
	{
	  // Overwrites the shared value for all instances before returning it.
	  trustdomain = "x-urn:aaa:trust:tickauth:pep";
	  return trustdomain;
	}
	
	public String getTrustDomain() 
	{
		return trustdomain;
	}
}
