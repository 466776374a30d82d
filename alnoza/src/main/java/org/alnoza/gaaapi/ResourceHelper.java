/*
 * Accepts a resource id only as an http or https URI and returns its host and first path segment
 * in a map; any other input ends in one of two checked exceptions.
 */
package org.alnoza.gaaapi;

import java.net.URI;
import java.util.HashMap;

public class ResourceHelper
{
	/**
	 * Splits an http or https resource id: resource-realm is the host, resource-domain the first
	 * path segment. http://aaa.example/servers/AAA gives aaa.example and servers.
	 */
	public static HashMap parseResourceURI(String resourceId) throws NotCorrectOrUnknownNSException, MalformedResourceIdException
	{
		if (resourceId == null) throw new MalformedResourceIdException("Resource id is null");
		URI uri;
		try {
			uri = new URI(resourceId);
		} catch (Exception e) {
			throw new MalformedResourceIdException("Resource id is not a URI: " + resourceId);
		}
		String scheme = uri.getScheme();
		// The scheme is checked before the host and path, so urn:x:y fails as an unknown namespace
		// rather than as malformed.
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
			throw new NotCorrectOrUnknownNSException("Unknown namespace of resource id: " + resourceId);
		// Only one leading slash is removed: /servers/AAA leaves servers/AAA, which the split cuts
		// to servers, while a path of just / leaves an empty domain.
		String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
		String domain = path.split("/")[0];
		if (uri.getHost() == null || domain.length() == 0)
			throw new MalformedResourceIdException("Resource id has no host or no domain: " + resourceId);
		HashMap<String, String> resmap = new HashMap<String, String>();
		resmap.put("resource-realm", uri.getHost());
		resmap.put("resource-domain", domain);
		return resmap;
	}
}
