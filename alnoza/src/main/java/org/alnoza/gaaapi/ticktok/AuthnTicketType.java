/*
 * Builds, parses, signs, verifies and encrypts XML tickets in the CNL namespace, using DOM and the
 * Apache XML Security library. Ticket values live in static fields that every instance shares. The
 * value-taking constructor and the Document-parsing constructor both overwrite these fields, and
 * the instance createSimpleTicket reads them back to build an authentication ticket. The static
 * createSimpleTicket and createSimpleSample build authorization tickets from their arguments or
 * from fixed sample values. A finished document can go to signTicket, which appends an enveloped
 * RSA signature that validateTicket then checks, or to encryptSymmetric and encryptPublic, which
 * encrypt element content under a fresh AES key.
 */
package org.alnoza.gaaapi.ticktok;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.config.ConfigSecurity;
import org.alnoza.config.KeyStoreIF;
import org.alnoza.crypto.CryptoData;
import org.alnoza.gaaapi.IDgenerator;
import org.alnoza.utils.HelpersDateTime;
import org.alnoza.utils.HelpersXMLsecurity;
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
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * A AuthnTicketType structure ticketid, issuer, validity, subject, attribute, decision ConfigurationData, Policyid,
 * Resource, Action 
 * 
 */
public class AuthnTicketType {

	static Log log = LogFactory.getLog(AuthnTicketType.class.getName());

	static {
		// Runs once when the class loads, before any XMLSignature, Transforms, KeyInfo or
		// XMLCipher object below is created; the library requires this initialisation first.
		Init.init();
	}

	/**
	 * Relative path, resolved against the working directory, that validateTicket maps to the XML
	 * Signature namespace when schema validation is requested.
	 */
	final static String signatureSchemaFile = "data/schemas/xmldsig-core-schema.xsd";

	/**
	 * Trust-domain name passed to KeyStoreIF.getTrustedKey whenever validateTicket is called
	 * without a key of its own.
	 */
	private final static String trustdomain = "x-urn:aaa:trust:pep";

	/**
	 * Written as the Issuer attribute by both createSimpleTicket methods, but not by
	 * createSimpleSample. Parsing a ticket that carries its own Issuer replaces this value for
	 * every later ticket.
	 */
	private static String issuer = "http://aaa.example/servers/AAA";

	/**
	 * Holds the ID most recently parsed or generated by the instance createSimpleTicket; the
	 * static builders generate IDs without storing them here.
	 */
	private static String ticketid;

	/**
	 * Start of the validity window. The Document constructor sets it to the current time when the
	 * parsed ticket has no Validity element.
	 */
	private static Date notBefore;

	private static Date notOnOrAfter;

	private static String subjectid;

	private static String confdata;

	/**
	 * Subject attribute values in insertion order. The instance createSimpleTicket reads index 0
	 * as the job id and index 1 as the role, so the list needs at least two entries or
	 * ArrayList.get throws IndexOutOfBoundsException.
	 */
	private static ArrayList attributes = new ArrayList();

	/**
	 * Leaves the shared static state exactly as earlier calls left it.
	 */
	public AuthnTicketType() {
	}

	/**
	 * copy constructor
	 * 
	 * @param antiket
	 */
	public AuthnTicketType(AuthnTicketType antiket) {
	}

	/**
	 * Constructor
	 * 
	 * @param subjectid
	 * @param confdata
	 * @param notBefore
	 * @param notOnOrAfter
	 * @param attributes
	 */
	public AuthnTicketType(String subjectid, String confdata, Date notBefore,
			Date notOnOrAfter, Collection attributes) {

		// Assignments through this still write the static fields, so these values replace those of
		// any instance constructed earlier.
		this.notBefore = notBefore;
		this.notOnOrAfter = notOnOrAfter;

		this.subjectid = subjectid;
		this.confdata = confdata;
		// A null collection keeps the current attribute list. A non-null one, even an empty one,
		// clears and refills the existing list in place, so a list passed earlier to setAttributes
		// is modified as well.
		if (attributes != null) {
			this.attributes.clear();
			this.attributes.addAll(attributes);
		}
	}

	/**
	 * constructor
	 * 
	 * @param doc
	 * @throws ParseException
	 */
	public AuthnTicketType(Document doc) throws ParseException {

		Element root = doc.getDocumentElement();
		// TicketID is read without a namespace and without checking that it is present.
		this.ticketid = root.getAttributeNS(null, "TicketID"); // Id is always
		// singular
		System.out.println("\nTicketID = " + this.ticketid);
		// Only an explicit Issuer attribute replaces the current issuer; a ticket without one
		// keeps whatever issuer was last set.
		if (root.hasAttributeNS(null, "Issuer"))
			this.issuer = root.getAttributeNS(null, "Issuer"); // Id is always
		// singular

		if (root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/#CNL",
				"Validity").item(0) != null) {
			// Only the first Validity element found anywhere below the root is used. Both of its
			// attributes are read without a namespace.
			Element validity = (Element) root.getElementsByTagNameNS(
					"http://www.aaauthreach.org/ns/#CNL", "Validity").item(0);

			String date1 = validity.getAttribute("NotBefore");
			String date2 = validity.getAttribute("NotOnOrAfter");
			System.out.println("\nValidity dates: " + date1 + " " + date2);
			try {
				// If the second date fails to parse, notBefore has already been overwritten before
				// the ParseException is rethrown to the caller.
				this.notBefore = HelpersDateTime.dateformat(date1);
				this.notOnOrAfter = HelpersDateTime.dateformat(date2);
			} catch (java.text.ParseException ex) {
				System.out
						.println("\nMalformed validity period, date is not valide.");
				throw ex;
			}

		} else {
			// Without a Validity element both bounds get the current time, which gives a validity
			// window of about zero length.
			this.notBefore = new Date();
			this.notOnOrAfter = new Date();
		}

		// Subject, SubjectID and SubjectConfirmationData must all exist. If one is missing,
		// item(0) returns null and the next call throws NullPointerException.
		Element subject = (Element) root.getElementsByTagNameNS(
				"http://www.aaauthreach.org/ns/#CNL", "Subject").item(0);
		this.subjectid = subject.getElementsByTagNameNS("http://www.aaauthreach.org/ns/#CNL",
				"SubjectID").item(0).getTextContent();
		this.confdata = subject.getElementsByTagNameNS("http://www.aaauthreach.org/ns/#CNL",
				"SubjectConfirmationData").item(0)
				.getTextContent();

		// retrieves all subject attributes and add to the emptied array
		this.attributes.clear();
		// Collects every SubjectAttribute below Subject in document order, taking the text of each
		// one's first child. An element with no child throws NullPointerException, and the
		// attrname attribute is not read.
		NodeList nlist = subject.getElementsByTagNameNS("http://www.aaauthreach.org/ns/#CNL",
				"SubjectAttribute");
		for (int i = 0; i < nlist.getLength(); i++)
			this.attributes.add(nlist.item(i).getFirstChild().getNodeValue()
					.toString());
	}

	/**
	 * creates simple ticket
	 * 
	 * @return
	 */
	public Document createSimpleTicket() throws Exception {

		// Relative to the working directory; each call overwrites the file.
		String savefile = "cnlauthnticket00simple.xml";

		// create a Document
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the createElementNS output be matched later by the
		// getElementsByTagNameNS lookups in the parsing constructor.
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		// Establish root of document tree "<cnl:CNLAuthnTicket> ..."
		Element root = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:CNLAuthnTicket");
		// set namespace
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:cnl",
				"http://www.aaauthreach.org/ns/#CNL");
		// Both prefixes are declared explicitly on the root so the serialized document binds cnl
		// and AAA.
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA",
				"http://www.AlnoZa.org/ns/AAA_BoD");

		// A new ID per call replaces the shared ticketid, so getTicketid afterwards returns the ID
		// of this ticket.
		this.ticketid = IDgenerator.generateID();
		root.setAttribute("TicketID", this.ticketid);
		root.setAttribute("Issuer", this.issuer);

		// Text and comment nodes only lay out the serialized XML. The parsing constructor looks up
		// elements by name, so it ignores them.
		root.appendChild(doc.createTextNode("\n"));
		root.appendChild(doc.createComment(" Mandatory elements "));
		root.appendChild(doc.createTextNode("\n"));
		doc.appendChild(root);

		// add Validity and its attr data to root
		Element validity = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Validity");
		// Formatted with HelpersDateTime.datetostring; the parsing constructor reads the value
		// back with HelpersDateTime.dateformat.
		validity.setAttribute("NotBefore", HelpersDateTime
				.datetostring(this.notBefore));
		validity.setAttribute("NotOnOrAfter", HelpersDateTime
				.datetostring(this.notOnOrAfter));
		root.appendChild(validity);
		root.appendChild(doc.createTextNode("\n"));

		// add Subject

		Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Subject");
		// A fixed Id, so the Subject of every ticket built here carries the same identifier.
		subject.setAttribute("Id", "subject");
		root.appendChild(subject);

		subject.appendChild(doc.createTextNode("\n"));

		Element subjidelm = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectID");
		System.out.println("\nsubjectid = " + this.subjectid);
		// A null subjectid reaches createTextNode unchecked.
		subjidelm.appendChild(doc.createTextNode(this.subjectid));
		subject.appendChild(subjidelm);
		subject.appendChild(doc.createTextNode("\n"));

		Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectConfirmationData");

		// When no confirmation data is set, the subject id is encrypted under the key that
		// ConfigSecurity names for the current security configuration, and the ciphertext text is
		// stored in its place.
		if (this.confdata != null) {
			subjconfdata.appendChild(doc.createTextNode(this.confdata));
		} else {
			// no confirmation data given: use the encrypted subject id
			String confdatanull = CryptoData.doEncryptData(this.subjectid,
					ConfigSecurity.getAuthnKeyId(ConfigSecurity
							.getSecurityConfigId(),
							"chef"));
			subjconfdata.appendChild(doc.createTextNode(confdatanull));
		}
		subject.appendChild(subjconfdata);
		subject.appendChild(doc.createTextNode("\n"));

		subject.appendChild(doc.createComment("Optional elements "));
		subject.appendChild(doc.createTextNode("\n"));

		// attributes
		Element subjattr1 = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectAttribute");
		// Attribute names are fixed by position: entry 0 becomes the job-id attribute and entry 1
		// the role. Any further entries are not written.
		subjattr1.setAttribute("attrname",
				"urn:cnl:subject:attribute:job-id");
		// Each entry is cast to String, so a non-string entry throws ClassCastException.
		subjattr1.appendChild(doc.createTextNode((String) this.attributes
				.get(0)));

		Element subjattr2 = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectAttribute");
		subjattr2.setAttribute("attrname",
				"urn:cnl:subject:attribute:role");
		subjattr2.appendChild(doc.createTextNode((String) this.attributes
				.get(1)));

		subject.appendChild(subjattr1);
		subject.appendChild(subjattr2);
		subject.appendChild(doc.createTextNode("\n"));

		// The ticket is saved and cached unsigned. The same Document object is returned, so
		// signing it later does not change the saved file.
		HelpersXMLsecurity.saveDOMdoc(doc, savefile);
		System.out.println("\nWrote CNLAuthnTicket doc to " + savefile);

		CachedAuthzTicket.cacheTicket(doc);
		System.out.println("\nWrote CNLAuthnTicket doc to cache");
		return doc;
	}

	/**
	 * create authz ticket
	 * 
	 * @param sessionid
	 * @param policyref
	 * @param pdpdecision
	 * @param resources
	 * @param notBefore
	 * @param notOnOrAfter
	 * @param subjmap
	 * @param actset
	 * @return
	 * @throws Exception
	 */
	public static Document createSimpleTicket(String sessionid,
			String policyref, String pdpdecision, String resources,
			Date notBefore, Date notOnOrAfter, HashMap subjmap,
			Collection actset) throws Exception {

		// Uses the same file name as createSimpleSample, so whichever method runs last leaves its
		// ticket in that file.
		String savefile = "cnlauthzticket00simple.xml";
		// create a Document
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		// Establish root of document tree "<cnl:CNLAuthzTicket> ..."
		Element root = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:CNLAuthzTicket");
		// set namespace
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:cnl",
				"http://www.aaauthreach.org/ns/#CNL");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA",
				"http://www.AlnoZa.org/ns/AAA_BoD");

		// A new ID per call. Unlike the instance method, this one does not store the ID in
		// ticketid.
		root.setAttribute("TicketID", IDgenerator.generateID());
		root.setAttribute("Issuer", issuer);
		root.setAttribute("SessionIndex", sessionid);
		root.setAttribute("PolicyURIs", policyref);

		// The comment goes in before the first newline node, so this layout differs slightly from
		// the authentication ticket.
		root.appendChild(doc.createComment(" Mandatory elements "));
		doc.appendChild(root);
		root.appendChild(doc.createTextNode("\n"));

		Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Decision");
		decision.appendChild(doc.createTextNode(pdpdecision));
		// The ResourceID is a fixed value whatever the resources argument holds; that argument
		// only fills the Resource element.
		decision
				.setAttribute("ResourceID",
						"http://resources.example/Instrument01"); // hardcoded
		root.appendChild(decision);
		root.appendChild(doc.createTextNode("\n"));

		// add Validity and its attr data to root
		Element validity = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Validity");
		validity.setAttribute("NotBefore", HelpersDateTime
				.datetostring(notBefore));
		validity.setAttribute("NotOnOrAfter", HelpersDateTime
				.datetostring(notOnOrAfter));
		root.appendChild(validity);
		root.appendChild(doc.createTextNode("\n"));

		root.appendChild(doc.createComment(" Additional elements "));
		root.appendChild(doc.createTextNode("\n"));

		Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Subject");
		subject.setAttribute("Id", "subject");
		root.appendChild(subject);

		root.appendChild(doc.createTextNode("\n"));

		// Subject
		Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectID");
		// subjmap needs non-null values under subjectid, subjconfdata, jobid and role. A missing
		// key yields null, and toString then throws NullPointerException.
		subjectid.appendChild(doc.createTextNode(subjmap.get("subjectid")
				.toString()));

		Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectConfirmationData");
		subjconfdata.appendChild(doc.createTextNode(subjmap
				.get("subjconfdata").toString()));

		Element jobid = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:JobID");
		jobid.appendChild(doc.createTextNode(subjmap.get("jobid")
				.toString()));

		Element role = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Role");
		role.appendChild(doc.createTextNode(subjmap.get("role").toString()));

		// Children go into Subject in this fixed order. Subject gets no whitespace nodes of its
		// own, unlike the authentication ticket.
		subject.appendChild(subjectid);
		subject.appendChild(subjconfdata);
		subject.appendChild(jobid);
		subject.appendChild(role);

		// Resource
		Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Resource");
		resource.appendChild(doc.createTextNode(resources));
		root.appendChild(resource);
		root.appendChild(doc.createTextNode("\n"));

		// Actions
		Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Actions");
		root.appendChild(actions);
		root.appendChild(doc.createTextNode("\n"));

		// Actions iteration

		Iterator i = actset.iterator();
		Element action;
		while (i.hasNext()) {
			action = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
					"cnl:Action");
			action.appendChild(doc.createTextNode((String) i.next()));
			actions.appendChild(action);
		}

		// As with the authentication ticket, the document is saved and cached before any signing.
		HelpersXMLsecurity.saveDOMdoc(doc, savefile);
		System.out.println("\nWrote CNLAuthzTicket doc to " + savefile);

		CachedAuthzTicket.cacheTicket(doc);
		System.out.println("\nWrote CNLAuthzTicket doc to cache");
		return doc;
	}

	/**
	 * creates simple sample
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Document createSimpleSample() throws Exception {

		// Builds the same layout as the static createSimpleTicket but with fixed sample values. It
		// is saved to disk but not cached.
		String savefile = "cnlauthzticket00simple.xml";

		// create a Document
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		// Establish root of document tree "<cnl:CNLAuthzTicket> ..."
		Element root = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:CNLAuthzTicket");
		// set namespace
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:cnl",
				"http://www.aaauthreach.org/ns/#CNL");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA",
				"http://www.AlnoZa.org/ns/AAA_BoD");

		root.setAttribute("TicketID", IDgenerator.generateID());
		root.setAttribute("Issuer", "http://aaa.example/servers/AAA");
		root.setAttribute("SessionIndex", "session-id");
		root.setAttribute("PolicyURIs", "CNLPolicy01");

		root.appendChild(doc.createTextNode("\n"));
		root.appendChild(doc.createComment(" Mandatory elements "));
		doc.appendChild(root);
		root.appendChild(doc.createTextNode("\n"));

		Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Decision");
		// Unlike createSimpleTicket, this Decision gets no text, only the ResourceID attribute.
		decision.setAttribute("ResourceID",
				"http://resources.example/Instrument01"); // hardcoded
		// value
		root.appendChild(decision);
		root.appendChild(doc.createTextNode("\n"));

		// add Validity and its attr data to root
		Element validity = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Validity");
		// Written as literal strings rather than through HelpersDateTime.datetostring.
		validity.setAttribute("NotBefore",
				"2005-02-04T23:00:00.000Z"); // dummy data

		validity.setAttribute("NotOnOrAfter",
				"2005-02-07T23:00:00.000Z");// dummy data

		root.appendChild(validity);
		root.appendChild(doc.createTextNode("\n"));
		root.appendChild(doc.createComment(" Additional elements "));
		root.appendChild(doc.createTextNode("\n"));

		Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Subject");
		subject.setAttribute("Id", "subject");
		root.appendChild(subject);
		root.appendChild(doc.createTextNode("\n"));

		Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectID");
		subjectid.appendChild(doc.createTextNode("user01@users.example"));// dummy
		// value

		Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:SubjectConfirmationData");
		subjconfdata.appendChild(doc
				.createTextNode("2SeDFGVHYTY83ZXxEdsweOP8Iok"));// dummy value

		Element jobid = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:JobID");
		jobid.appendChild(doc.createTextNode("job-id"));

		Element role = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Role");
		// One Role element holds two values separated by a semicolon.
		role.appendChild(doc.createTextNode("analyst@JobID;expert@JobID"));

		subject.appendChild(subjectid);
		subject.appendChild(subjconfdata);
		subject.appendChild(jobid);
		subject.appendChild(role);

		Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Resource");
		resource
				.appendChild(doc
						.createTextNode("http://resources.example/Instrument01"));
		root.appendChild(resource);
		root.appendChild(doc.createTextNode("\n"));

		Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Actions");
		root.appendChild(actions);
		root.appendChild(doc.createTextNode("\n"));

		Element action1 = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Action");
		action1.appendChild(doc.createTextNode("CtrlInstr"));

		Element action2 = doc.createElementNS("http://www.aaauthreach.org/ns/#CNL",
				"cnl:Action");
		action2.appendChild(doc.createTextNode("CtrlExper"));

		actions.appendChild(action1);
		actions.appendChild(action2);

		HelpersXMLsecurity.saveDOMdoc(doc, savefile);
		System.out.println("\nWrote doc before signing to " + savefile);

		return doc;
	}

	/**
	 * 
	 * @param doc
	 * @param uri2sign
	 * @param privkey
	 * @return
	 * @throws Exception
	 */
	public static Document signTicket(Document doc, List uri2sign, Key privkey)
			throws Exception {

		// The file name is also passed as the base URI of the signature, and the signed document
		// is saved there.
		File signedFile = new File("signed-anticket.xml");

		// find root
		Element root = doc.getDocumentElement();
		String BaseURI = signedFile.toString();

		// create signature template for enveloped signature
		XMLSignature sig = new XMLSignature(doc, BaseURI,
				XMLSignature.ALGO_ID_SIGNATURE_RSA);

		// The signature element goes under the root before any reference is added, which makes the
		// signature enveloped. The enveloped-signature transform then removes it from each digest.
		root.appendChild(sig.getElement());

		// Registers the resolver that references are dereferenced through during signing.
		sig.getSignedInfo().addResourceResolver(new OfflineResolver());

		// A null list signs the whole document through one reference with an empty URI.
		if (uri2sign == null) {
			String uri0 = "";
			Transforms transforms = new Transforms(doc);
			transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
			transforms
					.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);

			// an empty URI signs the whole document
			sig.addDocument(uri0,
					transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
		} else if (uri2sign.size() > 0) {

			// Each entry's toString becomes its own reference, with the same transforms and SHA-1
			// digest. An empty list adds no reference before sign is called.
			Iterator i = uri2sign.iterator();
			while (i.hasNext()) {
				String uri = i.next().toString();
				Transforms transforms = new Transforms(doc);
				transforms
						.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
				transforms
						.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);
				sig.addDocument(uri, transforms, "http://www.w3.org/2000/09/xmldsig#sha1");

			}

		}
		// perform signing and save document to file in BaseURI
		sig.sign(privkey);

		// Writes the document with comment-keeping canonicalization, the same form the references
		// use, so comments stay in the output.
		FileOutputStream f = new FileOutputStream(signedFile);
		XMLUtils.outputDOMc14nWithComments(doc, f);
		f.close();
		System.out.println("\nTicket doc is signed and saved in " + BaseURI);
		return doc;

	}

	/**
	 * signature validation
	 * 
	 * @param doc
	 * @param valikey
	 * @param schemaValidate
	 * @return
	 * @throws Exception
	 */
	public static boolean validateTicket(Document doc, Key valikey,
			boolean schemaValidate) throws Exception {

		// Stays false unless a checkSignatureValue call returns true.
		boolean validSig = false;
		XMLSignature signature = null;

		if (schemaValidate)
			System.out.println("Schema validation is TRUE");
		// Setup to use Schema validation
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// These Xerces settings turn on DTD and XML Schema validation on the factory.
		if (schemaValidate) {
			dbf.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
			dbf.setAttribute("http://apache.org/xml/features/dom/defer-node-expansion", Boolean.TRUE);
			dbf.setValidating(true);
			dbf.setAttribute("http://xml.org/sax/features/validation", Boolean.TRUE);
		}

		dbf.setNamespaceAware(true);
		dbf.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);

		// Points the ds namespace at the local schema file named by signatureSchemaFile.
		if (schemaValidate)
			dbf.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation",
					"http://www.w3.org/2000/09/xmldsig#" + " " + signatureSchemaFile);

		try {

			// find Signature element
			Element nscontext = XMLUtils.createDSctx(doc, "ds", "http://www.w3.org/2000/09/xmldsig#");
			// Only the first ds:Signature found anywhere in the document is checked.
			Element sigElement = (Element) XPathAPI.selectSingleNode(doc, "//ds:Signature", nscontext);
			signature = new XMLSignature(sigElement, null);
			signature.addResourceResolver(new OfflineResolver());
			KeyInfo ki = signature.getKeyInfo();

			// Without KeyInfo, the signature is checked against the key given by the caller or, if
			// that is null, against the trusted key for trustdomain.
			if (ki == null) {
				System.out.println(
						"\nThere is no KeyInfo. Using trusted PEP/PDP public key");

				if (valikey != null) {
					validSig = signature.checkSignatureValue(valikey);
				} else {
					// get trusted key to validate
					Key trustedvalikey = KeyStoreIF.getTrustedKey(trustdomain);
					if (trustedvalikey != null) {
						validSig = signature.checkSignatureValue(trustedvalikey);
					} else {
						System.out.println(
								"Did not get a trusted public key, so can't verify the signature");
					}
				}
			}
			else {
				if (ki.containsX509Data()) {
					System.out.println("Found a X509Data element in the KeyInfo. Verifying...");
				}

				// the key in the document must match the given or trusted key
				Key expectedkey = (valikey != null) ? valikey
						: KeyStoreIF.getTrustedKey(trustdomain);

				// certificate must be in a document
				X509Certificate cert = signature.getKeyInfo()
						.getX509Certificate();

				// A certificate in KeyInfo takes precedence over a bare public key.
				if (cert != null) {
					if (sameKey(cert.getPublicKey(), expectedkey)) {
						System.out.println("\nNow is validating...\n");
						validSig = signature.checkSignatureValue(cert);
					} else {
						System.out.println(
								"Certificate key in the KeyInfo does not match the trusted key, so can't verify the signature");
					}
				} else {
					PublicKey pk = signature.getKeyInfo().getPublicKey();
					if (pk != null) {
						if (sameKey(pk, expectedkey)) {
							System.out
									.println("Found a public key in the KeyInfo. Verifying...");
							validSig = signature.checkSignatureValue(pk);
						} else {
							System.out.println(
									"Public key in the KeyInfo does not match the trusted key, so can't verify the signature");
						}
					} else {
						System.out.println(
								"Did not find a X509Data either public key, so can't verify the signature");
					}
				}
			}
		}

		catch (Exception ex) {
			// Exceptions are printed and then dropped, so the caller gets false for a processing
			// error just as for a signature that does not verify.
			ex.printStackTrace();
		}
		return validSig;
	}

	/**
	 * Compares keys by their encoded bytes, not by object identity. A null key on either side, or
	 * a key with no encoding, gives false, so a missing trusted key rejects every embedded key.
	 * Two RSA public keys with equal modulus and exponent have identical encodings and match.
	 */
	private static boolean sameKey(Key key, Key expected) {
		if (key == null || expected == null) {
			return false;
		}
		byte[] k1 = key.getEncoded();
		byte[] k2 = expected.getEncoded();
		return k1 != null && k2 != null && Arrays.equals(k1, k2);
	}

	/**
	 * 
	 * @param document
	 * @param elem2encr
	 * @param skek
	 * @return
	 * @throws Exception
	 */
	public static Document encryptSymmetric(Document document,
			Element elem2encr, Key skek) throws Exception {

		// generates the symmetric data encryption key, wraps it with the
		// given key encryption key and encrypts the element

		String algodataURI = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
		// The fresh AES key encrypts the content, and triple-DES key wrap protects that AES key,
		// so skek must be a triple-DES key.
		String algoskekURI = "http://www.w3.org/2001/04/xmlenc#kw-tripledes";

		String jceAlgoData = "AES";
		// A new data key per call, so each encrypted element has its own key.
		Key sdek = KeyStoreIF.GenerateDataEncryptionKey(jceAlgoData);

		XMLCipher keyCipher = XMLCipher.getInstance(algoskekURI);

		keyCipher.init(XMLCipher.WRAP_MODE, skek);

		// The wrapped AES key is created before encryption, so only a holder of skek can recover
		// it and decrypt.
		EncryptedKey encryptedKey = keyCipher.encryptKey(document, sdek);

		if (elem2encr == null) {
			System.out.print("\n###this element will be encrypted:\n");
		} else {
			System.out.print("\n###element to encrypt is not null\n");
		}

		XMLCipher xmlCipher = XMLCipher.getInstance(algodataURI);

		xmlCipher.init(
				XMLCipher.ENCRYPT_MODE,
				sdek);

		EncryptedData encryptedData = xmlCipher.getEncryptedData();

		// the namespace (pref + group) is default, so we don't need to set it
		KeyInfo keyInfo = new KeyInfo(document);
		// The EncryptedKey sits in the KeyInfo of the EncryptedData, next to the ciphertext it
		// unlocks.
		keyInfo.add(encryptedKey);

		// KeyInfo must be set before doFinal. With the content flag set to true, doFinal encrypts
		// the element's children and leaves the element itself in place.
		encryptedData.setKeyInfo(keyInfo);

		// encrypts and replaces the element
		xmlCipher.doFinal(document, elem2encr, true);

		return document;

	}

	/**
	 * encryption with public key. eg PEP Public key
	 * 
	 * @param document
	 * @param pubkek
	 *            public key used to wrap the data encryption key
	 * @return
	 * @throws Exception
	 */
	public static Document encryptPublic(Document document, Key pubkek)
			throws Exception {

		String algodataURI = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
		String jceAlgoData = "AES";
		// A new AES key per call, wrapped below for the holder of the matching private key.
		Key sdek = KeyStoreIF.GenerateDataEncryptionKey(jceAlgoData);

		System.out.print(
				"\n###Public key encryption key: \n" + pubkek.toString() + "\n");

		// RSA PKCS#1 v1.5 key transport, so pubkek must be an RSA public key.
		String algopkekURI = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";

		XMLCipher keyCipher = XMLCipher.getInstance(algopkekURI);

		keyCipher.init(XMLCipher.WRAP_MODE, pubkek);

		EncryptedKey encryptedKey = keyCipher.encryptKey(document, sdek);

		// Passed to doFinal with the content flag true, so the root stays in place and all of its
		// children, including any signature, are encrypted.
		Element rootElement = document.getDocumentElement();

		System.out.print(
				"\n###Symmetric data encryption key: " + sdek.getAlgorithm() + "\n");

		XMLCipher xmlCipher = XMLCipher.getInstance(algodataURI);

		xmlCipher.init(
				XMLCipher.ENCRYPT_MODE,
				sdek);

		EncryptedData encryptedData = xmlCipher.getEncryptedData();

		// the namespace (pref + group) is default, so we don't need to set it
		KeyInfo keyInfo = new KeyInfo(document);
		keyInfo.add(encryptedKey);

		encryptedData.setKeyInfo(keyInfo);

		// encrypts and replaces the root element
		xmlCipher.doFinal(document, rootElement, true);

		return document;

	}

	/**
	 * @return the attributes
	 */
	public static ArrayList getAttributes() {
		// Returns the shared list itself. A caller's changes affect later tickets, and the next
		// value-taking or parsing constructor clears it.
		return attributes;
	}

	/**
	 * @param attributes
	 *            the attributes to set
	 */
	public static void setAttributes(ArrayList attributes) {
		// Replaces the shared list without copying it. A null list makes the next constructor that
		// clears or fills it throw.
		AuthnTicketType.attributes = attributes;
	}

	/**
	 * @return the confdata
	 */
	public static String getConfdata() {
		// A null value makes the instance createSimpleTicket derive confirmation data by
		// encryption.
		return confdata;
	}

	/**
	 * @param confdata
	 *            the confdata to set
	 */
	public static void setConfdata(String confdata) {
		AuthnTicketType.confdata = confdata;
	}

	/**
	 * @return the issuer
	 */
	public static String getIssuer() {
		// Value written as Issuer by both createSimpleTicket methods.
		return issuer;
	}

	/**
	 * @param issuer
	 *            the issuer to set
	 */
	public static void setIssuer(String issuer) {
		AuthnTicketType.issuer = issuer;
	}

	/**
	 * @return the notBefore
	 */
	public static Date getNotBefore() {
		// Last start bound set by a constructor or setter, shared by every instance.
		return notBefore;
	}

	/**
	 * @param notBefore
	 *            the notBefore to set
	 */
	public static void setNotBefore(Date notBefore) {
		AuthnTicketType.notBefore = notBefore;
	}

	/**
	 * @return the notOnOrAfter
	 */
	public static Date getNotOnOrAfter() {
		return notOnOrAfter;
	}

	/**
	 * @param notOnOrAfter
	 *            the notOnOrAfter to set
	 */
	public static void setNotOnOrAfter(Date notOnOrAfter) {
		AuthnTicketType.notOnOrAfter = notOnOrAfter;
	}

	/**
	 * @return the signatureschemafile
	 */
	public static String getSignatureSchemaFile() {
		return signatureSchemaFile;
	}

	/**
	 * @return the subjectid
	 */
	public static String getSubjectid() {
		// Encrypted by the instance createSimpleTicket when no confirmation data is set.
		return subjectid;
	}

	/**
	 * @param subjectid
	 *            the subjectid to set
	 */
	public static void setSubjectid(String subjectid) {
		AuthnTicketType.subjectid = subjectid;
	}

	/**
	 * @return the ticketid
	 */
	public static String getTicketid() {
		// Holds only IDs from parsing or from the instance createSimpleTicket.
		return ticketid;
	}

	/**
	 * @param ticketid
	 *            the ticketid to set
	 */
	public static void setTicketid(String ticketid) {
		AuthnTicketType.ticketid = ticketid;
	}

}
