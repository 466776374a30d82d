package org.alnoza.config;

public class ConfigTTVS {

	// the default validity of a token in seconds
	public static int getValidityTimeConfig() throws Exception {
		// A missing or non-numeric tvs.validity throws NumberFormatException.
		return Integer.parseInt(ConfigSecurity.getSetting(null, "tvs.validity"));
	}
}
