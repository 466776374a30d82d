/*
 * Holds one session-context string, which is null unless given through the String constructor.
 */
package org.alnoza.gaaapi.session;

public class AuthzSession {
	
	private String authzSessionCtx = null;
	
	AuthzSession() {}

	public AuthzSession(AuthzSession authzSessionCtx) { }

	public AuthzSession(String authzSessionCtx) {
		this.authzSessionCtx=authzSessionCtx;
	}

	public String getAuthzSessionCtx() {
		return authzSessionCtx;
	}

}
