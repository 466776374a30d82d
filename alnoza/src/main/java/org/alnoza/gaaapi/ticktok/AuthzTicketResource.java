/*
 * Holds one resource id; the two-argument constructor keeps only the id, and the no-argument
 * constructor leaves it null.
 */
package org.alnoza.gaaapi.ticktok;

/*
 * XML element from authz ticket
 * 		<ClientRights ResourceId="" >
 *		<Action></Action>
 * </ClientRights>
 * */

public class AuthzTicketResource {
	
	private String resourceid;
	
	public AuthzTicketResource(String resourceid, String policyref) {
		this.resourceid = resourceid;		
	}
	
	public AuthzTicketResource() {
		
	}
	
	public void print_resources() {
		System.out.println("ResourceId : " + resourceid);
	
	}
	 
	public String getResourceId() {
			return resourceid;
	}

}
