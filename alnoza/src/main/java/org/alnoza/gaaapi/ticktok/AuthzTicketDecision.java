/*
 * Mutable holder for a Decision element's Result and policy reference from an authz ticket,
 * printable for tracing.
 */
package org.alnoza.gaaapi.ticktok;

/**
 * XML element from authz ticket
 *        <Decision Result="" PolicyIdentifier="" >
 *			 <Obligation ResourceId="" PolicyIdentifier=""> 
 *		 </Decision>
 */

public class AuthzTicketDecision {

    private String result;
    private String policyref;
    private String resourceid;
    
    public AuthzTicketDecision(String result, String policyref) {
		
    	this.result = result;
		this.policyref = policyref;
		
	}
	
	/**
	 * Leaves both values null until the setters are called.
	 */
	public AuthzTicketDecision() {
		
	}
	
	/**
	 * Prints result and policy reference on two lines; an unset value shows as "null".
	 */
	public void print_decision() {
		System.out.println("Result : " + result + "\nPolicy Reference : " + policyref);
	}
	
	public String getResult() {
		return result;
	}
	
	public String getPolicyRef() {
		return policyref;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public void setPolicyRef(String policyref) {
		this.policyref = policyref;
	}

}
