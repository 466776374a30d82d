/*
 * Bundles the ticket issuer, namespace resolver, trust domain and session credentials that a PEP
 * works with; the constructor is the only place they are set, and getters read them back.
 */
package org.alnoza.gaaapi;

import org.alnoza.config.ConfigSecurity;
import org.alnoza.gaaapi.ticktok.TicketAuthority;

public class PEPConfig
{
	private TicketAuthority issuerAuthzTicket;
	private ResolverNS resolverNS;
	private TrustDomain trustDomain;
	private String sessionCreds;

	public PEPConfig(TicketAuthority issuerAuthzTicket, ResolverNS resolverNS, TrustDomain trustDomain, String sessionCreds)
	{
		this.issuerAuthzTicket = issuerAuthzTicket;
		this.resolverNS = resolverNS;
		this.trustDomain = trustDomain;
		this.sessionCreds = sessionCreds;
	}

	// the PEP's test configuration: the test trust domain and its configured ticket authority
	public static PEPConfig getPEPConfigTest() throws Exception
	{
		String trustdomain = TrustDomain.getTrustDomainTest();
		// Passing the configuration id read here does the same lookup as passing null; if the test
		// trust domain has no ticketauthority setting, the TicketAuthority gets a null issuer.
		String issuer = ConfigSecurity.getTicketAuthority(ConfigSecurity.getSecurityConfigId(), trustdomain);
		// Session credentials stay null in the test configuration.
		return new PEPConfig(new TicketAuthority(issuer), new ResolverNS(), new TrustDomain(trustdomain), null);
	}

	public TicketAuthority getIssuerAuthzTicket()
	{
		return issuerAuthzTicket;
	}

	public ResolverNS getResolverNS()
	{
		return resolverNS;
	}

	public TrustDomain getTrustDomain()
	{
		return trustDomain;
	}

	public String getSessionCreds()
	{
		return sessionCreds;
	}
}
