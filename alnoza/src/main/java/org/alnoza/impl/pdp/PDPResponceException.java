/*
 * Checked exception with a message only, thrown when a status code is rejected.
 */
package org.alnoza.impl.pdp;

public class PDPResponceException  extends  Exception {
	private static final long serialVersionUID = 1L;

	public PDPResponceException(String e) {
			      super(e);
			    }
	   }
