/*
 * Builds, reads, signs, verifies and encrypts authorization ticket XML documents in the AAA
 * namespace. Every field is static, so the constructors and setters all fill one shared set of
 * ticket values, whichever instance they are called on. createSimpleTicket() with no arguments
 * serializes those shared values. The other builders take every value as a parameter. The Document
 * constructor parses a ticket back into the same statics, where the getters read it. Built
 * documents are saved under dir, can be signed with signTicket() as an enveloped RSA signature,
 * and can be checked with validateTicket(). encryptSymmetric() or encryptPublic() encrypt them in
 * place with a fresh AES data key that is wrapped for the recipient.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.config.ConfigSecurity;
import org.alnoza.config.KeyStoreIF;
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
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *   This class hold the data elements of an AuthzTicket
 *   It contains static methods to Create , Validate
 *   and Sign an AuthzTicket
 *
 */

public class AuthzTicketTypeV2 {
        
    static Log log = LogFactory.getLog(AuthzTicketTypeV2.class.getName());
    /**
     * Relative path to the XML-DSig schema. validateTicket() passes it to the parser factory as
     * the external schema location for the signature namespace, but only when schema validation is
     * requested.
     */
    final static  String  signatureSchemaFile="data/schemas/xmldsig-core-schema.xsd";
    /**
     * Trust domain used for two lookups: the ticket issuer in the security configuration, and the
     * trusted verification key in validateTicket() when no key is passed. Each create method
     * resets it to this same value before looking up the issuer.
     */
    private static String trustdomain = "x-urn:aaa:trust:pep"; 
    /**
     * Security configuration id. It is refreshed from ConfigSecurity at the start of each create
     * method, just before the issuer lookup that needs it.
     */
    static String configId;
    /**
     * Prefix for every file this class writes, relative to the process working directory. File
     * names are concatenated straight onto it, so the trailing slash is required.
     */
    static String dir = "authz-22/";
    /**
     * Every ticket field from here down is static, so one copy is shared by all instances and
     * static methods. A value set through any object, or by parsing any document, is what every
     * other caller then sees.
     */
    private static String Issuer;
    private static String ticketid;
    private static Date notBefore;
    private static Date notOnOrAfter;
    private static Boolean renewal;
    private static String sessionid;
    private static String id;
    private static String method;
    private static String maxdelegationdepth;
    private static String restriction;
    /**
     * Reached only through getSubjset() and setSubjset() in this class.
     */
    private static ArrayList subjset = new ArrayList();
    /**
     * Subject values keyed by "subject-id", "subject-confdata", "subject-context" and
     * "subject-role". createSimpleTicket() with no arguments calls toString() on all four. A
     * missing key therefore ends that build with a NullPointerException.
     */
    private static HashMap subjmap = new HashMap();
    private static HashSet<String> actset = new HashSet<String>();
    private static HashSet<String> obligations = new HashSet<String>();
    /**
     * Reached only through its static getter and setter here. createAAATicket() takes its session
     * data as a parameter instead.
     */
    private static HashSet sessiondata = new HashSet();
    /**
     * Reached only through its static getter and setter here. createAAATicket() reads its own
     * delegates parameter, not this list.
     */
    private static ArrayList delegates = new ArrayList();
    /**
     * Holds one resource description under the keys "resource-type", "resource-id",
     * "resource-port", "resource-token" and "resource-token-key". The Document constructor fills
     * it and createSimpleTicket() reads all five keys. A later put for the same key replaces the
     * earlier value, so the map only ever describes one resource.
     */
    private static HashMap<String,String> resourcemap = new HashMap<String,String>();
    /**
     * Iteration follows HashSet order, not the order decisions were added or parsed. The 1-based
     * index used by getResult(int), setResult, getPolicyRef(int) and setPolicyRef follows that
     * iteration order.
     */
    private static HashSet<AuthzTicketDecision> decisions = new HashSet<AuthzTicketDecision>();
    
    static{
        // Initialises the Apache XML Security library once, when the class loads. XMLSignature,
        // Transforms and XMLCipher all depend on it before their first use.
        Init.init();
    }


    /**
     * Instantiate the AuthzTicketType class
     */
    public AuthzTicketTypeV2 (AuthzTicketTypeV2 aztiket){
    }
    
    /**
     * Gives a handle on the shared static ticket values without changing any of them.
     */
    public AuthzTicketTypeV2 (){}
    

    /** Makes an AuthzTicketType attributeMap containing 
     * 
     * all the simple AuthzTicket attributes 
     * 
     */
    public AuthzTicketTypeV2 (Date notBefore, Date notOnOrAfter,
            String sessionid, String id, HashSet<AuthzTicketDecision> decisions ,HashMap subjmap , Collection actset,
            Collection obligations,HashMap resourcemap ) {
     
        // A null argument leaves the current static value in place. The maps are merged into the
        // shared ones, the collections replace them. sessionid is the one field assigned even
        // when null.
        if (notBefore != null){
            // Writing through this still sets the static field, so the new start date replaces the
            // one every other instance reports.
            this.notBefore = notBefore;
        }if( notOnOrAfter!=null){
            this.notOnOrAfter = notOnOrAfter;
        }
        this.sessionid = sessionid;
        if (id!= null){
            this.id = id;
        }if( decisions!=null){
            // Clearing first makes the shared set hold exactly the argument's decisions rather
            // than a union with earlier ones. The same clear-then-add pattern is used for actions
            // and obligations below.
            this.decisions.clear();
            this.decisions.addAll(decisions);
        }if (subjmap!= null){
            // putAll keeps entries whose keys the argument lacks. For example, if the shared map
            // already has subject-role and the argument only carries subject-id, the old role
            // stays and is written by the next createSimpleTicket().
            this.subjmap.putAll(subjmap);
        }if( actset!=null){
            this.actset.clear();
            this.actset.addAll(actset);
        }if(obligations!=null){
            this.obligations.clear();
            this.obligations.addAll(obligations);
        }if( resourcemap!=null){
            // Merged like subjmap: keys present in the argument overwrite the stored resource
            // values, and the other keys keep their earlier values.
            this.resourcemap.putAll(resourcemap);
        }
    } 
    
    /** Reads all the simple AuthzTicket attributes 
     * 
     * from an AuthzTicket DOM document
     * 
     */
    public AuthzTicketTypeV2 (Document doc) throws ParseException {

            /**
             *  Parse a DOM document so that we can parse all the elements
             *
             */
                    
            /**
             * Read the root element attributes
             */
            Element root = doc.getDocumentElement();
            // The shared sets hold this document's decisions, actions and obligations only
            decisions.clear();
            actset.clear();
            obligations.clear();
            // Both root attributes are read without a namespace. A ticket lacking them does not
            // fail here.
            ticketid = root.getAttributeNS(null,"TicketID");
            Issuer = root.getAttributeNS(null, "Issuer");
            
            /** 
             * Parse out all the decisions element(s)
             */
            Element decisionselm = (Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Decisions").item(0);
            // The ticket must contain a Decisions element. Without one, decisionselm is null and
            // this lookup throws a NullPointerException out of the constructor.
            NodeList node = decisionselm.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Decision");
            for (int i=0; i < node.getLength();i++){
                // Re-runs the same query on each pass and takes entry i, which is the same element
                // as node.item(i).
                Element decision = (Element)decisionselm.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Decision").item(i);
                // get all the attributes in the Decision elements 
                AuthzTicketDecision el_decision = new AuthzTicketDecision();
                el_decision.setResult(decision.getAttribute("Result"));
                el_decision.setPolicyRef(decision.getAttribute("PolicyRef"));
                // The decision is stored before its children are examined, so it is kept even when
                // it has no nested resources.
                decisions.add(el_decision);
                // get all the childs in the Decision element
                if (decision.hasChildNodes()){

                    /**
                     * Parse out all the resources Element
                     */
                    Element resources = (Element)decision.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Resources").item(0);
                    /**
                     * Parse out the resource element properties
                     */
                    Element resource = (Element)resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Resource").item(0);
                    // get all the attributes in the Resource element
                    resourcemap.put("resource-type", resource.getAttribute("ResourceType"));
                    // These keys are shared by every decision, so each decision with children
                    // overwrites the values of the one before it. The root-level Resources loop
                    // further down then overwrites them again.
                    resourcemap.put("resource-id", resource.getAttribute("ResourceID"));
                    // get all the child elements in the resource element
                    Element port = (Element)resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Port").item(0);
                    Element token = (Element)resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Token").item(0);
                    Element tokenkey = (Element)resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "TokenKey").item(0);
                    // Each of Port, Token and TokenKey must exist and have a child node.
                    // getFirstChild() on an empty element returns null, and getNodeValue() then
                    // throws a NullPointerException.
                    resourcemap.put("resource-port", port.getFirstChild().getNodeValue());
                    resourcemap.put("resource-token", token.getFirstChild().getNodeValue());
                    resourcemap.put("resource-token-key", tokenkey.getFirstChild().getNodeValue());
                }
            }
            
            /**
             * Parse out the time period Element
             */
            Element conditions = (Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Conditions").item(0);
            // The Conditions element is required. Its two attributes are converted with
            // HelpersDateTime.dateformat, and the resulting dates are what isTimeValid() later
            // compares against the clock.
            String date1 = conditions.getAttribute("NotBefore");
            String date2 = conditions.getAttribute("NotOnOrAfter");
            notBefore = HelpersDateTime.dateformat(date1);
            notOnOrAfter = HelpersDateTime.dateformat(date2);
            
            Element subject = (Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Subject").item(0);
            // Only the Id attribute of the first Subject is read. The SubjectID, confirmation,
            // context and role children are not parsed, so subjmap keeps whatever values it held
            // before.
            id = subject.getAttribute("Id");

            /**
             * Parse out all the action element(s)
             */
            Element actions = (Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Actions").item(0);
            NodeList nlist2 = actions.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Action");
            for (int i=0; i<nlist2.getLength();i++){
                // Each Action's first text child becomes one entry. Because actset is a set, two
                // Action elements with the same text count as one action.
                actset.add(nlist2.item(i).getFirstChild().getNodeValue().toString());
            }
            
            /**
             * Parse out the resources Element
             */
            Element resources = (Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Resources").item(0);
            // Every Resource writes the same five keys, so after the loop the map describes only
            // the last Resource. Port, Token and TokenKey are looked up as item(0) under the whole
            // Resources element on every pass, not under the current Resource.
            NodeList node_res = resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Resource");
            for (int i=0; i < node_res.getLength();i++){
                /**
                 * Parse out the resource element properties
                 */
                Element resource = (Element)node_res.item(i);
                // get all the attributes in the Resource element
                resourcemap.put("resource-type", resource.getAttribute("ResourceType"));
                resourcemap.put("resource-id", resource.getAttribute("ResourceID"));
                // get all the child elements in the resource element
                Element port = (Element)resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Port").item(0);
                Element token = (Element)resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Token").item(0);
                Element tokenkey = (Element)resources.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "TokenKey").item(0);
                resourcemap.put("resource-port", port.getFirstChild().getNodeValue());
                resourcemap.put("resource-token", token.getFirstChild().getNodeValue());
                resourcemap.put("resource-token-key", tokenkey.getFirstChild().getNodeValue());
            }
            
            /**
             * Parse out all the obligations element(s)
             */
            Element obligationsel = (Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Obligations").item(0);
            // Obligation texts are collected the same way as actions, so duplicate obligations
            // collapse into a single entry.
            NodeList node_obl = obligationsel.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Obligation");
            for (int i=0; i<node_obl.getLength();i++){
                obligations.add(node_obl.item(i).getFirstChild().getNodeValue().toString());
            }
            
    } 
    
    /** 
     * create a simple AuthzTicket from the stored attributes, with no session data,
     * and save it to a file.
     * does NOT generate the signature.
     *
     */
    public static Document createSimpleTicket () throws Exception  {

        // The configuration id and issuer are looked up again on every call, so a change in the
        // security configuration shows up in the next ticket. The issuer always comes from the
        // fixed pep trust domain.
        configId = ConfigSecurity.getSecurityConfigId();
        // Fixed file name under dir, so each call overwrites the previous output of this method.
        String savefile = "azticket-simple-v2(no-attributes).xml";
        trustdomain = "x-urn:aaa:trust:pep"; 
        Issuer = ConfigSecurity.getTicketAuthority(AuthzTicketTypeV2.configId, trustdomain); 
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzTicket");

        /** 
         * Create the basic AuthzTicket structure. 
         * */
        root.setAttributeNS("http://www.w3.org/2000/xmlns/" , "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
        // Written from the static Issuer just refreshed from configuration, not from any value
        // parsed earlier by the Document constructor.
        root.setAttribute("Issuer", Issuer);
        // A new id comes from IDgenerator on every call. The static ticketid field is neither read
        // nor updated here.
        root.setAttribute("TicketID", IDgenerator.generateID());
        doc.appendChild(root);
        // The newline text nodes only make the saved file readable. They stay in the DOM, so
        // canonicalization in signTicket() includes them in the signed content.
        root.appendChild(doc.createTextNode("\n"));

        /**
         * Create the basic AuthzTicket elements structure.
         */
        Element decisionsel = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decisions");
        root.appendChild(decisionsel);
        root.appendChild(doc.createTextNode("\n"));
        // The decision count chooses the layout. With one decision, the Decision element carries
        // no resources and the single Resource is added later under the root Resources. With more,
        // each Decision gets its own nested copy of the same resourcemap values, and the root
        // Resources stays empty. With none, both Decisions and the root Resources are empty.
        if (decisions.size() == 1){
        	for (AuthzTicketDecision dec : decisions) {
        		Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decision");
        		decision.setAttribute("Result", dec.getResult());
        		decision.setAttribute("PolicyRef", dec.getPolicyRef());
        		decisionsel.appendChild(decision); 
        		decisionsel.appendChild(doc.createTextNode("\n"));
        	}} else if (decisions.size() >1){
        		for (AuthzTicketDecision dec : decisions) {
        			Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decision");
        			decision.setAttribute("Result", dec.getResult());
        			decision.setAttribute("PolicyRef", dec.getPolicyRef());
        			decisionsel.appendChild(decision);     				
        			decisionsel.appendChild(doc.createTextNode("\n"));
        			Element resources = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resources");
        			decision.appendChild(resources);
        			decision.appendChild(doc.createTextNode("\n"));
        			Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resource");
        			// All five resourcemap keys must be present; a missing key makes toString()
        			// throw a NullPointerException. Every decision in this branch reads the same
        			// map, so three decisions produce three identical Resource elements.
        			resource.setAttribute("ResourceType", resourcemap.get("resource-type").toString());
        			resource.setAttribute("ResourceID", resourcemap.get("resource-id").toString());
        			// The newline is appended before the Resource, so in the saved file it sits
        			// between the Resources start tag and the Resource.
        			resources.appendChild(doc.createTextNode("\n"));
        			resources.appendChild(resource); 
        			
        			Element port = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Port");
        			Element token = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Token");
        			Element tokenkey = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenKey");
        			String portmap = resourcemap.get("resource-port").toString();
        			String tokenmap = resourcemap.get("resource-token").toString();
        			String tokenkeymap =  resourcemap.get("resource-token-key").toString();

        			resource.appendChild(port);
        			resource.appendChild(token);
        			resource.appendChild(tokenkey);
        			port.appendChild(doc.createTextNode(portmap));
        			token.appendChild(doc.createTextNode(tokenmap));
        			tokenkey.appendChild(doc.createTextNode(tokenkeymap));
        			resource.appendChild(doc.createTextNode("\n"));
        			}}

        Element conditions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Conditions");
        // The period comes from the static dates, which were last set by a constructor or a
        // setter.
        conditions.setAttribute("NotBefore", HelpersDateTime.datetostring(notBefore));
        conditions.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(notOnOrAfter));
        root.appendChild(conditions);
        root.appendChild(doc.createTextNode("\n"));

        Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Subject");
        subject.setAttribute("Id", id);
        root.appendChild(subject);


        root.appendChild(doc.createTextNode("\n"));
        Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectID");
        // All four subject keys are read unconditionally. The Subject is built with SubjectID,
        // SubjectConfirmation, SubjectContext and Role, in that order.
        String subj_id = subjmap.get("subject-id").toString();

        Element subjconf = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectConfirmation");
        String subj_confdata = subjmap.get("subject-confdata").toString();
        Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectContext");
        String subj_context = subjmap.get("subject-context").toString();

        Element role = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Role");
        String subj_role = subjmap.get("subject-role").toString();
        subjectid.appendChild(doc.createTextNode(subj_id));
        subjconf.appendChild(doc.createTextNode(subj_confdata));
        subjctx.appendChild(doc.createTextNode(subj_context));
        role.appendChild(doc.createTextNode(subj_role));
        
        subject.appendChild(subjectid);
        subject.appendChild(subjconf);
        subject.appendChild(subjctx);
        subject.appendChild(role);
        Element resources = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resources");
        root.appendChild(resources);
        root.appendChild(doc.createTextNode("\n"));
        
        // Repeats the single-decision test so that, in that case, the one resource is placed at
        // root level instead of inside the Decision.
        if (decisions.size() == 1){
	        Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resource");
	        resource.setAttribute("ResourceType", resourcemap.get("resource-type").toString());
	        resource.setAttribute("ResourceID", resourcemap.get("resource-id").toString());
	        resources.appendChild(doc.createTextNode("\n"));
	        resources.appendChild(resource); 
	
	        Element port = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Port");
	        Element token = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Token");
	        Element tokenkey = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenKey");
	        String portmap = resourcemap.get("resource-port").toString();
	        String tokenmap = resourcemap.get("resource-token").toString();
	        String tokenkeymap =  resourcemap.get("resource-token-key").toString();
	
	        resource.appendChild(port);
	        resource.appendChild(token);
	        resource.appendChild(tokenkey);
	        port.appendChild(doc.createTextNode(portmap));
	        token.appendChild(doc.createTextNode(tokenmap));
	        tokenkey.appendChild(doc.createTextNode(tokenkeymap));
	        resource.appendChild(doc.createTextNode("\n"));
	        }
        
        Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Actions");
        root.appendChild(actions);
        root.appendChild(doc.createTextNode("\n"));
        // Actions are written in HashSet iteration order. The cast to String matches the declared
        // element type of actset.
        Iterator i = actset.iterator();
        while (i.hasNext()){
            Element action = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Action");
            action.appendChild(doc.createTextNode((String)i.next()));
            actions.appendChild(action); 
        } 
        // Obligations are added as the last root child. The document built so far holds no
        // signature.
        Element obligationsel = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligations");
        root.appendChild(obligationsel);
        root.appendChild(doc.createTextNode("\n"));
        
        Iterator i1 = obligations.iterator();
        while (i1.hasNext()){
            Element obligation = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligation");
            obligation.appendChild(doc.createTextNode((String)i1.next()));
            obligationsel.appendChild(obligation);
        }
        // The document is saved unsigned and returned. Callers pass the returned DOM to
        // signTicket() or the encrypt methods if they need protection.
        HelpersXMLsecurity.saveDOMdoc(doc, dir+savefile);
        System.out.println("\nWrote AuthzTicket doc to " + dir +savefile);

        return doc;
    }
    
    /** 
     * create a simple AuthzTicket from the given attributes, with no session data,
     * and save it to a file.
     * does NOT generate the signature.
     *
     */
    public static Document createSimpleTicket (Date par_notBefore, Date par_notOnOrAfter,String par_sessionid,String par_id, HashSet<AuthzTicketDecision> par_decisions 
    	,HashMap par_subjmap , Collection par_actset,Collection par_obligations,HashMap par_resourcemap) throws Exception  {

        // Uses the same layout rules as the no-argument version, but all ticket values come from
        // the parameters. The only statics this method writes are configId, trustdomain and
        // Issuer.
        String savefile = "azticket-simple-v2(attributes).xml";

        configId = ConfigSecurity.getSecurityConfigId();
        trustdomain = "x-urn:aaa:trust:pep"; 
        Issuer = ConfigSecurity.getTicketAuthority(AuthzTicketTypeV2.configId, trustdomain); 
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzTicket");

        /** create the basic AuthzTicket structure. */
        root.setAttributeNS("http://www.w3.org/2000/xmlns/" , "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
        root.setAttribute("Issuer", Issuer);
        root.setAttribute("TicketID", IDgenerator.generateID());
        doc.appendChild(root);
        root.appendChild(doc.createTextNode("\n"));

        /**
         * Create the basic AuthzTicket elements structure.
         */
        Element decisionsel = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decisions");
        root.appendChild(decisionsel);
        root.appendChild(doc.createTextNode("\n"));
        // par_decisions must not be null, since size() is called on it directly. The one-or-many
        // branch then works exactly as in the no-argument builder.
        if (par_decisions.size() == 1){
        	for (AuthzTicketDecision dec : par_decisions) {
        		Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decision");
        		decision.setAttribute("Result", dec.getResult());
        		decision.setAttribute("PolicyRef", dec.getPolicyRef());
        		decisionsel.appendChild(decision); 
        		decisionsel.appendChild(doc.createTextNode("\n"));
        	}} else if (par_decisions.size() >1){
        		for (AuthzTicketDecision dec : par_decisions) {
        			Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decision");
        			decision.setAttribute("Result", dec.getResult());
        			decision.setAttribute("PolicyRef", dec.getPolicyRef());
        			decisionsel.appendChild(decision);     				
        			decisionsel.appendChild(doc.createTextNode("\n"));
        			Element resources = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resources");
        			decision.appendChild(resources);
        			decision.appendChild(doc.createTextNode("\n"));
        			Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resource");
        			// par_resourcemap must hold all five resource keys whenever there is at least
        			// one decision, or toString() fails on a missing value.
        			resource.setAttribute("ResourceType", par_resourcemap.get("resource-type").toString());
        			resource.setAttribute("ResourceID", par_resourcemap.get("resource-id").toString());
        			resources.appendChild(doc.createTextNode("\n"));
        			resources.appendChild(resource); 
        			
        			Element port = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Port");
        			Element token = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Token");
        			Element tokenkey = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenKey");
        			String portmap = par_resourcemap.get("resource-port").toString();
        			String tokenmap = par_resourcemap.get("resource-token").toString();
        			String tokenkeymap =  par_resourcemap.get("resource-token-key").toString();

        			resource.appendChild(port);
        			resource.appendChild(token);
        			resource.appendChild(tokenkey);
        			port.appendChild(doc.createTextNode(portmap));
        			token.appendChild(doc.createTextNode(tokenmap));
        			tokenkey.appendChild(doc.createTextNode(tokenkeymap));
        			resource.appendChild(doc.createTextNode("\n"));
        			}}

        Element conditions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Conditions");
        // The dates come from the parameters. The static notBefore and notOnOrAfter fields are
        // left untouched.
        conditions.setAttribute("NotBefore", HelpersDateTime.datetostring(par_notBefore));
        conditions.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(par_notOnOrAfter));
        root.appendChild(conditions);
        root.appendChild(doc.createTextNode("\n"));

        Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Subject");
        subject.setAttribute("Id", par_id);
        root.appendChild(subject);


        root.appendChild(doc.createTextNode("\n"));
        Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectID");
        // par_subjmap must hold subject-id, subject-confdata, subject-context and subject-role,
        // just as the shared map must in the other builder.
        String subj_id = par_subjmap.get("subject-id").toString();

        Element subjconf = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectConfirmation");
        String subj_confdata = par_subjmap.get("subject-confdata").toString();
        Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectContext");
        String subj_context = par_subjmap.get("subject-context").toString();

        Element role = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Role");
        String subj_role = par_subjmap.get("subject-role").toString();
        subjectid.appendChild(doc.createTextNode(subj_id));
        subjconf.appendChild(doc.createTextNode(subj_confdata));
        subjctx.appendChild(doc.createTextNode(subj_context));
        role.appendChild(doc.createTextNode(subj_role));
        
        subject.appendChild(subjectid);
        subject.appendChild(subjconf);
        subject.appendChild(subjctx);
        subject.appendChild(role);
        Element resources = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resources");
        root.appendChild(resources);
        root.appendChild(doc.createTextNode("\n"));
        
        if (par_decisions.size() == 1){
	        Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resource");
	        resource.setAttribute("ResourceType", par_resourcemap.get("resource-type").toString());
	        resource.setAttribute("ResourceID", par_resourcemap.get("resource-id").toString());
	        resources.appendChild(doc.createTextNode("\n"));
	        resources.appendChild(resource); 
	
	        Element port = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Port");
	        Element token = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Token");
	        Element tokenkey = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenKey");
	        String portmap = par_resourcemap.get("resource-port").toString();
	        String tokenmap = par_resourcemap.get("resource-token").toString();
	        String tokenkeymap =  par_resourcemap.get("resource-token-key").toString();
	
	        resource.appendChild(port);
	        resource.appendChild(token);
	        resource.appendChild(tokenkey);
	        port.appendChild(doc.createTextNode(portmap));
	        token.appendChild(doc.createTextNode(tokenmap));
	        tokenkey.appendChild(doc.createTextNode(tokenkeymap));
	        resource.appendChild(doc.createTextNode("\n"));
	        }
        
        Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Actions");
        root.appendChild(actions);
        root.appendChild(doc.createTextNode("\n"));
        Iterator i = par_actset.iterator();
        while (i.hasNext()){
            Element action = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Action");
            action.appendChild(doc.createTextNode((String)i.next()));
            actions.appendChild(action); 
        } 
        // This local Element named obligations hides the static obligations field for the rest of
        // the method. The loop below reads only par_obligations.
        Element obligations = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligations");
        root.appendChild(obligations);
        root.appendChild(doc.createTextNode("\n"));
        
        Iterator i1 = par_obligations.iterator();
        while (i1.hasNext()){
            Element obligation = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligation");
            obligation.appendChild(doc.createTextNode((String)i1.next()));
            obligations.appendChild(obligation);
        }
        // Saved under a different file name from the no-argument builder, so the outputs of the
        // two variants do not overwrite each other.
        HelpersXMLsecurity.saveDOMdoc(doc, dir+savefile);
        System.out.println("\nWrote AuthzTicket doc to " + dir +savefile);

        return doc;
    }
    
     /** 
     * create a complex AuthzTicket, with session data and delegation
     * does NOT generate the signature.
     *
     */
    public static Document createAAATicket (String result, String policyref, String resourcetype, Date notBefore, Date notOnOrAfter, String sessionid, String id, String method, HashMap subjmap , Collection actset,
            HashMap resourcemap,Collection obligations,Collection sessiondata, Boolean renewal, ArrayList delegates, Collection resourcesset) throws Exception {
        
        // Builds a richer ticket from parameters only. It differs from the simple builders in four
        // ways: it requires a decision, it writes optional parts only when their inputs are
        // present, it carries session and delegation data, and it never saves the document.
        configId = ConfigSecurity.getSecurityConfigId();
        trustdomain = "x-urn:aaa:trust:pep"; 
        Issuer = ConfigSecurity.getTicketAuthority(AuthzTicketTypeV2.configId, trustdomain); 
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzTicket");

        /** create the basic AuthzTicket structure. */
        root.setAttributeNS("http://www.w3.org/2000/xmlns/" , "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
        root.setAttribute("Issuer", Issuer);
        root.setAttribute("TicketID", IDgenerator.generateID());
        doc.appendChild(root);
        root.appendChild(doc.createTextNode("\n"));

        /**
         * Create the basic AuthzTicket elements structure.
         * DECISION ELEMENT IS MANDATORY
         */
        /**
         * Build the decision Element
         */
        if (result != null){
            // The Decision carries the full resource from resourcemap, followed by empty
            // Obligations, Conditions and Actions placeholders. The filled versions of those
            // elements are added later at root level.
            Element decisions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decisions");
            root.appendChild(decisions);
            root.appendChild(doc.createTextNode("\n"));
        
            Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decision");
            decision.setAttribute("Result", result);
            decision.setAttribute("PolicyRef", policyref);
            decisions.appendChild(decision);  
            decisions.appendChild(doc.createTextNode("\n"));
        
            Element resources = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resources");
            decision.appendChild(resources);
            decision.appendChild(doc.createTextNode("\n"));
        
            Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resource");
            // resourcemap must hold all five resource keys. A missing key throws a
            // NullPointerException before the exception below could ever be reached.
            resource.setAttribute("ResourceType", resourcemap.get("resource-type").toString());
            resource.setAttribute("ResourceID", resourcemap.get("resource-id").toString());
            resources.appendChild(doc.createTextNode("\n"));
            resources.appendChild(resource);

            Element port = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Port");
            Element token = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Token");
            Element tokenkey = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenKey");
            String portmap = resourcemap.get("resource-port").toString();
            String tokenmap = resourcemap.get("resource-token").toString();
            String tokenkeymap =  resourcemap.get("resource-token-key").toString();

            resource.appendChild(port);
            resource.appendChild(token);
            resource.appendChild(tokenkey);
            port.appendChild(doc.createTextNode(portmap));
            token.appendChild(doc.createTextNode(tokenmap));
            tokenkey.appendChild(doc.createTextNode(tokenkeymap));
            resource.appendChild(doc.createTextNode("\n"));

            Element obligationsel = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligations");
            decision.appendChild(obligationsel);

            Element conditions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Conditions");
            decision.appendChild(conditions);

            Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Actions");
            decision.appendChild(actions);  
            decision.appendChild(doc.createTextNode("\n"));
        } else {
            // Thrown once the root element is built but before anything is written to disk, so a
            // failed call leaves no output file.
            throw new AAAAuthzTicketException("Cannot create AAA AuthzTicket: must provide PDP decision (result : Permit or Deny)");
        }
        
             
        /**
         * Build the timeperiod Element
         */
        if (notBefore != null && notOnOrAfter != null && renewal != null){

            // The time period and the session element are both written only when notBefore,
            // notOnOrAfter and renewal are all non-null. If any one is missing, both are left out.
            Element conditions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Conditions");
            conditions.setAttribute("NotBefore", HelpersDateTime.datetostring(notBefore));
            conditions.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(notOnOrAfter));
            // Unboxing the Boolean is safe here because the enclosing test already rejected a null
            // renewal. The value is written as "yes" or "no".
            if (renewal){
                conditions.setAttribute("renewal", "yes");
            } else {
                conditions.setAttribute("renewal", "no");
            }
            root.appendChild(conditions);
            root.appendChild(doc.createTextNode("\n"));

            /**
            * Build the ConditionAuthzSession element
            */

            Element conditionAuthzSession = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:ConditionAuthzSession");
            // SessionID is written on the ConditionAuthzSession element, which is nested inside
            // the root-level Conditions.
            conditionAuthzSession.setAttribute("SessionID",sessionid);
            conditions.appendChild(doc.createTextNode("\n"));
            conditions.appendChild(conditionAuthzSession);
            // Each session data entry becomes one SessionData child of the session element. A null
            // or empty collection leaves the session element with no children.
            if (sessiondata!=null && !sessiondata.isEmpty()){
                Iterator i =  sessiondata.iterator();
                while (i.hasNext()){
                    Element sdataelm = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SessionData");
                    sdataelm.appendChild(doc.createTextNode((String)i.next()));
                    conditionAuthzSession.appendChild(sdataelm);
                }
            }
            root.appendChild(doc.createTextNode("\n"));
        }
        
        /**
         * Build the Subject Delegation Element
         */
        if (delegates != null && !delegates.isEmpty()){

            // delegates is read by position. Index 0 is the maximum depth, written via toString().
            // Index 1 is a HashSet of communities and index 2 is a HashSet of subject ids, so the
            // list needs at least three entries. The restriction starts as "disallowed" and only
            // changes when one of the two sets is non-empty.
            Element delegationelm = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Delegation");
            delegationelm.appendChild(doc.createTextNode("\n"));
            String restrictattr = "disallowed";

            if (!delegates.isEmpty()){
                if (!((HashSet)delegates.get(1)).isEmpty()){
                    // A non-empty community set takes priority. The subject list is only used when
                    // the community set is empty.
                    restrictattr = "community";
                    Element communelm = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:DelegationCommunity");
                    // The text is the set's toString(). For example, a community set holding g1 is
                    // written as "[g1]", brackets included.
                    communelm.appendChild(doc.createTextNode(delegates.get(1).toString())); 
                    delegationelm.appendChild(communelm);  
                }else if (!((HashSet)delegates.get(2)).isEmpty()){
                    // Example: delegates [3, {}, {u1, u2}] gives restriction="subjects",
                    // MaxDelegationDepth="3", and one SubjectID child per id, in set order.
                    restrictattr = "subjects";
                    Element subjectselm = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:DelegationSubjects");
                    subjectselm.appendChild(doc.createTextNode("\n"));
                    Iterator i = ((HashSet)delegates.get(2)).iterator();
                    while (i.hasNext()){
                        Element subjidelm = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectID");
                        subjidelm.appendChild(doc.createTextNode((String)i.next()));
                        subjectselm.appendChild(subjidelm);
                    }
                    subjectselm.appendChild(doc.createTextNode("\n"));
                    delegationelm.appendChild(subjectselm);  
                }
            }
            delegationelm.appendChild(doc.createTextNode("\n"));
            // The depth is read after the restriction has been chosen. Both attributes are set on
            // the Delegation element before it is attached to the root.
            String maxdepthattr = delegates.get(0).toString();
            delegationelm.setAttribute("restriction", restrictattr);
            delegationelm.setAttribute("MaxDelegationDepth", maxdepthattr);
            root.appendChild(delegationelm);
            root.appendChild(doc.createTextNode("\n"));
        }
        
        /**
         * Build the Subject element
         */
        if (subjmap != null && !subjmap.isEmpty() && subjmap.containsKey("subject-id")){
        
        // The Subject is written only when subjmap contains subject-id. Confirmation, role and
        // context are each optional, keyed by their own entries. The child order here is
        // SubjectID, SubjectConfirmation, Role, SubjectContext, which differs from the order used
        // by the simple builders.
        Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Subject");
        subject.setAttribute("Id", id);
        root.appendChild(subject);
        root.appendChild(doc.createTextNode("\n"));

        Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectID");
        subjectid.appendChild(doc.createTextNode(subjmap.get("subject-id").toString()));
        subject.appendChild(doc.createTextNode("\n"));
        subject.appendChild(subjectid);
        
        if (subjmap.containsKey("subject-confdata")){

            Element subjconf = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectConfirmation");
            /** set attribute. */
            subjconf.setAttribute("Method", method);

            // The confirmation data goes into a nested SubjectConfirmationData element. Its parent
            // carries the method parameter as the Method attribute.
            Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectConfirmationData");
            subjconfdata.appendChild(doc.createTextNode(subjmap.get("subject-confdata").toString())); 
            subjconf.appendChild(subjconfdata);

            subject.appendChild(doc.createTextNode("\n"));
            subject.appendChild(subjconf);
        }
        
        if (subjmap.containsKey("subject-role")){
            Element role = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Role");
            role.appendChild(doc.createTextNode(subjmap.get("subject-role").toString())); 
            subject.appendChild(doc.createTextNode("\n"));
            subject.appendChild(role);
        }
        
        if (subjmap.containsKey("subject-context")){
            Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectContext");
            subjctx.appendChild(doc.createTextNode(subjmap.get("subject-context").toString()));
            subject.appendChild(doc.createTextNode("\n"));
            subject.appendChild(subjctx);
        }
        }
        
        /**
         * Build the resources Element
         */
        if (resourcesset != null && !resourcesset.isEmpty()){
            // Each entry becomes a Resource whose text is that string, with no ResourceType or
            // ResourceID attributes. This is separate from the detailed resource inside the
            // Decision.
            Element resourcelm = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resources");
            root.appendChild(resourcelm);
            root.appendChild(doc.createTextNode("\n"));
            Iterator i = resourcesset.iterator();
            while (i.hasNext()){
                Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resource");
                resource.appendChild(doc.createTextNode((String)i.next()));
                resourcelm.appendChild(resource); 
            }
        }
        
        /**
         * Build the actions Element
         */
        if (actset != null && !actset.isEmpty()){
            // The actset parameter hides the static field. Only the caller's collection is
            // written.
            Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Actions");
            root.appendChild(actions);
            root.appendChild(doc.createTextNode("\n"));
            Iterator i = actset.iterator();
            while (i.hasNext()){
                Element action = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Action");
                action.appendChild(doc.createTextNode((String)i.next()));
                actions.appendChild(action); 
            }
        }
        /**
         * Build the obligations Element
         */
        if (obligations != null && !obligations.isEmpty()){
            Element obligationsel = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligations");
            root.appendChild(obligationsel);
            root.appendChild(doc.createTextNode("\n"));
            Iterator i = obligations.iterator();
            while (i.hasNext()){
                Element obligation = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligation");
                obligation.appendChild(doc.createTextNode((String)i.next()));
                obligationsel.appendChild(obligation);
            } 
            // This return and the one after it hand back the same document, so the result does not
            // depend on whether obligations were given.
            return doc;
        } 
        return doc;

    }
    /**
     *  Creation of a very simple sample ticket
     *  Not to reuse
     */
    public static Document createSimpleSample () throws Exception  {

        // A fixed demonstration ticket. It neither reads nor changes the static ticket fields and
        // does not consult the configuration for its issuer.
        String savefile = dir+"simpleticket-sample-v2.xml";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        Element root = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzTicket");

        /** 
         * Create the basic AuthzTicket structure. 
         * */
        root.setAttributeNS("http://www.w3.org/2000/xmlns/" , "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
        // Hard-coded issuer, so this sample does not reflect the configured ticket authority.
        root.setAttribute("Issuer", "http://issuer.example/servers/AAA");
        root.setAttribute("TicketID", IDgenerator.generateID());
        doc.appendChild(root);
        root.appendChild(doc.createTextNode("\n"));

        /**
         * Create the basic AuthzTicket elements structure.
         */
        Element decisions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decisions");
        root.appendChild(decisions);
        root.appendChild(doc.createTextNode("\n"));
        Element decision = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Decision");
        decision.setAttribute("Result", "Permit");
        decision.setAttribute("PolicyRef", "CNPolicy01");
        decisions.appendChild(decision);  
        decisions.appendChild(doc.createTextNode("\n"));
        
        Element conditions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Conditions");
        conditions.setAttribute("NotBefore", "2005-02-04T23:00:00.000Z");
        conditions.setAttribute("NotOnOrAfter", "2005-02-07T23:00:00.000Z");
        root.appendChild(conditions);
        root.appendChild(doc.createTextNode("\n"));

        Element subject = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Subject");
        subject.setAttribute("Id", "Subject");
        root.appendChild(subject);
        root.appendChild(doc.createTextNode("\n"));
        
        Element subjectid = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectID");
        subjectid.appendChild(doc.createTextNode("subject01@users.example"));  
        Element subjconfdata = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:SubjectConfirmationData");
        subjconfdata.appendChild(doc.createTextNode("2SeDFGVHYTY83ZXxEdsweOP8Iok"));  
        // Here the subject context is a JobID element, and the children end up in the order
        // SubjectID, SubjectConfirmationData, Role, JobID.
        Element subjctx = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:JobID");
        subjctx.appendChild(doc.createTextNode("job-id"));  
        Element role = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Role");
        role.appendChild(doc.createTextNode("analyst@JobID;expert@JobID"));  
        
        subject.appendChild(subjectid);
        subject.appendChild(subjconfdata);
        subject.appendChild(role);
        subject.appendChild(subjctx);
        Element resources = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resources");
        root.appendChild(resources);
        root.appendChild(doc.createTextNode("\n"));
        
        Element resource = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Resource");
        resource.setAttribute("ResourceType", "resourcetype");
        resource.setAttribute("ResourceID", "http://resources.example/instrument01");
        resources.appendChild(doc.createTextNode("\n"));
        resources.appendChild(resource); 

        Element port = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Port");
        Element token = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Token");
        Element tokenkey = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenKey");
        port.appendChild(doc.createTextNode("Port 8080"));
        token.appendChild(doc.createTextNode("TOKEN:dsqgqdshjqisudoijoi"));
        tokenkey.appendChild(doc.createTextNode("TOKENKEY:dshjkqdsnoiu\u00e9787982"));

        resource.appendChild(port);
        resource.appendChild(token);
        resource.appendChild(tokenkey);
        resource.appendChild(doc.createTextNode("\n"));
        
        Element actions = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Actions");
        root.appendChild(actions);
        root.appendChild(doc.createTextNode("\n"));
        Element action1 = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Action");
        action1.appendChild(doc.createTextNode("CtrlInstr"));
        Element action2 = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Action");
        action2.appendChild(doc.createTextNode("CtrlExper"));
        actions.appendChild(action1);
        actions.appendChild(action2);
        Element obligations = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligations");
        root.appendChild(obligations);
        root.appendChild(doc.createTextNode("\n"));
        Element obligation = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Obligation");
        obligation.appendChild(doc.createTextNode("Obligation 1"));
        obligations.appendChild(obligation);
        // Saved unsigned under dir. The returned DOM is the one the caller would pass to
        // signTicket().
        HelpersXMLsecurity.saveDOMdoc (doc, savefile);
        System.out.println("\n ******* Wrote doc before signing to "+savefile+" ********");
        return doc;
    }

    /**
     * 
     * Sign an AuthzTicket with PKI within an Enveloped structure.
     * The XML signature element is appended as the last child of the root element.
     * 
     * 
     * @param doc
     * @param uri2sign
     * @param privkey
     * @return
     * @throws Exception
     */
    public static Document signTicket(Document doc, List uri2sign, Key privkey) throws Exception {
        // The signed output always goes to the same file under dir and overwrites the previous
        // one. The directory is created when it does not exist yet.
        File signedFile = new File(dir+"azticket-simple-v2-signed.xml");

        Element root = doc.getDocumentElement();
        //We have to make an absolute URL for the BaseURI
        String BaseURI = signedFile.toURL().toString();
        // Uses the RSA signature algorithm, so privkey must be an RSA private key for sign() to
        // succeed.
        XMLSignature sig = new XMLSignature(doc, BaseURI, XMLSignature.ALGO_ID_SIGNATURE_RSA);
        // The Signature element is placed as the last child of root before any reference is added.
        // The enveloped-signature transform then removes it from the data being digested.
        root.appendChild(sig.getElement());
        // Registers the OfflineResolver on SignedInfo so that references it handles are resolved
        // by it while the digests are computed.
        sig.getSignedInfo().addResourceResolver(new OfflineResolver());
        
        // A null list signs the whole document through one reference with an empty URI. Its
        // transforms are enveloped-signature followed by canonicalization with comments, and the
        // digest is SHA-1.
        if (uri2sign==null){
            String uri0="";
            Transforms transforms = new Transforms(doc);
            transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
            transforms.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);
            sig.addDocument(uri0, transforms, Constants.ALGO_ID_DIGEST_SHA1);
        }else if (uri2sign.size()>0){
           // Each listed URI gets its own reference with the same two transforms and SHA-1 digest.
           // A non-null empty list matches neither branch, so no reference is added before
           // signing.
           Iterator i = uri2sign.iterator();
           while (i.hasNext()){
                String uri = i.next().toString();
                Transforms transforms = new Transforms(doc);
                transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
                transforms.addTransform(Transforms.TRANSFORM_C14N_WITH_COMMENTS);
                sig.addDocument(uri, transforms, Constants.ALGO_ID_DIGEST_SHA1);
           }
       }
        // Signing must come after all references are added, since it digests each one and then
        // signs SignedInfo. The DOM passed in is changed in place.
        sig.sign(privkey);

        //End of signing the Document
        signedFile.getAbsoluteFile().getParentFile().mkdirs();
        // The output is written as canonical XML with comments, the same form that was digested. A
        // previous signed file is overwritten.
        FileOutputStream f = new FileOutputStream(signedFile);
        XMLUtils.outputDOMc14nWithComments(doc, f);
        f.close();

        System.out.println("\nTicket doc is signed and saved in " + BaseURI);
        return doc;
    }

    /**
     * Verify an XML AuthzTicket signature
     * Input is a signed DOM-Document and the veification (Publick Key) to be used
     * plus the schema validation flag
     *
     */
    public static boolean validateTicket(Document doc, Key valikey, boolean schemaValidate) throws Exception {
        // Starts false. Every path that skips or fails the check, including a caught exception,
        // returns false.
        boolean validSig = false;
        XMLSignature signature = null;
        if (schemaValidate){
            System.out.println("Schema validation is TRUE");
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        if (schemaValidate){
            dbf.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
            dbf.setAttribute("http://apache.org/xml/features/dom/defer-node-expansion", Boolean.TRUE);
            dbf.setValidating(true);
            dbf.setAttribute("http://xml.org/sax/features/validation", Boolean.TRUE);
        }
        dbf.setNamespaceAware(true);
        dbf.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);
        if (schemaValidate){
            dbf.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation", Constants.SignatureSpecNS + " "+ signatureSchemaFile);
        }
        try {
            //Find Signature element
            Element nscontext = XMLUtils.createDSctx(doc, "ds",Constants.SignatureSpecNS);
            // The XPath search finds the first ds:Signature anywhere in the document. Any
            // exception from here on, such as one raised when no signature is found, is caught
            // below.
            Element sigElement = (Element) XPathAPI.selectSingleNode(doc, "//ds:Signature", nscontext);
            // No base URI is given, so reference URIs are resolved without a document location.
            // The OfflineResolver is added for those it handles.
            signature = new XMLSignature(sigElement, null);
            signature.addResourceResolver(new OfflineResolver());

            KeyInfo ki = signature.getKeyInfo();
            // A key passed by the caller wins. Only a null key falls back to the trusted key that
            // KeyStoreIF holds for the pep trust domain.
            Key verifykey = valikey;
            if (verifykey == null){
                verifykey = KeyStoreIF.getTrustedKey(trustdomain); 
            }
            // With no KeyInfo, the signature is checked directly against the chosen key. Without a
            // key it stays unverified and false is returned.
            if (ki == null) {
                System.out.println("\nThere is no KeyInfo. Using trusted PEP/PDP public key");
                if (verifykey != null){
                    validSig = signature.checkSignatureValue(verifykey);
                }else{
                    System.out.println("Did not get a trusted public key, so can't verify the signature");
                }
            } else {
                if (ki.containsX509Data()) {
                    System.out.println("Found a X509Data element in the KeyInfo. Verifying...");
                }
                // A certificate in KeyInfo is preferred, and its public key is used. Otherwise the
                // raw public key value from KeyInfo is used.
                X509Certificate cert = ki.getX509Certificate();
                PublicKey pk = (cert != null) ? cert.getPublicKey() : ki.getPublicKey();
                if (pk == null) {
                    System.out.println("Did not find a X509Data either public key, so can't verify the signature");
                } else if (verifykey == null) {
                    System.out.println("Did not get a trusted public key, so can't verify the signature");
                } else if (!Arrays.equals(pk.getEncoded(), verifykey.getEncoded())) {
                    System.out.println("The key in the KeyInfo does not match the trusted public key, so can't verify the signature");
                } else {
                    System.out.println("\nNow is validating...\n");
                    // The check always uses the trusted key, which by this point equals the key
                    // from KeyInfo.
                    validSig = signature.checkSignatureValue(verifykey);
                }
            }
        } catch (Exception ex) {
            // Failures print a stack trace and produce false rather than propagating, even though
            // the method declares Exception.
            ex.printStackTrace();
        }
        return validSig;
    }

    /**
     * Verify if the AuthzTicket is valid within the Time Period.
     */
    public boolean isTimeValid(AuthzTicketTypeV2 azticket){
        // Reads the argument, not this, but because the fields are static both give the same
        // dates. Null dates make Date.after or Date.before throw a NullPointerException.
        Date t1 = azticket.getNotBefore(); 
        Date t2 = azticket.getNotOnOrAfter();
        Date tnow = new Date();
        // Both comparisons are strict. A ticket checked at exactly its NotBefore instant is not
        // yet valid, and one checked at exactly NotOnOrAfter is already expired.
        return tnow.after(t1) && tnow.before(t2);
    }
    
    /**
     * Given a document, an element to encrypt (some or all AuthzTicket data) and a symmetric key to do the encryption,
     * encrypt the element in the document, with the wrapped data encryption key in the KeyInfo.
     * 
     * @param document
     * @param elem2encr  an element (in document) to encrypt
     * @param skek key encryption key to put in the new doc
     * @return document encrypted document
     * @throws Exception
     */
    public static Document encryptSymmetric (Document document,  Element elem2encr, Key skek) throws Exception {

        // A fresh AES-128 data key is generated on every call. It is wrapped with the Triple-DES
        // key wrap algorithm under skek, so skek must be a DESede key.
        String algodataURI = XMLCipher.AES_128;
        String algoskekURI = XMLCipher.TRIPLEDES_KeyWrap;
        String jceAlgoData = "AES";
        Key  skekey = KeyStoreIF.GenerateDataEncryptionKey(jceAlgoData);

        XMLCipher keyCipher = XMLCipher.getInstance(algoskekURI);
        keyCipher.init(XMLCipher.WRAP_MODE,skek);
        // The wrapped data key is built in the target document's context, so it can be placed
        // inside that document's EncryptedData.
        EncryptedKey encryptedKey = keyCipher.encryptKey(document,skekey);

        if (elem2encr == null){
            System.out.print("\n###this element will be encrypted:\n");
        } else {
            System.out.print("\n###element to encrypt is not null\n");
        }

        XMLCipher xmlCipher = XMLCipher.getInstance(algodataURI);
        xmlCipher.init(XMLCipher.ENCRYPT_MODE,skekey);
        // The EncryptedData object is fetched and given its KeyInfo before doFinal. This is how
        // the wrapped key ends up inside the output, where a recipient holding skek can unwrap it.
        EncryptedData encryptedData = xmlCipher.getEncryptedData();
        KeyInfo keyInfo = new KeyInfo(document);
        keyInfo.add(encryptedKey);
        encryptedData.setKeyInfo(keyInfo);
        // With true, content mode is used: the children of elem2encr are replaced by
        // EncryptedData, while the element and its attributes stay in clear.
        xmlCipher.doFinal(document, elem2encr, true);

        return document;
    }
     /**
     * Given a document to encrypt (some or all  AuthzTicket data) and an active public key of the recipient (pubkek),
     * encrypt the root element content of the document.
     * @param document
     * @param pubkek
     * @return document encrypted document
     * @throws Exception
     */
    public static Document encryptPublic (Document document, Key pubkek) throws Exception {

        // Same scheme as encryptSymmetric(), except the fresh AES-128 data key is wrapped with RSA
        // PKCS#1 v1.5, so pubkek must be an RSA public key.
        String algodataURI = XMLCipher.AES_128;
        String jceAlgoData = "AES";
        Key sdek = KeyStoreIF.GenerateDataEncryptionKey(jceAlgoData);

        System.out.print("\n###Public key encryption key: \n"+pubkek.toString()+"\n");
        String algopkekURI = XMLCipher.RSA_v1dot5;

        XMLCipher keyCipher = XMLCipher.getInstance(algopkekURI);
        keyCipher.init(XMLCipher.WRAP_MODE, pubkek);
        EncryptedKey encryptedKey = keyCipher.encryptKey(document, sdek);
        Element rootElement = document.getDocumentElement();
        // only the algorithm is shown, the key itself stays out of the output
        System.out.print("\n###Symmetric data encryption key: "+sdek.getAlgorithm()+"\n");

        XMLCipher xmlCipher = XMLCipher.getInstance(algodataURI);
        xmlCipher.init(XMLCipher.ENCRYPT_MODE,sdek);
        EncryptedData encryptedData = xmlCipher.getEncryptedData();
        KeyInfo keyInfo = new KeyInfo(document);
        keyInfo.add(encryptedKey);
        encryptedData.setKeyInfo(keyInfo);
        // Encrypts the content of the root element. The root start tag and its Issuer and TicketID
        // attributes stay readable, and everything inside is replaced by EncryptedData.
        xmlCipher.doFinal(document, rootElement, true);

        // The document is changed in place, and the same object is returned.
        return document;
    }
    // ===== Utilities ===========

    public String getIssuer() {
        // Returns the static issuer, which the create methods overwrite on every call with the
        // configured ticket authority.
        return this.Issuer;
    }
    public static void setIssuer(String issuer) {
        Issuer = issuer;
    }
    public HashSet getActset() {
        return this.actset;
    }
    public void setActset(HashSet actset) {
        // Replaces the shared set with the caller's own object, so later changes through either
        // reference are seen by both.
        this.actset = actset;
    }
    public HashSet getObligationset() {
        return this.obligations;
    }
    public void setObligationset(HashSet obligationset) {
        this.obligations = obligationset;
    }
    public HashMap getresourcemap(){
        // Returns the live shared map. Changes made through it affect what createSimpleTicket()
        // writes next.
        return this.resourcemap;
    }    
    public void setresourcemap(HashMap resourcemap) {
        this.resourcemap = resourcemap;
    }
    public Date getNotBefore() {
        return this.notBefore;
    }
    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }
    public Date getNotOnOrAfter() {
        return this.notOnOrAfter;
    }
    public void setNotOnOrAfter(Date notOnOrAfter) {
        this.notOnOrAfter = notOnOrAfter;
    }
    /**
     * Numbers decisions from 1 in set iteration order, the same numbering the index-based
     * accessors use.
     */
    public void printResult() {
    	int i = 1;
    	for (AuthzTicketDecision dec : decisions) {
    		System.out.println("\nGet Result n\u00b0" + i + " : "+ dec.getResult());
    		i++;
    	}
    }
    /**
     * index is 1-based and follows HashSet order. An index of 0, a negative index or one past the
     * size returns null. For example, with two decisions, index 3 returns null.
     */
    public String getResult(int index) {
    	String result = null;
    	int i = 1;
    	for (AuthzTicketDecision dec : decisions) {
    		if (i == index){
    			result = dec.getResult().toString();
    			break;
    		} else {
    			i++;
    		}
    	}
    	return result;
    }
    /**
     * Changes the matching decision object in place. An index out of range leaves every decision
     * as it was.
     */
    public void setResult(String result, int index) {
    	int i = 1;
    	for (AuthzTicketDecision dec : decisions) {
    		if (i == index){
    			dec.setResult(result);
    			break;
    		} else {
    			i++;
    		}
    	}
    }
    public String getResourceID() {
        // Throws a NullPointerException when no resource id has been stored yet.
        return this.resourcemap.get("resource-id").toString();
    }
    public void setResourceID(String resourceid) {
        this.resourcemap.put("resource-id",resourceid) ;
    } 
    public void printPolicyRef() {
    	int i = 1;
    	for (AuthzTicketDecision dec : decisions) {
    		System.out.println("\nGet Policy Ref n\u00b0" + i + " : "+ dec.getPolicyRef());
    		i++;
    	}
    }
    /**
     * Uses the same 1-based, set-order lookup as getResult(int). An out-of-range index returns
     * null.
     */
    public String getPolicyRef(int index) {
    	String policyref = null;
    	int i = 1;
    	for (AuthzTicketDecision dec : decisions) {
    		if (i == index){
    			policyref = dec.getPolicyRef().toString();
    			break;
    		} else {
    			i++;
    		}
    	}
    	return policyref;
    }
    /**
     * Updates the policy reference of the decision at that position. Nothing changes when the
     * index is out of range.
     */
    public void setPolicyRef(String policyref, int index) {
    	int i = 1;
    	for (AuthzTicketDecision dec : decisions) {
    		if (i == index){
    			dec.setPolicyRef(policyref);
    			break;
    		} else {
    			i++;
    		}
    	}
    }
    public String getResourceType() {
        // Like getResourceID(), this requires the resource-type key to be present.
        return this.resourcemap.get("resource-type").toString();
    }
    public void setResourceType(String resourcetype) {
        this.resourcemap.put("resource-type",resourcetype) ;
    }
    public String getSessionID() {
        return this.sessionid;
    }
    public void setSessionID(String sessionid) {
        // Changes the shared session id, which the first parameterised constructor also
        // overwrites, even with null.
        this.sessionid = sessionid;
    }
    public String getID() {
        return this.id;
    }
    public void setID(String id) {
        this.id = id;
    }
    public String getMethod() {
       
    	return this.method;
    }
    public void setMethod(String method) {
        this.method = method;
    }
    /**
     * No other method shown reads or writes this field. createAAATicket() derives its depth and
     * restriction from its delegates parameter instead.
     */
    public String getMaxDelegationDepth() {
        return this.maxdelegationdepth;
    }
    public void setMaxDelegationDepth(String maxdelegationdepth) {
        this.maxdelegationdepth = maxdelegationdepth;
    }
    public String getRestriction() {
        return this.restriction;
    }
    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }
    public static Boolean getRenewal() {
        return renewal;
    }
    public static void setRenewal(Boolean renewal) {
        AuthzTicketTypeV2.renewal = renewal;
    }
    public String getTicketid() {
        // Holds the TicketID parsed by the Document constructor. The builders generate fresh ids
        // and never store them here.
        return ticketid;
    }
    public static void setTicketid(String ticketid) {
        AuthzTicketTypeV2.ticketid = ticketid;
    }
    public ArrayList getSubjset() {
        return subjset;
    }
    public void setSubjset(ArrayList subjset) {
        // Replaces the shared list with the caller's object.
        AuthzTicketTypeV2.subjset = subjset;
    }
    public static void setSubjmap(HashMap subjmap) {
        // Replaces the map that the first parameterised constructor merges into and that
        // createSimpleTicket() reads its subject values from.
        AuthzTicketTypeV2.subjmap = subjmap;
    }
    public static ArrayList getDelegates() {
        return delegates;
    }
    public static void setDelegates(ArrayList delegates) {
        // Replaces the shared list. createAAATicket() does not read this static list; it uses its
        // own parameter.
        AuthzTicketTypeV2.delegates = delegates;
    }
    public static HashSet getObligations() {
        return obligations;
    }
    public static void setObligations(HashSet obligations) {
        // Replaces the set that the constructors clear and refill and that createSimpleTicket()
        // writes as Obligation elements.
        AuthzTicketTypeV2.obligations = obligations;
    }
    public static HashSet getSessiondata() {
        return sessiondata;
    }
    public static void setSessiondata(HashSet sessiondata) {
        // Replaces the shared session data set. createAAATicket() takes session data from its own
        // parameter instead.
        AuthzTicketTypeV2.sessiondata = sessiondata;
    }
}
