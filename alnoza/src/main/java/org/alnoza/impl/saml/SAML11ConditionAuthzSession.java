package org.alnoza.impl.saml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.opensaml.MalformedException;
import org.opensaml.SAMLCondition;
import org.opensaml.SAMLException;
import org.opensaml.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * SAML Condition of Session based on the SAML API of OpenSAML
 */
public class SAML11ConditionAuthzSession  extends SAMLCondition  implements Cloneable { 
	/** Array of <code>String</code>s, representing session data. */
	    protected ArrayList sessiondata = new ArrayList();  
	    /**
	     * sessionId and policyRef are static, so they are shared by all instances, and the last
	     * constructor call or parse sets them for everyone. Only sessiondata belongs to each
	     * instance.
	     */
	    private static String sessionId;
	    private static String policyRef;
		
		public static String getPolicyRef() {
			return policyRef;
		}
		public static void setPolicyRef(String policyRef) {
			SAML11ConditionAuthzSession.policyRef = policyRef;
		}
		public static String getSessionId() {
			return sessionId;
		}
		public static void setSessionId(String sessionId) {
			SAML11ConditionAuthzSession.sessionId = sessionId;
		}
		
		/**
		     * Constructs an empty Condition.
		     */
		    public SAML11ConditionAuthzSession() {}

		    /**
		     * Constructs a Condition object from a session id, a policy reference and session data.
		     *
		     * @param sessionId
		     *            session identifier
		     * @param policyRef
		     *            policy reference, ignored if null
		     * @param sessiondata
		     *            session data items, ignored if null
		     * @exception SAMLException
		     *                declared for subclass compatibility
		     */
		    public SAML11ConditionAuthzSession(String sessionId, String policyRef,Collection sessiondata) throws SAMLException {
		    	 SAML11ConditionAuthzSession.sessionId =sessionId;	
		    	 // A null policyRef keeps the previous shared value instead of clearing it.
		    	 if (policyRef!=null) SAML11ConditionAuthzSession.policyRef =policyRef;
		        if (sessiondata != null) { this.sessiondata.addAll(sessiondata);}
		       
		    }
		    /**
		     * Constructs a Condition object from an existing DOM Element.
		     *
		     * @param e
		     *            <code>Element</code> to unmarshall from
		     * @exception SAMLException
		     *                unable to unmarshall the given Element into a valid object
		     */
		    public SAML11ConditionAuthzSession(Element e) throws SAMLException {
		        fromDOM(e);
		    }

		    /**
		     * Constructs a Condition object from a Stream.
		     *
		     * @param in
		     *            <code>InputStream</code> to unmarshall from
		     * @exception SAMLException
		     *                unable to unmarshall the given InputStream into a valid
		     *                object
		     */
		    public SAML11ConditionAuthzSession(InputStream in) throws SAMLException {
		        fromDOM(fromStream(in));
		    }

		    /**
		     * Parses the stream without validation: SAMLConditionAuthzSession is not in the SAML
		     * schemas that the parser pool validates against by default.
		     */
		    protected static Element fromStream(InputStream in) throws SAMLException {
		        try {
		            return XML.parserPool.parse(new InputSource(in), null).getDocumentElement();
		        } catch (Exception e) {
		            throw new MalformedException("SAML11ConditionAuthzSession.fromStream() caught exception while parsing a stream", e);
		        }
		    }

		    /**
		     * Builds root SAMLelement prior to conversion to a DOM: the SAMLConditionAuthzSession
		     * element with its session id, policy reference and session data.
		     */
		    protected Element buildRoot(Document doc, boolean xmlns) {
		        Element azcondition =  doc.createElementNS("urn:oasis:names:tc:SAML:1.0:assertion", "SAMLConditionAuthzSession");
		        if (xmlns) { azcondition.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:oasis:names:tc:SAML:1.0:assertion");}
		        
		        // Values come from the shared static fields, so the element carries whatever
		        // session id and policy ref were set last.
		        azcondition.setAttributeNS(null, "SessionID", sessionId);
		        azcondition.setAttributeNS(null, "PolicyRef", policyRef);
		        Iterator i = sessiondata.iterator();
		        while (i.hasNext()) {
		            String s = (String) (i.next());
		            
		            // Empty items are left out of the DOM, so they can make it differ from the
		            // list's indexes.
		            if (!XML.isEmpty(s)) {
		                azcondition.appendChild(doc.createElementNS("urn:oasis:names:tc:SAML:1.0:assertion",
		                		"SessionData"))
		                        .appendChild(doc.createTextNode(s));
		            }
		            }
		            return azcondition;
		    }
		    
		    /**
		     * Initializes this Condition from an existing DOM Element.
		     *
		     * @param e
		     *            <code>Element</code> to unmarshall from
		     * @exception SAMLException
		     *                unable to unmarshall the given Element into a valid object
		     */
		    public void fromDOM(Element e) throws SAMLException {
		        super.fromDOM(e);
		        // Strict checking accepts an element named SAMLConditionAuthzSession. It also
		        // accepts a saml:Condition whose xsi:type is saml:SAMLConditionAuthzSessionType.
		        // Anything else is rejected.
		        if (config.getBooleanProperty("org.opensaml.strict-dom-checking")
		                && !XML.isElementNamed(e, "urn:oasis:names:tc:SAML:1.0:assertion", "SAMLConditionAuthzSession")) {
		        	QName q = XML.getQNameAttribute(e,
                            "http://www.w3.org/2001/XMLSchema-instance", "type");
          	if (!XML.isElementNamed(e,"urn:oasis:names:tc:SAML:1.0:assertion","Condition") || q == null
                   || !"urn:oasis:names:tc:SAML:1.0:assertion".equals(q.getNamespaceURI())
                   || !"SAMLConditionAuthzSessionType".equals(q.getLocalPart()))
               throw new MalformedException(SAMLException.RESPONDER,
                       "SAMLConditionAuthzSession() requires saml:SAMLConditionAuthzSession at root");
      }
		        	
		        sessionId=e.getAttributeNS(null, "SessionID");
		        policyRef=e.getAttributeNS(null, "PolicyRef");
		        // Each child element supplies the text of its first child node, and empty elements
		        // and values are skipped. The parsed items are appended to the existing list, and
		        // the list must end non-empty or checkValidity throws.
		        Element sdata = XML.getFirstChildElement(e);
		        while (sdata != null) {
		            String val=sdata.getFirstChild()==null ? null : sdata.getFirstChild().getNodeValue();
		            if (!XML.isEmpty(val)) {sessiondata.add(val);}
		            sdata = XML.getNextSiblingElement(sdata);
		        }
		        checkValidity();
		        }		   
		    
		    /**
		     * Returns an iterator over the session data.
		     *
		     * @return <code>java.util.Iterator</code>
		     */
		    public Iterator getSessionData() {
		        return sessiondata.iterator();
		    }

		    /**
		     * Replaces session data elements.
		     *
		     * @param sessiondata
		     *            session data elements
		     */
		    public void setSessionData(Collection sessiondata) {
		        // Items are cleared one at a time through removeSessionData, so a cached DOM root
		        // loses its children too. Every new item must be a non-empty String; other types
		        // fail the cast.
		        while (this.sessiondata.size() > 0) {
		            removeSessionData(0);
		        }
		        if (sessiondata != null) {
		            Iterator i = sessiondata.iterator();
		            while (i.hasNext()) {
		                addSessionData((String) i.next());
		            }
		        }
		    }

		    /**
		     * Adds a session data to this Condition.
		     *
		     * @param sessionDataItem
		     *            session data item to add
		     */
		    public void addSessionData(String sessionDataItem) {
		        // When a DOM root exists it is kept in step with the list. The new element goes
		        // straight after the last SessionData element, or first when there is none, so the
		        // DOM order matches the list order.
		        if (XML.isEmpty(sessionDataItem)) {
		            throw new IllegalArgumentException("SessionData cannot be null or empty");
		        }
		        if (root != null) {
		            Element a =
		                root.getOwnerDocument().createElementNS("urn:oasis:names:tc:SAML:1.0:assertion", "SessionData");
		     
		            a.appendChild(root.getOwnerDocument().createTextNode(sessionDataItem));
		            Element last =
		                XML.getLastChildElement(root, "urn:oasis:names:tc:SAML:1.0:assertion", "SessionData");
		            if (last==null) {
		                root.insertBefore(a, root.getFirstChild());
		            } else {
		                root.insertBefore(a, last.getNextSibling());
		            }
		        }
		        sessiondata.add(sessionDataItem);
		    }

		    /**
		     * Removes a session data element.
		     *
		     * @param index
		     *            index of <code>sessiondata</code> to remove
		     */
		    public void removeSessionData(int index) {
		        // The list entry is removed first. The DOM walk then counts child elements, so it
		        // relies on the root's element children lining up one-to-one with the list.
		        sessiondata.remove(index);
		        if (root != null) {
		            Element e = XML.getFirstChildElement(root);
		            while (e != null && index > 0) {
		                e = XML.getNextSiblingElement(e);
		                index--;
		            }
		            if (e==null) { throw new IndexOutOfBoundsException();}
		            root.removeChild(e);
		        }
		    }

		    /**
		     * Converts a Condition into a DOM representation.
		     *
		     * @param doc
		     *            <code>Document</code> to use for element creation
		     * @return <code>Element</code> for use in a DOM tree
		     */
		    public Node toDOM(Document doc, boolean xmlns) throws SAMLException {
		    	 
		        // The superclass reuses the root it already holds for this object, or builds one
		        // with buildRoot and caches it, so that addSessionData and removeSessionData edit
		        // it in place from now on. Only the xmlns declaration is added here.
		        if ((root = super.toDOM(doc, xmlns)) != null) {
		            if (xmlns) {
		                ((Element) root).setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns",
		                        "urn:oasis:names:tc:SAML:1.0:assertion");
		            }
		        }
		        return root;
		    }

		    /*
		     * (non-Javadoc)
		     *
		     * @see org.opensaml.SAMLElement#checkValidity()
		     */
		    public void checkValidity() throws SAMLException {
		        // At least one session data item is required, both after parsing and whenever
		        // checkValidity is called directly.
		        if (sessiondata==null || sessiondata.size() == 0) {
		            throw new MalformedException(SAMLException.RESPONDER,
		                    "SAMLConditionAuthzSession is invalid, requires at least one session parameter");
		        }
		    }

		    /**
		     * Returns a clone of this <code>Condition</code> instance with its own copy of the session data list.
		     *
		     * @return Object cloned object
		     */
		    public Object clone() throws CloneNotSupportedException {
		        SAML11ConditionAuthzSession dup = (SAML11ConditionAuthzSession) super.clone();
		        // The clone gets its own list, so changes to one object's list do not affect the
		        // other. The static session id and policy ref stay shared between both.
		        dup.sessiondata = (ArrayList) sessiondata.clone();
		        return dup;
		    }
        
		
		/**
		 * Returns the live list. Changes made through it, or a list swapped in by setSessiondata,
		 * do not update a cached DOM root.
		 */
		public ArrayList getSessiondata() {
			return sessiondata;
		}
		public void setSessiondata(ArrayList sessiondata) {
			this.sessiondata = sessiondata;
		}
}
