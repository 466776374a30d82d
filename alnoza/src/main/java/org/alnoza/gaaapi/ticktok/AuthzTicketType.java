/*
 * Builds, reads, signs, verifies and encrypts AuthzTicket XML documents in the AAA namespace using
 * DOM and Apache XML Security. Every field is static, so all instances, constructors, builders,
 * getters and setters share one set of ticket values, and the last writer wins. The value
 * constructor or the Document constructor fills that state, and the instance createSimpleTicket
 * turns it into a tree, while the static builders take their values as parameters instead. A built
 * tree goes to signTicket, which appends an enveloped signature, and validateTicket later checks
 * it. encryptSymmetric and encryptPublic encrypt content under an AES data key, which is wrapped
 * by the caller's key.
 */
package org.alnoza.gaaapi.ticktok;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.config.ConfigSecurity;
import org.alnoza.config.KeyStoreIF;
import org.alnoza.gaaapi.IDgenerator;
import org.alnoza.utils.HelpersDateTime;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.samples.utils.resolver.OfflineResolver;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Authorization ticket (AuthzTicket) is an XML data object in combination with
 * a digital signature. The XML data holds the information related to the AAA
 * ticket, such as subjects, resources, authorization decisions, obligations,
 * delegation and validity.
 * 
 * <p>
 * This class holds the ticket values and builds, signs, validates and
 * encrypts AuthzTicket documents.
 */
public class AuthzTicketType {
	static Log log = LogFactory.getLog(AuthzTicketType.class.getName());


	/**
	 * Local schema file paired with the XML-DSig namespace in validateTicket's
	 * external-schemaLocation property, set only when schemaValidate is true.
	 */
	final static String signatureSchemaFile = "data/schemas/xmldsig-core-schema.xsd";

	static {
		// Apache XML Security must be initialised before XMLSignature, Transforms or XMLCipher are
		// used; doing it in the static block ties it to class loading, so every static method
		// below can rely on it.
		Init.init();
	}

	/**
	 * Trust domain passed to ConfigSecurity.getTicketAuthority to find the issuer and to
	 * KeyStoreIF.getTrustedKey for the fallback verification key; each builder resets it to this
	 * same value before use.
	 */
	private static String trustdomain = "x-urn:aaa:trust:pep";
	/**
	 * Security configuration id fetched again on every build and used only to look up Issuer.
	 */
	private static String configId;

	/**
	 * Issuer and the fields below are static, so they hold one ticket's values for the whole
	 * class: creating or parsing a ticket through any instance overwrites what every other
	 * instance and getter sees.
	 */
	private static String Issuer; // AAA server
	private static String policyref;
	private static Date notBefore;
	private static Date notOnOrAfter;
	private static String pdpdecision;
	private static String sessionid;
	private static String ticketid;
	/**
	 * Builders read the keys subject-id, subject-confdata, subject-context and subject-role; the
	 * Document constructor also adds keys named after each SubjectAttribute's first attribute
	 * value. Entries are never removed, so keys from an earlier ticket persist.
	 */
	private static HashMap<String, String> subjmap = new HashMap<String, String>(); // Subject Identification
	/**
	 * Action strings; the builders cast each member to String and emit one AAA:Action per member
	 * in HashSet iteration order, which need not match insertion order.
	 */
	private static HashSet actset = new HashSet();
	private static String resources;
	/**
	 * Obligations, session data, renewal and delegates are written only through their static
	 * setters; createAAATicket takes same-named parameters and never reads these fields.
	 */
	private static HashSet obligations = new HashSet();
	private static HashSet sessiondata = new HashSet();
	private static Boolean renewal;
	private static ArrayList delegates = new ArrayList();

	/**
	 * Leaves the shared static values as they are, so a new instance reports whatever ticket was
	 * last built or parsed.
	 */
	public AuthzTicketType() {
	}

	/**
	 * Copies nothing: since all ticket fields are static, the new instance already shares every
	 * value of aztiket.
	 */
	public AuthzTicketType(AuthzTicketType aztiket) {
	}

	/**
	 * Null dates, map or collection leave the shared values unchanged. A map is merged into the
	 * shared one; a collection of actions replaces the shared one.
	 */
	public AuthzTicketType(String sessionid, String policyref,
			String pdpdecision, String resources, Date notBefore,
			Date notOnOrAfter, HashMap subjmap, Collection actset) {

		// No ticketid parameter exists, so the name resolves to the static field and the shared
		// ticket id keeps its current value.
		this.ticketid = ticketid;
		this.sessionid = sessionid;
		this.policyref = policyref;
		this.pdpdecision = pdpdecision;

		// Strings are assigned even when null, while null dates below keep the previous shared
		// dates; for example, passing notBefore as null after a parse keeps the parsed NotBefore.
		this.resources = resources;
		if (notBefore != null)
			this.notBefore = notBefore;
		if (notOnOrAfter != null)
			this.notOnOrAfter = notOnOrAfter;

		// putAll merges: if the shared map already holds subject-role from an earlier ticket and
		// the argument lacks it, createSimpleTicket will still emit that older role.
		if (subjmap != null) {
			this.subjmap.putAll(subjmap);
		}

		if (actset != null) {
			this.actset.clear();
			this.actset.addAll(actset);
		}
	}

	/**
	 * Initialize the ticket values by parsing an AuthzTicket XML document.
	 * 
	 * @param doc
	 *            an XML object representing the AuthzTicket
	 * @throws Exception
	 *             during getting DOMs or during parsing
	 */
	public AuthzTicketType(Document doc) throws Exception {

		// Root attributes are read with a null namespace because the builders set them with
		// setAttribute, not as namespaced attributes.
		Element root = doc.getDocumentElement();
		this.ticketid = root.getAttributeNS(null, "TicketId");
		this.Issuer = root.getAttributeNS(null, "Issuer");
		this.sessionid = root.getAttributeNS(null, "SessionId");
		this.policyref = root.getAttributeNS(null, "PolicyRef");

		// Only the first Decision is read; without one, item(0) is null and the next line throws
		// NullPointerException to the caller. Its ResourceId attribute, not the Resource element,
		// supplies resources, and its text supplies the decision.
		Element decision = (Element) root.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA", "Decision")
				.item(0);
		this.resources = decision.getAttribute("ResourceId");
		this.pdpdecision = decision.getTextContent();

		// Requires a Validity element, as written by both createSimpleTicket builders;
		// createAAATicket writes Conditions instead, so its tickets cannot be read by this
		// constructor.
		Element validity = (Element) root.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA", "Validity")
				.item(0);
		String date1 = validity.getAttribute("NotBefore");
		String date2 = validity.getAttribute("NotOnOrAfter");

		// Both date strings go through HelpersDateTime.dateformat, and anything it throws
		// propagates out of this constructor.
		this.notBefore = HelpersDateTime.dateformat(date1);
		this.notOnOrAfter = HelpersDateTime.dateformat(date2);

		// The Subject must contain SubjectId, SubjectConfirmationData and SubjectContext, since
		// each lookup calls getTextContent on item(0) without a null check; a ticket built with
		// fewer subject values fails here with NullPointerException.
		Element subject = (Element) root.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA", "Subject")
				.item(0);

		// Subject Identification from XML doc 
		String subjectid = subject.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA", "SubjectId")
				.item(0).getTextContent();
		// Values go into the shared map without clearing it first, so entries from a previous
		// ticket remain for keys this document lacks.
		subjmap.put("subject-id", subjectid);

		String subjconfdata = subject.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA",
				"SubjectConfirmationData").item(0).getTextContent();
		subjmap.put("subject-confdata", subjconfdata);

		String subjctx = subject.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA",
				"SubjectContext").item(0).getTextContent();
		subjmap.put("subject-context", subjctx);

		// Subject Attributes from XML doc
		NodeList subjattrlist = subject.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA",
				"SubjectAttribute");

		// Each SubjectAttribute is stored under the text of its first attribute node: one with
		// AttributeId subject-role and text analyst puts analyst under subject-role, which is
		// exactly the key the builders read back.
		for (int i = 0; i < subjattrlist.getLength(); i++) {
			String elment = subjattrlist.item(i).getTextContent();
			String elattr = subjattrlist.item(i).getAttributes().item(0)
					.getTextContent();

			subjmap.put(elattr, elment);
		}

		Element actions = (Element) root.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA", "Actions")
				.item(0);
		NodeList nlist2 = actions.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/AAA", "Action");
		// Each Action must have a text child, since an empty one makes getFirstChild null. The
		// shared set holds this document's actions only.
		this.actset.clear();
		for (int i = 0; i < nlist2.getLength(); i++) {
			this.actset.add(nlist2.item(i).getFirstChild().getNodeValue()
					.toString());

		}

	}
	

	/**
	 * Build the AuthzTicket DOM tree based on values of the AuthzTicket java data
	 * class instance and put it into the ticket cache.
	 * 
	 * @return the XML document for AAA ticket generated form AA Java object
	 * @throws Exception
	 *             in different situation with general exception message
	 */
public Document createSimpleTicket()
	throws Exception
{
	// Issuer is looked up from the security configuration on every build and stored in the shared
	// field, so getIssuer afterwards returns the issuer of the most recently built ticket.
	configId = ConfigSecurity.getSecurityConfigId();
	trustdomain = "x-urn:aaa:trust:pep";
	Issuer = ConfigSecurity.getTicketAuthority(configId, trustdomain);

	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setNamespaceAware(true);
	DocumentBuilder db = dbf.newDocumentBuilder();
	Document doc = db.newDocument();
	
	// The explicit xmlns:AAA attribute puts the prefix declaration into the tree itself, so
	// serialisation and the canonicalisation used by signTicket see the binding.
	Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:AuthzTicket");
	root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
	// Unlike the static builders, this one keeps the generated id in the shared ticketid field,
	// making it available through getTicketid.
	ticketid = IDgenerator.generateID();
	root.setAttribute("TicketId", ticketid);
	root.setAttribute("Issuer", Issuer);
	root.setAttribute("SessionId", sessionid);
	root.setAttribute("PolicyRef", policyref);	
	// The comment nodes are real children of the root; signTicket canonicalises with comments, so
	// they fall under the signature digest.
	root.appendChild(doc.createComment(" Mandatory elements "));
	doc.appendChild(root);
	root.appendChild(doc.createTextNode("\n"));

	
	
	// Decision carries the PDP decision as text and resources as ResourceId; the Document
	// constructor reads both back from here.
	Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Decision");
	decision.appendChild(doc.createTextNode(pdpdecision));
	decision.setAttribute(
		"ResourceId",
		resources
	);
	root.appendChild(decision);
	root.appendChild(doc.createTextNode("\n"));
	
	Element validity =
		doc.createElementNS(
			"http://www.aaauthreach.org/ns/AAA",
			"AAA:Validity");
	validity.setAttribute(
		"NotBefore",
		HelpersDateTime.datetostring(notBefore));
	validity.setAttribute(
		"NotOnOrAfter",
		HelpersDateTime.datetostring(notOnOrAfter));
	root.appendChild(validity);
	root.appendChild(doc.createTextNode("\n"));
	
	// Additional (optional) elements

	root.appendChild(doc.createComment(" Additional elements "));
	root.appendChild(doc.createTextNode("\n"));
	

		Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Subject");
		subject.setAttribute("Id", "subject");
		
		
		root.appendChild(subject);
		root.appendChild(doc.createTextNode("\n"));

		// set subject id from subjmap
		
		Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectId");
		// All four subject values must be in subjmap: each get is followed by toString, so a
		// missing key throws NullPointerException before the tree is finished and before it is
		// cached.
		String subjid = subjmap.get("subject-id").toString();
		System.out.println("\nsubject-id = "+subjid);
	
		subjectid.appendChild(doc.createTextNode(subjid));

		Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectConfirmationData");

		String confdata = subjmap.get("subject-confdata").toString();
		System.out.println("\nsubject-confdata = "+confdata);
		
		subjconfdata.appendChild(doc.createTextNode(confdata));

		Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectContext");
		String sctx = subjmap.get("subject-context").toString();
		System.out.println("\nsubject-context (demo001) = "+sctx);
		subjctx.appendChild(doc.createTextNode(sctx));
		
		// ROLE 
		Element role = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectAttribute");
		
		String roll = subjmap.get("subject-role").toString();
		role.setAttribute("AttributeId", "subject-role");
		System.out.println("\nsubject-role = "+roll);

		role.appendChild(doc.createTextNode(roll));
		
		// Children are appended as SubjectId, SubjectConfirmationData, SubjectAttribute,
		// SubjectContext; the Document constructor finds them by name, so this order does not
		// affect parsing.
		subject.appendChild(subjectid);
		subject.appendChild(subjconfdata);
		subject.appendChild(role);
		subject.appendChild(subjctx);



	// resources appears twice in the ticket, as Decision's ResourceId and as the Resource
	// element's text.
	Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Resource");

	resource.appendChild(doc.createTextNode(resources));
	root.appendChild(resource);
	root.appendChild(doc.createTextNode("\n"));

	Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Actions");
	root.appendChild(actions);
	root.appendChild(doc.createTextNode("\n"));
	// actset must hold only Strings; any other member type fails the cast with ClassCastException.
	Iterator i = actset.iterator();
	
	while (i.hasNext()) {
		Element action = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Action");
		action.appendChild(doc.createTextNode((String) i.next()));
		actions.appendChild(action);
	}
	
	
	// Add ticket to cache
	CachedAuthzTicket.cacheTicket(doc);
	System.out.println("\nWrote AuthzTicket doc to cache");
	
	return doc;
}

//Simplified AuthzTicket 
public static Document createSimpleTicket (
		String sessionid, String policyref, String pdpdecision, 
		String resources,  
		Date notBefore, Date notOnOrAfter, HashMap subjmap, Collection actset ) 
	throws Exception
{
	// The parameters shadow the static fields, so apart from configId, trustdomain and Issuer no
	// shared value is read or written.
	configId = ConfigSecurity.getSecurityConfigId();
	trustdomain = "x-urn:aaa:trust:pep";
	Issuer = ConfigSecurity.getTicketAuthority(configId, trustdomain);
	
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setNamespaceAware(true);
	DocumentBuilder db = dbf.newDocumentBuilder();
	Document doc = db.newDocument();
	
	Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:AuthzTicket");
	root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
	// The generated id is written only into the tree; the shared ticketid is left unchanged.
	root.setAttribute("TicketId", IDgenerator.generateID());
	root.setAttribute("Issuer", Issuer);
	root.setAttribute("SessionId", sessionid);
	root.setAttribute("PolicyRef", policyref);
	doc.appendChild(root);
	root.appendChild(doc.createTextNode("\n"));
	
	Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Decision");
	decision.appendChild(doc.createTextNode(pdpdecision));
	decision.setAttribute("ResourceId", resources);
	root.appendChild(decision);
	root.appendChild(doc.createTextNode("\n"));
	
	Element validity = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Validity");
	validity.setAttribute("NotBefore", HelpersDateTime.datetostring(notBefore));
	validity.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(notOnOrAfter));
	root.appendChild(validity);
	root.appendChild(doc.createTextNode("\n"));
	
	// Additional (optional) elements
	Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Subject");
	subject.setAttribute("Id", "subject");
	root.appendChild(subject);
	root.appendChild(doc.createTextNode("\n"));


	// set subject id from subjmap
	Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectId");
	// Like the instance builder, this needs subject-id, subject-confdata, subject-context and
	// subject-role in subjmap; a missing key throws NullPointerException.
	subjectid.appendChild(doc.createTextNode(subjmap.get("subject-id").toString()));
	
	Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectConfirmationData");
	subjconfdata.appendChild(doc.createTextNode(subjmap.get("subject-confdata").toString()));

	Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectContext");
	subjctx.appendChild(doc.createTextNode(subjmap.get("subject-context").toString()));
	
	
	// ROLE 
	Element attrRole = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectAttribute");
	attrRole.appendChild(doc.createTextNode(subjmap.get("subject-role").toString()));
	attrRole.setAttribute("AttributeId", "subject-role");
	// The newline text nodes only format the output; the Document constructor searches children by
	// name and is unaffected by them.
	subject.appendChild(doc.createTextNode("\n"));
	subject.appendChild(subjectid);
	subject.appendChild(doc.createTextNode("\n"));
	subject.appendChild(subjconfdata);
	subject.appendChild(doc.createTextNode("\n"));		
	subject.appendChild(attrRole);
	subject.appendChild(doc.createTextNode("\n"));
	subject.appendChild(subjctx);
	subject.appendChild(doc.createTextNode("\n"));

	Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Resource");
	resource.appendChild(doc.createTextNode(resources));
	root.appendChild(resource);
	root.appendChild(doc.createTextNode("\n"));

	Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Actions");
	root.appendChild(actions);
	root.appendChild(doc.createTextNode("\n"));
	
	// A null actset throws NullPointerException here; an empty one yields an Actions element with
	// no children.
	Iterator i = actset.iterator();
	while (i.hasNext()) {
		Element action = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Action");
		action.appendChild(doc.createTextNode((String) i.next()));
		actions.appendChild(action);
	}

	return doc;
}

/**
 * Build the AuthzTicket DOM from the given values. Optional sections
 * (conditions, delegation, subject, actions, obligations) are only added when
 * their values are present.
 * 
 * @return the XML document for the AAA ticket
 * @throws Exception 
 */
public static Document createAAATicket (
	String sessionid, String policyref, String pdpdecision, 
	String resources,  
	Date notBefore, Date notOnOrAfter, HashMap subjmap, 
	Collection actset, Collection obligations, Collection sessiondata, 
	Boolean renewal, ArrayList delegates) 
throws Exception
	{
	configId = ConfigSecurity.getSecurityConfigId();
	trustdomain = "x-urn:aaa:trust:pep";
	Issuer = ConfigSecurity.getTicketAuthority(configId, trustdomain);	
	
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setNamespaceAware(true);
	DocumentBuilder db = dbf.newDocumentBuilder();
	Document doc = db.newDocument();
	
	Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:AuthzTicket");
	root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
	// The root gets only TicketId and Issuer here; SessionId and PolicyRef move into
	// ConditionAuthzSession below, and neither a Validity nor a Resource element is written.
	root.setAttribute("TicketId", IDgenerator.generateID());
	root.setAttribute("Issuer", Issuer);
	doc.appendChild(root);
	root.appendChild(doc.createTextNode("\n"));
	
	// Mandatory elements: EntityId & Decision

	if (pdpdecision != null) {
		Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Decision");
		decision.appendChild(doc.createTextNode(pdpdecision));
		decision.setAttribute("ResourceId", resources);
		root.appendChild(decision);
		root.appendChild(doc.createTextNode("\n"));
	} else {
		throw new AAAAuthzTicketException(
			"Cannot create AAA AuthzTicket: "
				+ "must provide PDP decision");
	}

	// Conditions: Validity
	if (
		notBefore != null 
		&& notOnOrAfter != null 
		&& renewal != null) {
		
		Element conditions =
			doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Conditions");
		conditions.setAttribute(
			"NotBefore",
			HelpersDateTime.datetostring(notBefore));
		conditions.setAttribute(
			"NotOnOrAfter",
			HelpersDateTime.datetostring(notOnOrAfter));
	
		// renewal maps to the attribute value yes or no; the null check above means unboxing
		// cannot throw here.
		if (renewal) {
			conditions.setAttribute("renewal","yes");
		} else 	{
			conditions.setAttribute("renewal","no");
		}
	// The session part needs sessionid, policyref and sessiondata all non-null; an empty
	// sessiondata still produces ConditionAuthzSession, only without SessionData children.
	if (sessionid != null && policyref != null && sessiondata != null) {
	
			Element condsession =	doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:ConditionAuthzSession");
			condsession.setAttribute("SessionId",sessionid);
			condsession.setAttribute("PolicyRef",policyref);

		
			if (sessiondata != null && !sessiondata.isEmpty()) {
				Iterator i = sessiondata.iterator();
				while (i.hasNext()) {
					Element sdataelm =
						doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SessionData");
					sdataelm.appendChild(
						doc.createTextNode((String) i.next()));
					condsession.appendChild(sdataelm);
				}
			}

			conditions.appendChild(doc.createTextNode("\n"));
			conditions.appendChild(condsession);
			conditions.appendChild(doc.createTextNode("\n"));
		}
		root.appendChild(conditions);
		root.appendChild(doc.createTextNode("\n"));
	}
	
	// Delegation: Restriction 

	if (delegates != null && !delegates.isEmpty()) {
		Element delegationelm =
			doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Delegation");
			delegationelm.appendChild(doc.createTextNode("\n"));
	
		String restrictattr = "disallowed";		
		if (!delegates.isEmpty()) {
		
			if (!((HashSet)delegates.get(1)).isEmpty()) {
			
				// Example: delegates holding 3 and a non-empty set at index 1 yields restriction
				// community and a DelegationCommunity element whose text is 3, the same value
				// written as MaxDelegationDepth.
				restrictattr = "community";
				Element communelm = 
					doc.createElementNS(
						"http://www.aaauthreach.org/ns/AAA", 
						"AAA:DelegationCommunity");
				communelm.appendChild(
					doc.createTextNode(delegates.get(0).toString()));
					delegationelm.appendChild(communelm);
	
			} else if (!((HashSet)delegates.get(2)).isEmpty()) {
				// Example: delegates holding 2, an empty set and a set containing u1 yields
				// restriction subjects, one SubjectId element with text u1, and MaxDelegationDepth
				// 2.
				restrictattr = "subjects";
				Element subjectselm = 
					doc.createElementNS(
						"http://www.aaauthreach.org/ns/AAA", "AAA:DelegationSubjects");
					subjectselm.appendChild(doc.createTextNode("\n"));
	
				Iterator i = ((HashSet)delegates.get(2)).iterator();
				while (i.hasNext()) {
					Element subjidelm = 
					doc.createElementNS(
						"http://www.aaauthreach.org/ns/AAA", 
						"AAA:SubjectId");
					subjidelm.appendChild(
						doc.createTextNode(
							(String) i.next()));
					subjectselm.appendChild(subjidelm);
				}
	
				subjectselm.appendChild(doc.createTextNode("\n"));
				delegationelm.appendChild(subjectselm);
			}
		}

		delegationelm.appendChild(doc.createTextNode("\n"));
		String maxdepthattr = delegates.get(0).toString();
	
		delegationelm.setAttribute("restriction", restrictattr);
		delegationelm.setAttribute("MaxDelegationDepth", maxdepthattr);
		root.appendChild(delegationelm);
		root.appendChild(doc.createTextNode("\n"));
	
	}
	
	// Additional (optional) elements
	
	if (subjmap != null && !subjmap.isEmpty() && subjmap.containsKey("subject-id")) {
		
		Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Subject");
		subject.setAttribute("Id", "subject");
		root.appendChild(subject);
		root.appendChild(doc.createTextNode("\n"));

		
		// SUBJECT-ID
		Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectId");
		subjectid.appendChild(doc.createTextNode(subjmap.get("subject-id").toString()));
		subject.appendChild(doc.createTextNode("\n"));
		subject.appendChild(subjectid);
	
		// SUBJECT-CONFIRMATION-DATA		
		if (subjmap.containsKey("subject-confdata")){
			Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectConfirmationData");
			subjconfdata.appendChild(
				doc.createTextNode(
					subjmap.get("subject-confdata").toString()));
			subject.appendChild(doc.createTextNode("\n"));
			subject.appendChild(subjconfdata);		
		}
		
		// ROLE
		if (subjmap.containsKey("subject-role")){
			
			Element role = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectAttribute");
			role.appendChild(doc.createTextNode(subjmap.get("subject-role").toString()));
			role.setAttribute("AttributeId",	"subject-role");
			subject.appendChild(doc.createTextNode("\n"));
			subject.appendChild(role);
						
		}
		
		// CONTEXT 
		if (subjmap.containsKey("subject-context")){
			Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectContext");
			subjctx.appendChild(doc.createTextNode(subjmap.get("subject-context").toString()));
			subject.appendChild(doc.createTextNode("\n"));
			subject.appendChild(subjctx);		
		}

	}
	
	// Actions and Obligations are omitted when their collections are null or empty, whereas the
	// createSimpleTicket builders always emit an Actions element.
	if (actset != null && !actset.isEmpty()) {
		Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Actions");
		root.appendChild(actions);
		root.appendChild(doc.createTextNode("\n"));
		Iterator i = actset.iterator();
		
		while (i.hasNext()) {
			Element action = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Action");
			action.appendChild(doc.createTextNode((String) i.next()));
			actions.appendChild(action);
		}
	
	}

	if (obligations != null && !obligations.isEmpty()) {
		Element obligationselm = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Obligations");
		root.appendChild(obligationselm);
		root.appendChild(doc.createTextNode("\n"));
		Iterator i = obligations.iterator();
		
		while (i.hasNext()) {
		
			// Members must be Strings, as with actions; any other type fails the cast.
			Element obligation =	doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Obligation");
			obligation.appendChild(doc.createTextNode((String) i.next()));
			obligationselm.appendChild(obligation);
		}
	}

	return doc;
}

	/**
	 * Builds a fixed example ticket without reading configuration or shared fields; its Decision
	 * has a ResourceId but no decision text, and nothing is cached.
	 */
	public static Document createSimpleSample() throws Exception {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();
		// root node
		Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:AuthzTicket");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
		root.setAttribute("TicketId",  IDgenerator.generateID());
		root.setAttribute("Issuer", "http://issuer.example/servers/AAA");
		root.setAttribute("SessionId", "session-id");
		root.setAttribute(
			"PolicyRef",
			"CNLPolicy01");
		root.appendChild(doc.createTextNode("\n"));
		root.appendChild(doc.createComment(" Mandatory elements "));
		doc.appendChild(root);
		root.appendChild(doc.createTextNode("\n"));

		Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Decision");

		decision.setAttribute(
			"ResourceId",
			"http://resources.example/Device_01");
		root.appendChild(decision);
		root.appendChild(doc.createTextNode("\n"));
		Element validity =
			doc.createElementNS(
				"http://www.aaauthreach.org/ns/AAA",
				"AAA:Validity");
		validity.setAttribute(
			"NotBefore",
			"2005-02-04T23:00:00.000Z");
		validity.setAttribute(
		"NotOnOrAfter",
			"2005-02-07T23:00:00.000Z");
		root.appendChild(validity);
		root.appendChild(doc.createTextNode("\n"));

		// Additional (optional) elements

		root.appendChild(doc.createComment(" Additional elements "));
		root.appendChild(doc.createTextNode("\n"));

		Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Subject");
		subject.setAttribute(
			"Id",
			"subject");
		root.appendChild(subject);
		root.appendChild(doc.createTextNode("\n"));

		Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectId");
		subjectid.appendChild(
			doc.createTextNode("user01@users.example"));

		Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectConfirmationData");
		subjconfdata.appendChild(
			doc.createTextNode("2SeDFGVHYTY83ZXxEdsweOP8Iok"));

		Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectContext");
		subjctx.appendChild(doc.createTextNode("demo001-testX"));
		Element role = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:SubjectAttribute");
		role.appendChild(
			doc.createTextNode("analyst@JobID;expert@JobID"));
		role.setAttribute(
			"AttributeId",
			"subject-role");
		subject.appendChild(subjectid);
		subject.appendChild(subjconfdata);
		subject.appendChild(role);

		subject.appendChild(subjctx);

		Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Resource");
		resource.appendChild(
			doc.createTextNode(
				"http://resources.example/Device_01"));
		root.appendChild(resource);
		root.appendChild(doc.createTextNode("\n"));

		Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Actions");
		root.appendChild(actions);
		root.appendChild(doc.createTextNode("\n"));

		Element action1 = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Action");
		action1.appendChild(doc.createTextNode("CtrlInstr"));

		Element action2 = doc.createElementNS("http://www.aaauthreach.org/ns/AAA", "AAA:Action");
		action2.appendChild(doc.createTextNode("CtrlExper"));
		actions.appendChild(action1);
		actions.appendChild(action2);
		return doc;
	}

	/**
	 * Sign AuthzTicket with an enveloped XML signature appended to the root
	 * element.
	 * 
	 * @param doc
	 *            AAA ticket for signing
	 * @param uri2sign
	 *            URIs to reference all sub elements to sign: all or selected
	 * @param privkey
	 *            private key for signing
	 * @return the XML document dor the signed AAA ticket
	 * @throws Exception
	 *             in different situations with general exception
	 */
	public static Document signTicket(Document doc, List uri2sign, Key privkey)
			throws Exception {

		Transforms transforms;
		Element root = doc.getDocumentElement();
		// An empty base URI is passed, so no external base is used when the signature resolves its
		// references.
		String BaseURI = "";
		// Create an XML Signature object from the Document
		XMLSignature sig = new XMLSignature(doc, BaseURI,
				XMLSignature.ALGO_ID_SIGNATURE_RSA);
		// Append the Signature element to the root element
		root.appendChild(sig.getElement());
		sig.getSignedInfo().addResourceResolver(new OfflineResolver());

		// determine what should be signed
		if (uri2sign == null) {
			String uri0 = "";
			transforms = new Transforms(doc);
			transforms
					.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
			transforms
					.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);
			sig.addDocument(uri0, transforms, Constants.ALGO_ID_DIGEST_SHA1);					
		} else {
			// Each entry's toString becomes its own reference, with the same transforms and a
			// SHA-1 digest; an empty list adds no reference before signing.
			if (uri2sign.size() > 0) {
				Iterator i = uri2sign.iterator();
				while (i.hasNext()) {
					String uri = i.next().toString();
					transforms = new Transforms(doc);
					transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
					transforms.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);
					sig.addDocument(uri, transforms, Constants.ALGO_ID_DIGEST_SHA1);					
				}
			}
		}

		// Sign
		sig.sign(privkey);

		return doc;
	}

	/**
	 * Check if the XML Signature of AuthzTicket is valid.
	 * 
	 * If KeyInfo is present, the X509 certificate or public key found in it is
	 * used for verification when its key matches the passed key, or the trusted
	 * key of the trust domain when no key is passed. If KeyInfo is missing, the
	 * passed key is used, or the trusted key of the trust domain when no key is
	 * passed.
	 * 
	 * Errors during validation are printed and lead to a false result.
	 * 
	 * @param doc
	 *            AuthzTicket document for checking
	 * 
	 * @param valikey
	 *            trusted public key for validating signature; a key found in
	 *            KeyInfo must match it
	 * @param schemaValidate
	 *            to set on/off schema validation: true to set on
	 * 
	 * @return true if AuthzTicket validated successfully.
	 * 
	 * @throws Exception
	 *             in different situations with general exception
	 */
	public static boolean validateTicket(
		Document doc, 
		Key valikey, 
		boolean schemaValidate)
		throws Exception {

		boolean validSig = false;		
		XMLSignature signature = null;
		
		if (schemaValidate) System.out.println("Schema validation is TRUE");
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			
		if (schemaValidate) {
			dbf.setAttribute(
				"http://apache.org/xml/features/validation/schema",
				Boolean.TRUE);

			dbf.setAttribute(
				"http://apache.org/xml/features/dom/defer-node-expansion",
				Boolean.TRUE);
			dbf.setValidating(true);
			dbf.setAttribute(
				"http://xml.org/sax/features/validation",
				Boolean.TRUE);
		}
		dbf.setNamespaceAware(true);
		dbf.setAttribute(
			"http://xml.org/sax/features/namespaces",
			Boolean.TRUE);

		// Specify the schema that should be used.
		if (schemaValidate) {
			dbf.setAttribute(
				"http://apache.org/xml/properties/schema/external-schemaLocation",
				"http://www.w3.org/2000/09/xmldsig# "+ signatureSchemaFile);
		}

		try {
			
			// createDSctx gives an element that binds the ds prefix to the signature namespace,
			// which the XPath needs in order to match ds:Signature.
			Element nscontext =
				XMLUtils.createDSctx(
					doc,
					"ds",
					Constants.SignatureSpecNS);
			// Takes the first Signature anywhere in the document; if none exists, the null element
			// makes the XMLSignature constructor fail, and the catch below turns that into false.
			Element sigElement =
				(Element) XPathAPI.selectSingleNode(
					doc,
					"//ds:Signature",
					nscontext);
	
			signature = new XMLSignature(sigElement, null);
			signature.addResourceResolver(new OfflineResolver());
	
			// KeyInfo is null when the Signature has no KeyInfo child, which is the case for
			// tickets signed by signTicket.
			KeyInfo ki = signature.getKeyInfo();
	
			if (ki == null) {
				System.out.println(
					"\nThere is no KeyInfo. Using trusted PEP/PDP public key");
				
				// A passed key is used directly; otherwise the trusted key for trustdomain comes
				// from KeyStoreIF.
				if (valikey != null) {
					validSig = signature.checkSignatureValue(valikey);
					
				} else {

					Key trustedvalikey = KeyStoreIF.getTrustedKey(trustdomain);
					if (trustedvalikey == null) {
						System.out.println(
							"Did not get a trusted public key, so can't verify the signature");
						// This exception is thrown inside the try, so the catch below prints it
						// and the method returns false instead of propagating it; the same holds
						// for the two similar throws further down.
						throw new AuthzTicketMissingX509DataException(
							"Cannot validate AuthzTicket: Cannot find trusted public key");
					}

					validSig = signature.checkSignatureValue(trustedvalikey);
				}
				
							
			} else {

				if (ki.containsX509Data()) {
					System.out.println(
						"Found a X509Data element in the KeyInfo. Verifying...");			
				}
				
				// With KeyInfo present, a key found there is accepted only if it matches this
				// reference key: the passed key, or else the trust domain's key.
				Key trustedkey = (valikey != null) ? valikey
						: KeyStoreIF.getTrustedKey(trustdomain);
				if (trustedkey == null) {
					System.out.println(
						"Did not get a trusted public key, so can't verify the signature");
					throw new AuthzTicketMissingX509DataException(
						"Cannot validate AuthzTicket: Cannot find trusted public key");
				}

				// A certificate is preferred over a bare public key; a key mismatch only prints a
				// message and leaves validSig false.
				X509Certificate cert = signature.getKeyInfo().getX509Certificate();
				if (cert != null) {
					if (sameKey(cert.getPublicKey(), trustedkey)) {
						validSig = signature.checkSignatureValue(cert);
					} else {
						System.out.println(
							"The X509 certificate in the KeyInfo does not match the trusted public key");
					}
					
				} else {
					// Did not find a Certificate
					PublicKey pk = signature.getKeyInfo().getPublicKey();
					// With neither a certificate nor a public key in KeyInfo there is nothing to
					// compare, so verification ends through the caught exception.
					if (pk == null) {
						System.out.println(
							"Did not find a X509Data either public key, so can't verify the signature");
						throw new AuthzTicketMissingX509DataException(
							"Cannot validate AuthzTicket: X509Data in missing in XMLSignature KeyInfo");
					} else {
						System.out.println(
							"Found a public key in the KeyInfo. Verifying...");
						
						if (sameKey(pk, trustedkey)) {
							validSig = signature.checkSignatureValue(pk);
						} else {
							System.out.println(
								"The public key in the KeyInfo does not match the trusted public key");
						}
					}
				}
				
			}
	
		} catch (Exception ex) {
			// Any failure, including a missing Signature, a signature library error or the
			// exceptions thrown above, is printed here and results in false.
			ex.printStackTrace();
		}

		return validSig;
	}

	/**
	 * Keys match if equals holds or their encoded forms are byte-for-byte equal, so an RSA public
	 * key taken from a certificate and the same key loaded from a key store still compare equal; a
	 * null on either side returns false.
	 */
	private static boolean sameKey(Key a, Key b) {
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b) || Arrays.equals(a.getEncoded(), b.getEncoded());
	}

	/**
	 * Check if AuthzTicket within time validity conditions, e.g. If NotBefore
	 * and NotOnOrAfter are in range, where range defined by time now.
	 * 
	 * @param azticket
	 *            AuthzTicket object
	 * 
	 * @return true if time interval of AuthzTicket are within the range
	 */
	public boolean isTimeValid(AuthzTicketType azticket) {

		// Both comparisons are strict: for NotBefore 10:00 and NotOnOrAfter 12:00, a current time
		// of 11:00 gives true while exactly 10:00 gives false. The dates come from the shared
		// static fields whichever instance is passed, and a null date throws NullPointerException.
		Date t1 = azticket.getNotBefore();
		Date t2 = azticket.getNotOnOrAfter();
		Date tnow = new Date();
		return tnow.after(t1) && tnow.before(t2);
	}

	/**
	 * Encrypt data with symmetric KEK and data.
	 * 
	 * @param document
	 *            data to encrypt
	 * @param elem2encr
	 *            element to be encrypted
	 * @param skek
	 *            symmetric key
	 * 
	 * @return encrypted data
	 * @throws Exception
	 *             in different situations with general exception
	 */
	public static Document encryptSymmetric(
		Document document,
		Element elem2encr,
		Key skek)
		throws Exception {

		// The data key comes from KeyStoreIF for JCE algorithm AES and is used under the
		// AES-128-CBC URI; skek wraps it with Triple-DES key wrap, so skek must be a Triple-DES
		// key.
		String algodataURI = XMLCipher.AES_128; // "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
		String algoskekURI = XMLCipher.TRIPLEDES_KeyWrap; // "http://www.w3.org/2001/04/xmlenc#kw-tripledes";
		String jceAlgoData = "AES";
		Key sdek = KeyStoreIF.GenerateDataEncryptionKey(jceAlgoData);

		XMLCipher keyCipher = XMLCipher.getInstance(algoskekURI);
		keyCipher.init(XMLCipher.WRAP_MODE, skek);
		// encryptKey produces an EncryptedKey holding the wrapped data key; it is attached through
		// KeyInfo below, so a holder of skek can unwrap sdek and then decrypt the content.
		EncryptedKey encryptedKey = keyCipher.encryptKey(document, sdek);

		if (elem2encr == null) {
			System.out
				.print("\n###this element will be encrypted:\n");
		} else {
			System.out
				.print("\n###element to encrypt is not null\n");
		}

		XMLCipher xmlCipher = XMLCipher.getInstance(algodataURI);
		xmlCipher.init(XMLCipher.ENCRYPT_MODE, sdek);
		// getEncryptedData returns the object that doFinal fills in, so the KeyInfo must be set on
		// it before doFinal runs.
		EncryptedData encryptedData = xmlCipher.getEncryptedData();
		KeyInfo keyInfo = new KeyInfo(document);
		keyInfo.add(encryptedKey);
		encryptedData.setKeyInfo(keyInfo);
		// With the content flag true, the children of elem2encr are replaced by an EncryptedData
		// element, while elem2encr itself stays in clear.
		xmlCipher.doFinal(document, elem2encr, true);
		return document;
	}

	/**
	 * Encrypt data with public key and data. It generates data encryption key
	 * and via it encrypt data.
	 * 
	 * @param document
	 *            data to encrypt
	 * @param pubkek
	 *            public key
	 * @return encrypted data
	 * @throws Exception
	 *             in different situation with general exception message
	 */
	public static Document encryptPublic(Document document, Key pubkek)
		throws Exception {

		String algodataURI = XMLCipher.AES_128; // "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
		String jceAlgoData = "AES";
		Key sdek = KeyStoreIF.GenerateDataEncryptionKey(jceAlgoData); 		
		
		System.out.print("\n###Public key encryption key: \n"+pubkek.toString()+"\n");
		// RSA PKCS#1 v1.5 key transport, so pubkek must be an RSA public key; the data key and
		// content steps otherwise match encryptSymmetric.
		String algopkekURI = XMLCipher.RSA_v1dot5; // "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
		XMLCipher keyCipher = XMLCipher.getInstance(algopkekURI);
		keyCipher.init(XMLCipher.WRAP_MODE, pubkek);
		EncryptedKey encryptedKey = keyCipher.encryptKey(document, sdek);

		// The whole document element is encrypted
		Element rootElement = document.getDocumentElement();
		
		System.out.print("\n###Symmetric data encryption key: "+sdek.getAlgorithm()+"\n");
		XMLCipher xmlCipher = XMLCipher.getInstance(algodataURI);
		xmlCipher.init(XMLCipher.ENCRYPT_MODE, sdek);
		EncryptedData encryptedData = xmlCipher.getEncryptedData();
		KeyInfo keyInfo = new KeyInfo(document);
		keyInfo.add(encryptedKey);
		encryptedData.setKeyInfo(keyInfo);
		// Because the content flag is true, the root element stays in place and its children are
		// replaced by the EncryptedData.
		xmlCipher.doFinal(document, rootElement, true);
		return document;
	}



	public String getIssuer() {
		return Issuer;
	}

	/**
	 * Every builder reassigns Issuer from configuration, so a value set here lasts only until the
	 * next build.
	 */
	public static void setIssuer(String issuer) {
		Issuer = issuer;
	}

	/**
	 * Returns the shared set itself, so changes the caller makes show up in later
	 * createSimpleTicket output.
	 */
	public HashSet getActset() {
		return actset;
	}

	/**
	 * Replaces the shared reference; the value constructor and the Document constructor then clear
	 * and refill the caller's own set.
	 */
	public void setActset(HashSet actset) {
		this.actset = actset;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotOnOrAfter() {
		return notOnOrAfter;
	}

	public void setNotOnOrAfter(Date notOnOrAfter) {
		this.notOnOrAfter = notOnOrAfter;
	}



	public String getPdpdecision() {
		return pdpdecision;
	}

	public void setPdpdecision(String pdpdecision) {
		this.pdpdecision = pdpdecision;
	}

	public String getPolicyref() {
		return policyref;
	}

	public void setPolicyref(String policyref) {
		this.policyref = policyref;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	/**
	 * Returns the live shared map; edits by the caller change what the builders and later parses
	 * see.
	 */
	public HashMap getSubjmap() {
		return subjmap;
	}

	/**
	 * After this, the constructors' putAll and put calls write into the caller's map.
	 */
	public static void setSubjmap(HashMap subjmap) {
		AuthzTicketType.subjmap = subjmap;
	}

	public String getSessionid() {
		return sessionid;
	}

	/**
	 * Set by the Document constructor and by the instance createSimpleTicket; the static builders
	 * do not update it.
	 */
	public String getTicketid() {
		return ticketid;
	}

	public static ArrayList getDelegates() {
		return delegates;
	}

	/**
	 * createAAATicket reads its own delegates parameter, not this field, so a value set here
	 * reaches a ticket only if a caller passes it in, using the index layout described there.
	 */
	public static void setDelegates(ArrayList delegates) {
		AuthzTicketType.delegates = delegates;
	}

	public static HashSet getObligations() {
		return obligations;
	}

	public static void setObligations(HashSet obligations) {
		AuthzTicketType.obligations = obligations;
	}

	public static Boolean getRenewal() {
		return renewal;
	}

	public static void setRenewal(Boolean renewal) {
		AuthzTicketType.renewal = renewal;
	}

	public static HashSet getSessiondata() {
		return sessiondata;
	}

	public static void setSessiondata(HashSet sessiondata) {
		AuthzTicketType.sessiondata = sessiondata;
	}

	public static void setSessionid(String sessionid) {
		AuthzTicketType.sessionid = sessionid;
	}

	public static void setTicketid(String ticketid) {
		AuthzTicketType.ticketid = ticketid;
	}

}
