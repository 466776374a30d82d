/*
 * Builds a sunxacml request context from subject attributes, one resource id and one action, each
 * wrapped as a string attribute. Every subject attribute goes into a single Subject, so a map with
 * the keys role and jobid gives one subject with two attributes. The environment set is passed
 * through as given.
 */
package org.alnoza.gaaapi;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;

public class PEPgenRequest
{
	public static final String SUBJECT_NS = "urn:oasis:names:tc:xacml:1.0:subject:";
	public static final String RESOURCE_ID = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";
	public static final String ACTION_ID = "urn:oasis:names:tc:xacml:1.0:action:action-id";

	/**
	 * One Subject holding a string attribute for each subjmap entry, with the id
	 * urn:oasis:names:tc:xacml:1.0:subject:<key>, the resource-id and the action-id; a null
	 * environment is empty.
	 */
	public static RequestCtx generateXACMLRequestCtx(HashMap subjmap, String resourceId, String actions, Set environment) throws Exception
	{
		Set subjattrs = new HashSet();
		for (Iterator i = subjmap.keySet().iterator(); i.hasNext();) {
			// Each key is turned to text and then looked up again as text, so keys must be Strings
			// or get finds no value; the key role gives the id
			// urn:oasis:names:tc:xacml:1.0:subject:role.
			String key = i.next().toString();
			subjattrs.add(stringAttribute(SUBJECT_NS + key, subjmap.get(key).toString()));
		}
		Set subjects = new HashSet();
		subjects.add(new Subject(subjattrs));

		Set resource = new HashSet();
		resource.add(stringAttribute(RESOURCE_ID, resourceId));
		Set action = new HashSet();
		// The actions string becomes a single action-id value as it stands and is never split.
		action.add(stringAttribute(ACTION_ID, actions));

		return new RequestCtx(subjects, resource, action, environment == null ? new HashSet() : environment);
	}

	private static Attribute stringAttribute(String id, String value) throws Exception
	{
		// The attribute has only an id and a string value, with no issuer and no issue instant.
		return new Attribute(new URI(id), null, null, new StringAttribute(value));
	}
}
