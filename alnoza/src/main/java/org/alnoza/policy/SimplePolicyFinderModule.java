/*
 * Serves a single XACML policy, read from a file, to the sunxacml policy finder. setPolicies must
 * run before findPolicy, because findPolicy matches the request against the policy field that
 * setPolicies fills.
 */
package org.alnoza.policy;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.alnoza.config.ConfigSecurity;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.MatchResult;
import com.sun.xacml.Policy;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderModule;
import com.sun.xacml.finder.PolicyFinderResult;

/**
 * Finds the one XACML policy loaded by setPolicies for the requests its target matches.
 */
public class SimplePolicyFinderModule extends PolicyFinderModule {

	private AbstractPolicy policy;

	/**
	 * The finder needs no setup here; the policy comes only from setPolicies.
	 */
	public void init(PolicyFinder finder) {
	}

	public boolean isRequestSupported() {
		return true;
	}

	// loads the policy of the file; null loads the default policy file of the configuration
	public void setPolicies(String policyFile) throws Exception {
		if (policyFile == null) {
			List policyconfig = ConfigSecurity.getConfigPolicy(null);
			// Base and folder are joined as plain text, so the folder must end in a separator:
			// base /data/ and folder policies/ give /data/policies/policyXACML00.xml.
			policyFile = policyconfig.get(0).toString() + policyconfig.get(1).toString() + "policyXACML00.xml";
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		policy = Policy.getInstance(dbf.newDocumentBuilder().parse(new File(policyFile)).getDocumentElement());
	}

	public PolicyFinderResult findPolicy(EvaluationCtx context) {
		MatchResult match = policy.match(context);
		// A target that cannot be evaluated gives an error result with its status; no match gives
		// an empty result, so the finder sees no policy from this module.
		if (match.getResult() == MatchResult.MATCH) return new PolicyFinderResult(policy);
		if (match.getResult() == MatchResult.INDETERMINATE) return new PolicyFinderResult(match.getStatus());
		return new PolicyFinderResult();
	}
}
