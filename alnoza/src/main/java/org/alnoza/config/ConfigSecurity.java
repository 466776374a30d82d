package org.alnoza.config;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings of the security library, read from SETTINGS_FILE relative to the working directory.
 * Each value is kept as <config id>.<name>; a null config id means the configuration in use,
 * named by security.config.id.
 */
public class ConfigSecurity {

	/**
	 * The file is read again on every call, so edits take effect at once. For config id prod and
	 * name tvs.validity the key is prod.tvs.validity, and a missing key gives null. If
	 * security.config.id is unset too, the key begins with "null.".
	 */
	public static final String SETTINGS_FILE = "data/config/security.properties";

	public static String getSecurityConfigId() throws Exception {
		return loadSettings().getProperty("security.config.id");
	}

	// the issuer of tickets in the trust domain, null for an unknown trust domain
	public static String getTicketAuthority(String configId, String trustdomain) throws Exception {
		return getSetting(configId, "ticketauthority." + trustdomain);
	}

	// the keystore alias of the authn key of the role
	public static String getAuthnKeyId(String configId, String role) throws Exception {
		return getSetting(configId, "authnkey." + role);
	}

	// the first two items together are the folder of the XACML policies
	public static List getConfigPolicy(String configId) throws Exception {
		List policyconfig = new ArrayList();
		policyconfig.add(getSetting(configId, "policy.base"));
		policyconfig.add(getSetting(configId, "policy.folder"));
		return policyconfig;
	}

	static String getSetting(String configId, String name) throws Exception {
		Properties settings = loadSettings();
		if (configId == null) configId = settings.getProperty("security.config.id");
		return settings.getProperty(configId + "." + name);
	}

	private static Properties loadSettings() throws Exception {
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(SETTINGS_FILE);
		try {
			settings.load(in);
		} finally {
			// Closed in finally, so a malformed file does not leave the stream open.
			in.close();
		}
		return settings;
	}
}
