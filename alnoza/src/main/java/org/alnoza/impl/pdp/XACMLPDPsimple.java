/*
 * Evaluates an XACML request against policies chosen by a policy reference, using the Sun XACML
 * PDP. The RequestCtx overload logs the request, writes it to a temporary file, rebuilds the PDP
 * and its policy module, hands the reference to the module, evaluates, and encodes the response as
 * a String. The String overloads parse the request first; parse errors propagate, while evaluation
 * errors are printed and give null. The PDP and the policy module live in static fields that every
 * call replaces, so all calls share them.
 */
package org.alnoza.impl.pdp;

import com.sun.xacml.ConfigurationStore;
import com.sun.xacml.PDP;
import com.sun.xacml.PDPConfig;
import com.sun.xacml.ParsingException;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.finder.PolicyFinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

import org.alnoza.policy.SimplePolicyFinderModule;
import org.alnoza.utils.HelpersReadWrite;
import org.apache.xml.security.keys.KeyInfo;
import org.opensaml.SAMLNameIdentifier;
import org.w3c.dom.Element;

public class XACMLPDPsimple {
	protected SAMLNameIdentifier nameId=null;
	protected static ArrayList confirmationMethods=new ArrayList(); 
	protected static Element confirmationData=null;	
	protected static KeyInfo keyInfo=null;
	
	private static PDP pdp;
	private static SimplePolicyFinderModule policyModule;
 	private static  Set subjects = null ;
	private static Set resource ;
	private static Set action ;
	private static Set environment;
	
	   public static final String DELIM_URI=":";
	   public static final String DELIM=" ";
	   /**
	    * Matches one CSV field per find: a double-quoted field with backslash escapes (group 1),
	    * an unquoted run without commas (group 3), or a lone comma for an empty field. For
	    * "a,b",c,,d the matches give a,b, then c, then an empty field, then d.
	    */
	   public static final String CSV_PATTERN= "\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\"," + "?|([^,]+)," + "?|,";

	    /**
	     * Points the library at the config file through a JVM-wide system property. It then adds a
	     * fresh policy module to the default finder's module set and builds the PDP from that
	     * configuration.
	     */
	    private static void configurePDP() throws Exception {
	        // build the name of the PDP config file
	        String configFile = "data/config/xacml1.2-config00.xml";
	        // set up the security property
	        Properties p = System.getProperties();
	        p.setProperty("com.sun.xacml.PDPConfigFile", configFile);
	        System.setProperties(p);
	        // config policyfinder to use the simple policy module
	        ConfigurationStore cs = new ConfigurationStore();		    
	        policyModule = new SimplePolicyFinderModule();
	        cs.useDefaultFactories();
	        // configuration for finder modules
	        PDPConfig config = cs.getDefaultPDPConfig();
	        PolicyFinder finder = config.getPolicyFinder();
	        Set policyModules = finder.getModules();
	        policyModules.add(policyModule);
	        finder.setModules(policyModules);
	        // create a PDP to use for evaluation 
	        pdp = new PDP(config);
		   }

	    public static String requestPDP(RequestCtx request, String policyref ) throws Exception {
	        ResponseCtx response = null;
	        // encode the request into a String
	        ByteArrayOutputStream ousin=new ByteArrayOutputStream();
        	request.encode(ousin);
	        
	        System.out.println("\nXACMLPDP Request received by XACMLPDPsimple.requestPDP (RequestCtx, PolicyRef)): \n"+ousin );		        
	        	String fileTmp="_aaadata/tmp/tmpRequestPdp.xml";
	        	HelpersReadWrite.writeOutputStream(fileTmp, ousin);
	        
	        // Must run before setPolicies, because it replaces policyModule with a new instance.
	        configurePDP();
	        try { // prepare the PDP and ask for a decision		     

	        	policyModule.setPolicies(policyref);
	        	
	            response = pdp.evaluate(request);
	        }    
	        catch (Exception e) {
	            System.out.println("UNEXPECTED PDP EXCEPTION: "  +e.getMessage());
	            throw e;
	        }
	        // encode returned response
	        ByteArrayOutputStream ous = new ByteArrayOutputStream();
	        response.encode(ous);
	        // ByteArrayOutputStream.toString decodes with the platform default charset, as
	        // getBytes does in the String overloads.
	        String  respstr= ous.toString();
	        ous.close();
	           return respstr;
	    }
	    
	    
		     
	    public static String requestPDP(String reqstr,  String policyref ) throws ParsingException {
		        // Have to break up the request into an input stream
	         RequestCtx request=RequestCtx.getInstance(new ByteArrayInputStream(reqstr.getBytes()));
  		         String response =null;
		        try {
		        	response= requestPDP(request,policyref );
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return response;
		    }
	    
	    /**
	     * Same as the two-argument form, with a null policy reference.
	     */
	    public static String requestPDP(String reqstr) throws com.sun.xacml.ParsingException {
		       String response =null;
		       String policyref=null;
		       RequestCtx request=RequestCtx.getInstance(new ByteArrayInputStream(reqstr.getBytes()));
		       try {
		        	response= requestPDP(request,policyref );
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return response;
		    }		   
		}
