/*
 * Maps a federation id and a subject id to a role string, using values fixed in the code. One
 * federation resolves three known subjects to one role each. Another federation grants its admin
 * role to any subject, and every other input yields null.
 */
package org.alnoza.impl.nrp;

import java.util.ArrayList;
import java.util.List;

public class NRPFederationConfigLocal {
    	/**
    	 * fedid must be non-null. subjectid must also be non-null when fedid names the first
    	 * federation, since equals is called on both.
    	 */
    	public static String getAttributes(String fedid, String subjectid) throws Exception {
    		List attributes = new ArrayList<String>();
    		String attring=null;
    		final String  fedidphosphorus ="Phosphorus-WP1-NSP-tesbed";
    		final String  roleAdminPhosphorus = "admin@testbed";
    		final String  roleResearcherPhosphorus = "researcher@testbed";
    		final String  roleProfesorPhosphorus = "professor@testbed";
    		final String  roleStudentPhosphorus = "student@testbed";
    		
    		final String  fedidphosphorusdemo001 ="Phosphorus-WP1-NSP-demo001";
    		final String  roleAdminPhosphorusdemo001 = "admin@testbed";
    		final String  roleResearcherProfesorPhosphorusdemo001 = "researcher@testbed;professor@testbed";
    		final String  roleStudentPhosphorusdemo001 = "student@testbed";

    		if (fedid.equals(fedidphosphorus)) {
    			if (subjectid.equals("WHO740@users.testbed.example")) {
           		 attributes.add(roleAdminPhosphorus);
           		attring = roleAdminPhosphorus;
           		 }
           	     if (subjectid.equals("HE245@users.testbed.example")) {
                		 attributes.add(roleResearcherPhosphorus);
                		 attring = roleResearcherPhosphorus;
                		 }
                   if (subjectid.equals("SHE834@users.testbed.example")) {
               		 attributes.add(roleProfesorPhosphorus);
               		 attring = roleProfesorPhosphorus;
               		 }
    			    }
    		// The subject is not checked here, so any subjectid under this federation gets the
    		// admin role.
    		if (fedid.equals(fedidphosphorusdemo001)) {
	        		  attring = roleAdminPhosphorusdemo001;
	        		 }	           
    		
    		// Returns null when no branch matched, for example an unknown subject in the first
    		// federation.
    		return attring;
    		}
   	}
