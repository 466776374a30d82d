/*
 * Builds a SAML 1.1 assertion carrying one attribute statement for one subject. createAssertion
 * reads the subject id, the subject confirmation data and the attribute values from a map. It
 * takes the issuer from the security configuration for a fixed trust domain, and wraps these with
 * the given validity window, conditions and advice. Several static fields are overwritten on each
 * call and are shared by all callers. The constructors fill other static fields that
 * createAssertion does not read, because its parameters carry the same names and shadow them.
 */
package org.alnoza.impl.saml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.config.ConfigSecurity;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.SAMLSubject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SAML11AttributeAssertion {
	
	protected SAMLNameIdentifier nameId=null;
	protected static ArrayList<String> confirmationMethods=new ArrayList<String>(); 
	
	public static final String DELIM_URI=":";
	
	static String configId;
	/**
	 * Trust domain passed to ConfigSecurity.getTicketAuthority to look up the issuer name.
	 */
	private static String trustdomain= "x-urn:aaa:trust:pep";
	private static String issuer;	
	private static Date notBefore;
	private static Date notOnOrAfter;
	private static HashMap subjmap= new HashMap();
	private static HashSet conditions = new HashSet();
	private static HashSet advice = new HashSet();
	private static String subjectId;
	private static String subjconfdata;
	private static String subjctx;
	private static String roles;
	
	
	public static final String SAML_NS =
      "urn:oasis:names:tc:SAML:1.0:assertion";
	public static final String SAMLP_NS =
      "urn:oasis:names:tc:SAML:1.0:protocol";
	public static final String SAML_ACTION_NS =
	      "urn:oasis:names:tc:SAML:1.0:action";
	
	public static final String FORMAT_UNSPECIFIED =
	      "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
	 public static final String FORMAT_EMAIL =
	      "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
	 public static final String FORMAT_X509 =
	      "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";
	 public static final String FORMAT_WINDOWS =
	      "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName";
	 
	    public SAML11AttributeAssertion() {}		  
	    
	    public SAML11AttributeAssertion(SAML11AttributeAssertion attrsaml) {}	
	    		

	    /**
	     * Writes to static fields. The collections are added to and never cleared, so entries from
	     * every construction accumulate, while the dates are replaced.
	     */
	    public SAML11AttributeAssertion(HashMap subjmap, Date notBefore, Date notOnOrAfter, Collection conditions, Collection advices) {	    	
	    	SAML11AttributeAssertion.notBefore=notBefore;
	    	SAML11AttributeAssertion.notOnOrAfter=notOnOrAfter;
	    	SAML11AttributeAssertion.notBefore=notBefore;
	    	if (conditions != null)  {SAML11AttributeAssertion.conditions.addAll(conditions);}
	    	if (advices != null) {advice.addAll(advices);}
	    	if (subjmap != null) {SAML11AttributeAssertion.subjmap.putAll(subjmap);}
	    	    }
	    
	    /**
	     * subjmap must not be null, as putAll would throw, and each value must be non-null,
	     * because toString is called on it.
	     */
	    public  static SAMLAssertion createAssertion( HashMap subjmap, Date notBefore, Date notOnOrAfter, Collection conditions, Collection advice) throws Exception {
		    
			 HashSet<SAMLAttributeStatement> statements=new HashSet<SAMLAttributeStatement>();	
			// only attribute statements are added for now
			HashSet<SAMLAuthenticationStatement> authnstatements = new HashSet<SAMLAuthenticationStatement>();
							
			HashSet<SAMLAttribute> attributes = new HashSet<SAMLAttribute>();
			HashSet<String> attrvals = new HashSet<String>();	
		   
		   // configId is fetched fresh on each call and selects which configuration supplies the
		   // issuer.
		   configId=ConfigSecurity.getSecurityConfigId();
		   issuer= ConfigSecurity.getTicketAuthority(configId, trustdomain); 
		// read sets from subjmap 
			HashMap attrsubjmap=new HashMap();
			// Iterates a copy, so the caller's map is only read.
			attrsubjmap.putAll(subjmap);
			Iterator i = attrsubjmap.keySet().iterator();
			// Two keys are reserved: "subject-id" and "subject-confdata". Every other entry
			// contributes only its value, and its key is dropped. For example, {subject-id=a,
			// subject-confdata=b, role=r, group=r} yields the attribute values {r}, because the
			// HashSet merges duplicates. Both reserved values are read from this map alone.
			subjectId=null;
			subjconfdata=null;
			while (i.hasNext()) {
				String key = i.next().toString();
				String entry = attrsubjmap.get(key).toString();
				if (key.equals("subject-id")) subjectId=entry;
				else if (key.equals("subject-confdata")) subjconfdata=entry;
				else attrvals.add(entry);	
			}
	 		
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(true);
		    DocumentBuilder db=dbf.newDocumentBuilder();
		    Document doc =db.newDocument(); 
		    
		    // The subject id becomes an email-format name identifier with a fixed name qualifier.
		    SAMLNameIdentifier nameId=new SAMLNameIdentifier(subjectId, "x-urn:aaa:xacml:subject", FORMAT_EMAIL);
		    
		    // confirmationMethods is static, so it is emptied before this call's entry is added
		    confirmationMethods.clear();
		    confirmationMethods.add("authntoken-signed");    
		    // The confirmation data is an element in the SAML assertion namespace whose text is
		    // the subject-confdata value.
		    Element confirmationData = doc.createElementNS(SAML_NS,"SubjectConfirmationData");
		    confirmationData.appendChild(doc.createTextNode(subjconfdata));	    		   
		    
		    SAMLSubject subject= new SAMLSubject(nameId,confirmationMethods, confirmationData, null);		    
		    
		    QName qname= new QName("x-urn:aaa:xacml", "subject-attr");
		    // A single attribute named AttributeSubject in namespace x-urn:aaa:xacml, holding
		    // every non-reserved value gathered from the map.
		    SAMLAttribute attr=new SAMLAttribute("AttributeSubject","x-urn:aaa:xacml", qname,0, attrvals);
		    attributes.add(attr);    					    
		   
		    SAMLAttributeStatement attrStatement= new SAMLAttributeStatement(subject, attributes);
		 		    
		    statements.add(attrStatement); 
		  
		    // notBefore and notOnOrAfter here are the parameters, not the static fields, and
		    // conditions and advice are passed on as given.
		    return new SAMLAssertion(issuer, notBefore, notOnOrAfter, conditions, advice, statements);
		  
		    }

	    
		 
}
