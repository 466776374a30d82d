/*
 * Mutable pair of a resource id and a policy reference, set through the two-argument constructor
 * or the setters and printed for tracing.
 */
package org.alnoza.gaaapi.ticktok;

/**
 * XML element from authz ticket
 *    <Decision Result="" >
 *		 <Obligation ResourceId="" PolicyIdentifier="" /> 
 *	 </Decision>
 */
public class AuthzTicketObligation {
	
	private String policyref;
    private String resourceid;
   
	/**
	 * Takes the resource id first, then the policy reference.
	 */
	public AuthzTicketObligation(String resourceid, String policyref) {
		this.resourceid = resourceid;
		this.policyref = policyref;
	}

	/**
	 * Both fields stay null until the setters are called.
	 */
	public AuthzTicketObligation() {
		
	}

	public void print_obligations() {
		System.out.println("ResourceId : " + resourceid + "\nPolicy Reference : " + policyref);
	}
	 
	public String getResourceId() {
		return resourceid;
	}
		
	public String getPolicyRef() {
		return policyref;
	}
	
	public void setResourceId(String resourceid) {
		this.resourceid = resourceid;
	}
		
	public void setPolicyRef(String policyref) {
		this.policyref = policyref;
	}
}
