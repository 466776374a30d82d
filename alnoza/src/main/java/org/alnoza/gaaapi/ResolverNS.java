package org.alnoza.gaaapi;

/**
 * Namespace resolver of the PEP configuration.
 */
public class ResolverNS
{
}
