/*
 * Builds and parses XML authorization tokens in the AAA namespace. Parsing, and the value-taking
 * constructors, write into static fields, so every instance and every static getter sees only the
 * most recently parsed or constructed token. getXMLToken turns those fields back into a document,
 * isTimeValid checks the current time against their validity window, and tokenToString serializes
 * any token document in canonical form. A DomainsContext element maps domain ids to key info and,
 * optionally, an earlier token in the route, which is parsed or rendered again through the same
 * static state. A parse or constructor call must come before the getters, isTimeValid or
 * getXMLToken give meaningful values.
 */
package org.alnoza.gaaapi.tvs;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.config.ConfigTTVS;
import org.alnoza.gaaapi.IDgenerator;
import org.alnoza.gaaapi.MalformedResourceIdException;
import org.alnoza.gaaapi.NotCorrectOrUnknownNSException;
import org.alnoza.gaaapi.ResourceHelper;
import org.alnoza.utils.HelpersDateTime;
import org.alnoza.utils.HelpersXMLDom;
import org.alnoza.utils.HelpersXMLsecurity;
import org.apache.xml.security.Init;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML representations of authorization tokens (AAA AuthzToken).
 * Token state is kept in static fields shared by all instances.
 */
public class XMLTokenType 
{
  
  // -----------------------------------
  // Supported tokens
  //-----------------------------------
  public static final String TOKEN_PILOT_TYPE_0="pilot-type0"; 
  public static final String TOKEN_PILOT_TYPE_1="pilot-type1";  
  
  // Token type 3 carries a DomainsContext element when generated
  public static final String TOKEN_PILOT_TYPE_2="pilot-type2"; 
  public static final String TOKEN_PILOT_TYPE_3="pilot-type3"; 
  public static final String TOKEN_PILOT_TYPE_4="pilot-type4"; 

  public static final String TOKEN_ACCESS_TYPE="access-type"; 
  public static final String TOKEN_ACCESS_TYPE_1="access-type1"; 
  public static final String TOKEN_ACCESS_TYPE_2="access-type2";
  
  // -----------------------------------
  // Main XML token attributes
  //-----------------------------------
  private static String issuer=null;
  private static XMLTokenType tvsToken=null;
  private static String tokenid=null;
  private static String sessionid=null;

  /**
   * Set true only when a Conditions element carries at least one of NotBefore or NotOnOrAfter; a
   * parse without Conditions resets it to false.
   */
  private static boolean validTimePresent=false;
  private static Date notBefore=null;
  private static Date notOnOrAfter=null;
  
  /**
   * tokendomain is derived from issuer during parsing; domainsCtx holds the parsed DomainsContext
   * as domain id mapped to a Vector.
   */
  private static String tokenValue=null;
  private static String tokentype=null;
  private static String tokendomain=null;
  private static HashMap domainsCtx=null;
  
  static {
    // tokenToString canonicalizes with the Apache XML Security library, which must be initialized
    Init.init();
  }
  
  /**
   * Leaves the static state as it is, so this instance reports whatever token was last parsed or
   * constructed.
   */
  public XMLTokenType(){
  }
  
  /**
   * Takes nothing from aztoken; since all token state is static, the new instance already shares
   * it.
   */
  public XMLTokenType(XMLTokenType aztoken){
  }
  
  // Constructor setting basic token values, without DomainsContext
  public XMLTokenType(String sessionId, String tokenValue, String issuer, Date notBefore, Date notOnOrAfter) throws Exception{
    // Assigning through this still writes the static fields, replacing values for every existing
    // instance; tokenid, tokentype, tokendomain and domainsCtx keep their earlier values.
    this.sessionid=sessionId;
    this.issuer=issuer;
    this.tokenValue=tokenValue;
    this.notBefore=notBefore;
    this.notOnOrAfter=notOnOrAfter;
  }
  
  // Constructor setting token values including token id, type and DomainsContext
  public XMLTokenType(String sessionId, String tokenValue, String issuer, Date notBefore, Date notOnOrAfter, String tokenid, String tokentype, HashMap domainsCtx) throws Exception{
    // Same static writes as the five-argument constructor, plus id, type and domains map;
    // tokendomain is not recomputed here.
    this.sessionid=sessionId;
    this.issuer=issuer;
    this.tokenValue=tokenValue;
    this.notBefore=notBefore;
    this.notOnOrAfter=notOnOrAfter;
    this.tokenid=tokenid;
    this.tokentype=tokentype;
    this.domainsCtx=domainsCtx;
  }
  
  // constructor which parses AuthZtoken given as string
  public XMLTokenType(String aztokenstr) throws Exception
  {
    // The string is read into a DOM first and then parsed exactly like the Document constructor.
    Document doc = HelpersXMLsecurity.readStringToDOM(aztokenstr);
    parseAuthzToken(doc);
  }
  
  // constructor which parses token received as XML document
  public XMLTokenType(Document tokdoc) throws Exception{ 
    parseAuthzToken(tokdoc);
  }
  
  // constructor which parses token received as XML Node
  public XMLTokenType(Node toknode) throws Exception{ 
    parseAuthzToken((Document)toknode);
  }
  
  
// -----------------------------------------------------------------
//   Parse token to get necessary elements
// -----------------------------------------------------------------
  public static void parseAuthzToken(Document doc) throws Exception{
    Element root=null;
    // Only the first AuthzToken in document order is used, so a document with nested tokens is
    // read from its outermost one.
    if (doc.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "AuthzToken").item(0)!=null) {
      root=(Element)doc.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "AuthzToken").item(0);
    } else {
      throw new MalformedXMLTokenException("This token is invalid: doesn't contain root element <AAA:AuthzToken>") ;
    }
    //get AuthoriZation root Element attributes (in the null namespace)
    if (root.hasAttributeNS(null, "TokenId")){
      // TokenId and SessionId are mandatory and throw MalformedXMLTokenException when absent,
      // while type and Issuer are optional.
      tokenid=root.getAttributeNS(null, "TokenId");
    } else{
      throw new MalformedXMLTokenException("TokenId is null");
    } 
    // When type is absent, tokentype keeps whatever value an earlier parse or constructor left
    // there.
    if (root.hasAttributeNS(null, "type")){
      tokentype=root.getAttributeNS(null, "type");
    }
    
    if (root.hasAttributeNS(null, "SessionId")){
      sessionid=root.getAttributeNS(null, "SessionId");
    } else{
      throw new MalformedXMLTokenException("SessionId/GRI is null");
    } 
    // When Issuer is absent the issuer field is not cleared, so the domain below is computed from
    // the previous issuer value.
    if (root.hasAttributeNS(null, "Issuer")){
      issuer=root.getAttributeNS(null, "Issuer");
    } 
    //Get tokendomain from issuer (domain)
    tokendomain=getTokenDomain(issuer);
    
    // TokenValue is optional; without it tokenValue keeps its previous value.
    if (root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "TokenValue").item(0)!=null){
      tokenValue=root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA","TokenValue").item(0).getTextContent();
    }
    
    // Check live time interval values
    if (root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Conditions").item(0)!=null) {
       Element validity=(Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Conditions").item(0);
       // A Conditions element with neither attribute is rejected below, while one with just one
       // attribute sets only that date.
       if (validity.hasAttribute("NotBefore") || validity.hasAttribute("NotOnOrAfter")) {
         validTimePresent=true;
           
         try {
           // A date that was not present keeps its earlier static value rather than being reset to
           // null.
           if (validity.hasAttribute("NotBefore")){
              String date1=validity.getAttribute("NotBefore");
              notBefore=HelpersDateTime.dateformat(date1);
            }
            if (validity.hasAttribute("NotOnOrAfter")) {
              String date2=validity.getAttribute("NotOnOrAfter");
              notOnOrAfter=HelpersDateTime.dateformat(date2);
           }
         } catch (ParseException ex){
           // A ParseException from either date is wrapped, so callers see one exception type for
           // bad dates.
           throw new NotValidTimeConditionsException("This AuthzToken has malformed Condition element: \"NotBefore\" and \"NotOnOrAfter\"  values are not valid.", ex);
         }
         
       } else {
       // Condition element exists but doesn't contain NotBefore and NotOnOrAfter attributes
         throw new MalformedXMLTokenException("This AuthzToken has malformed Condition element: Doesn't contain \"NotBefore\" and \"NotOnOrAfter\" attributes");
      }
  
    } else {
        // With no Conditions element both dates are cleared, which makes isTimeValid return true
        // for this token.
        System.out.println("\nThis AuthzToken doesn't have Condition element; time parameter will be set \"null\"");
        validTimePresent=false;
        notBefore=null;
        notOnOrAfter=null;
    }
    
    // Get multiple domains context from DomainsContext element (returned as HashMap of Vectors)
    if (root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "DomainsContext").item(0)!=null) {
      System.out.println("\nDomainsContext element is present");
      Element domainsElm=(Element)root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "DomainsContext").item(0);
      // Without a DomainsContext element, domainsCtx is left holding the map from any earlier
      // parse.
      domainsCtx=getDomainsContext(domainsElm);  
    }

  }
// -----------------------------------------------------------------
//   Parse DomainsContext element: domain id -> Vector(domain id, key info, [embedded token])
// -----------------------------------------------------------------
private static HashMap getDomainsContext(Element domainsElm) throws Exception{
  // Each entry maps a domain id to a Vector of domain id at index 0, KeyInfo text at index 1 and,
  // if present, a parsed embedded token at index 2.
  HashMap domctx = new HashMap();
  Vector<Object> domvector=null; 
  System.out.println("\nDomainsContext element to be parsed");
  NodeList domains= domainsElm.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "Domain");
  for (int i=0; i<domains.getLength(); i++){
    // A fresh Vector per Domain keeps entries from sharing one list.
    domvector=new Vector<Object>();
    System.out.println("\nDomainsContext: got element i = "+i);
    // The domain id is the text of the Domain element's first attribute.
    String domainid=domains.item(i).getAttributes().item(0).getTextContent();
    Element elm=(Element)domains.item(i);
    // Each Domain is expected to have a KeyInfo child; without one the chained call fails on the
    // null item.
    String keyinfo=elm.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "KeyInfo").item(0).getTextContent();
    domvector.add(domainid);
    domvector.add(keyinfo);
    
    
    Node docnode=elm.getElementsByTagName("AuthzToken").item(0);
    if (docnode!=null) {
        // Building the embedded token runs parseAuthzToken again, which overwrites the same static
        // fields the outer parse has already set.
        XMLTokenType domaintoken=new XMLTokenType(docnode);
        domvector.add(domaintoken);
    }

    // A repeated domain id replaces the earlier entry, so the map holds one Vector per distinct
    // id.
    domctx.put(domainid, domvector);
  }
  System.out.println("\nDomainsContext: Done?");
  return domctx;
}
  
  // --------------------------------------------
  // Get token domain from token element: "Issuer" attribute
  //------------------------------------------------
  private static String getTokenDomain(String issuerStr) throws NotCorrectOrUnknownNSException, MalformedResourceIdException{
    // The parsed map must supply resource-realm and resource-domain entries.
    HashMap resmap = ResourceHelper.parseResourceURI(issuerStr);
    return "http://"+resmap.get("resource-realm")+"/"+resmap.get("resource-domain");
  }
  
  // -----------------------------------------
  // Generate basic AuthzToken document with a new TokenId
  // -----------------------------------------
public static Document generateTokenXML(String sessionId, String tokenValue, String issuer, Date notBefore, Date notOnOrAfter) 
        throws Exception {
      
    System.out.println("generateTokenXML input: GRI/SessionId = "+sessionId+"; Issuer = "+issuer+"\nValid from "+notBefore+" to "+notOnOrAfter+
        "\nTokenValue = "+tokenValue);
    
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so createElementNS keeps the AAA namespace on every
        // element it creates.
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
      
        Element root =
            doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzToken");
        // The explicit xmlns:AAA declaration makes the prefix appear on the root when the document
        // is serialized.
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
        // This form always creates a new TokenId; getXMLToken overwrites it afterwards when a
        // stored id exists.
        root.setAttribute("TokenId", IDgenerator.generateID());
        root.setAttribute("SessionId", sessionId);
        // Issuer, TokenValue and Conditions are each added only when their input is non-null, so a
        // token may carry only TokenId and SessionId.
        if (issuer!=null) root.setAttribute("Issuer", issuer);

        doc.appendChild(root);
        // For pretty look:
        root.appendChild(doc.createTextNode("\n")); 
        // Add element containing TokenValue
        if (tokenValue!=null){
          
          Element tokValue =
            doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenValue");
          tokValue.appendChild(doc.createTextNode(tokenValue));
          root.appendChild(tokValue);
          // For pretty look:
          root.appendChild(doc.createTextNode("\n"));      
        }

        // Add elements containing NotBefore, NotOnOrAfter time values
      if (notBefore!=null || notOnOrAfter!=null) {
        // Conditions is emitted if either date is given, and each attribute is set only for its
        // own non-null date, matching what parseAuthzToken accepts.
        Element conditions =
            doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Conditions");
              
          if (notBefore!=null){
            conditions.setAttribute("NotBefore", HelpersDateTime.datetostring(notBefore));
          }
          if (notOnOrAfter!=null){
            conditions.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(notOnOrAfter));          
          }
        root.appendChild(conditions);
        // For pretty look:
        root.appendChild(doc.createTextNode("\n"));    
      }
   
    return doc;
} //end of generateTokenXML

// ---------------------------------------------------
// token with type attribute; pilot-type3 also contains DomainsContext element
// ---------------------------------------------------
public static Document generateTokenXML(String sessionId, String tokenValue, String issuer, Date notBefore, Date notOnOrAfter, String tokenId, String ttype, HashMap domainsCtx) 
        throws Exception {
      
    System.out.println("generateTokenXML(Pilot) input: \nGRI/SessionId = "+sessionId+"; Issuer = "+issuer+"tokenId = "+tokenId+"\nValid from "+notBefore+" to "+notOnOrAfter+
        "\nTokenValue = "+tokenValue);
    
    // A caller-supplied tokenId is reused as is; only a null one gets a newly generated id.
    if (tokenId==null) {
        tokenId=IDgenerator.generateID();
    }
    
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
      
        Element root =
            doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:AuthzToken");
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:AAA", "http://www.aaauthreach.org/ns/AAA");
        root.setAttribute("TokenId", tokenId);
        root.setAttribute("SessionId", sessionId);
        // type is written only when given; a null type also means no DomainsContext is added
        // further down.
        if (ttype!=null)  root.setAttribute("type", ttype);
        if (issuer!=null) root.setAttribute("Issuer", issuer);

        doc.appendChild(root);
        // To be pretty again:
        root.appendChild(doc.createTextNode("\n"));      
        
        // Add element containing TokenValue
        Element tokValue =
            doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:TokenValue");
        // Unlike the basic form, TokenValue is created unconditionally here.
        tokValue.appendChild(doc.createTextNode(tokenValue));
        root.appendChild(tokValue);
        // For pretty look:
        root.appendChild(doc.createTextNode("\n"));      
     
        // Add elements containing NotBefore, NotOnOrAfter time values
      if (notBefore!=null || notOnOrAfter!=null) {
        Element conditions =
            doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Conditions");
              
          if (notBefore!=null){
            conditions.setAttribute("NotBefore", HelpersDateTime.datetostring(notBefore));
          }
          if (notOnOrAfter!=null){
            conditions.setAttribute("NotOnOrAfter", HelpersDateTime.datetostring(notOnOrAfter));          
          }
        root.appendChild(conditions);
        // For pretty look:
        root.appendChild(doc.createTextNode("\n"));      
      }
      // Add DomainsContext element
      if (TOKEN_PILOT_TYPE_3.equals(ttype) && domainsCtx!=null){
        // Only pilot-type3 tokens with a non-null map get a DomainsContext; calling equals on the
        // constant makes a null ttype simply compare false.
        Element domains=createElementDomainsContext(doc, domainsCtx);
        root.appendChild(domains);
        // For pretty look:
        root.appendChild(doc.createTextNode("\n"));    
      }
      
    return doc;
} //end of generateTokenXML


  // ---------------------------------------------------
  // Build DomainsContext element from domains context map
  // ---------------------------------------------------
public static Element createElementDomainsContext(Document doc, HashMap domainsCtx) throws Exception{
    // With a null map the result is an empty DomainsContext holding only a newline text node.
    Element domains = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:DomainsContext");
    Element keyinfo=null;
    
    if (domainsCtx!=null) {
        System.out.println("\nXMLTokenType: Building Domains element: "+domainsCtx.toString());
        //creating domain elements

        for (Iterator i = domainsCtx.keySet().iterator(); i.hasNext();) {
            // Keys come in HashMap iteration order, so Domain elements are not emitted in
            // insertion order.
            String ikey=i.next().toString();
            System.out.println("\nXMLTokenType: i = "+i+"\nikey = "+ikey+"\nToken received: \n");
            // Each value must be a Vector laid out as getDomainsContext builds it: id at 0, key
            // info at 1, optional token at 2.
            Vector vdomain=(Vector)domainsCtx.get(ikey);
            // Reset for each domain so a KeyInfo built for one Domain is never appended to the
            // next.
            keyinfo=null;


          Element domain = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:Domain");
          // The domainId attribute comes from Vector index 0, not from the map key, though
          // getDomainsContext stores the same value in both.
          domain.setAttribute("domainId", vdomain.get(0).toString());

          // creating keyinfo element
          if (vdomain.get(1)!=null) {
              // A null entry at index 1 simply produces a Domain without a KeyInfo child.
              keyinfo = doc.createElementNS("http://www.aaauthreach.org/ns/AAA","AAA:KeyInfo");  
              keyinfo.appendChild(doc.createTextNode(vdomain.get(1).toString()));
          }

          // Add child node - previous authzToken in the route
          if (vdomain.size()>2 && vdomain.get(2)!=null) {
              // Index 2 is optional: Vectors of size two, or with null there, carry no embedded
              // token.
              XMLTokenType tokobj=(XMLTokenType)vdomain.get(2);
              // getXMLToken is static, so this renders the token held in the shared static fields
              // at this moment, not values kept by tokobj.
              Document domtok = tokobj.getXMLToken();
              HelpersXMLDom.importDocumentToNode(domain, domtok);
              System.out.println("\nXMLTokenType: Token re-created:");
              HelpersXMLsecurity.printDOMdoc(domtok);

          }

          // For pretty look:
          domain.appendChild(doc.createTextNode("\n"));
          
          // KeyInfo is appended after the embedded token, so within a Domain the earlier token
          // comes first.
          if (keyinfo!=null) domain.appendChild(keyinfo);
          domain.appendChild(doc.createTextNode("\n"));
          
          
          // For pretty look in XML - new line between Domain elements
          domains.appendChild(doc.createTextNode("\n"));
          domains.appendChild(domain);

        }

    }//end if
    // For pretty look in XML:
    domains.appendChild(doc.createTextNode("\n"));  
    // The returned element belongs to doc but is not attached; the caller appends it where it is
    // needed.
    return domains;   
}
  
  
  // ------------------------------------------
  public static String tokenToString(Document authzToken) throws Exception{
    
        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
        // Canonicalization with comments gives the same bytes for equal documents, which requires
        // the library Init done in the static block.
        XMLUtils.outputDOMc14nWithComments(authzToken, bos);
        // Decoding as UTF-8 matches the canonical output encoding.
        String tokenString = bos.toString("UTF-8");    
        bos.close();
    return tokenString;
  }
  
  // ------------------------------------------
  // Check time validity conditions of the token
  // if NotOnOrAfter is missing, it will use default time supplied in config 
  // as the validity time period of the token
  // ------------------------------------------
    static public boolean isTimeValid(XMLTokenType aztoken) throws Exception{
      // Starting at true means a token with neither date counts as valid.
      boolean validTime=true;
      Date t1=getNotBefore();
      Date t2=getNotOnOrAfter();
      Date tnow=new Date();
      
      // Both dates come from the static fields, so the check applies to the last parsed or
      // constructed token.
      if (t1!=null && t2!=null){ //if given values are valid
          // Both bounds are strict: at exactly NotBefore the token is not yet valid, and at
          // exactly NotOnOrAfter it has expired.
          validTime=tnow.after(t1) && tnow.before(t2);
      } else {
          if (t1==null) {
              if (t2!=null) {
                // With only NotOnOrAfter there is no lower bound, so any time before it passes.
                validTime=tnow.before(t2);
              } 
          } else if (t2==null){
              if (t1!=null) {
                  // With only NotBefore the upper bound is NotBefore plus the configured period;
                  // with a period of 600 seconds, a NotBefore at 10:00:00 means valid until just
                  // before 10:10:00.
                  Date td=getValidityTimeDefault(t1); //t1+config value
                  validTime=tnow.after(t1) && tnow.before(td);
              }
          }        
      }
      
      return validTime;
    }
  
  // --------------------------------------------
  // Get/generate AuthzToken XML document with the token's id and type; the DomainsContext is
  // left out, since an embedded token shares these static values and would embed itself again
  //------------------------------------------------
    public static Document getXMLToken() throws Exception{
       // Uses the basic generator, which supplies Conditions only for the non-null dates and never
       // a DomainsContext.
       Document token=XMLTokenType.generateTokenXML(getSessionid(), getTokenValue(), getIssuer(), getNotBefore(), getNotOnOrAfter());
       // Replaces the freshly generated TokenId with the stored one so the rebuilt token keeps its
       // identity.
       if (getTokenid()!=null) token.getDocumentElement().setAttribute("TokenId", getTokenid());
       if (getTokenType()!=null) token.getDocumentElement().setAttribute("type", getTokenType());
       return token;
    }
  
  // --------------------------------------------
  // Set end time for token validity 
  // (default validity period in seconds taken from config)
  //------------------------------------------------
  static public Date getValidityTimeDefault(Date t1) throws Exception{
    // A null start time defaults to now, so the result is then now plus the configured period.
    if (t1==null) t1=new Date();
      int valtime=ConfigTTVS.getValidityTimeConfig();
    // The config value is in seconds, so it is multiplied by 1000 to add milliseconds; 3600
    // becomes 3,600,000 ms.
    return new Date(t1.getTime()+(valtime*1000));
  }
  
  // --------------------------------------------
  // Issuer info of token
  //------------------------------------------------

  public static String getIssuer() {
    return issuer;
  }
  
  // --------------------------------------------
  // Presence flag of AAA time conditions:
  // NotBefore/NotOnOrAfter
  //------------------------------------------------
  public static boolean validTimePresent(){
    // Reflects the last parse only; the constructors do not change this flag.
    return validTimePresent;
  }
  // ---------------------------------------
  // Check if token contains TokenValue
  // ---------------------------------------
  public static boolean hasTokenValueElement(Element root){
    // Checks the element's descendants in the AAA namespace, independent of the static state.
    return root.getElementsByTagNameNS("http://www.aaauthreach.org/ns/AAA", "TokenValue").item(0)!=null;
  }

  public static Date getNotBefore() {
    return notBefore;
  }

  public static Date getNotOnOrAfter() {
    return notOnOrAfter;
  }

  public static String getSessionid() {
    return sessionid;
  }
  public static String getTokenid() {
    return tokenid;
  }

  public static String getTokenValue(){
    return tokenValue;
  }
  public static String getTokenType(){
      return tokentype;
  }
  /**
   * Set only by parseAuthzToken, so after a constructor call this still holds the domain from the
   * last parse.
   */
  public String getTokenDomain(){
      return tokendomain;
  }
  /**
   * Returns the map itself, not a copy; changes to it affect the shared static state.
   */
  public HashMap getDomainsContext(){
      return domainsCtx;
  }

}
