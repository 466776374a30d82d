package org.alnoza.gaaapi.ticktok;

/**
 * mapped from a CNLAuthzToken XML element:
 *
 * <?xml version="1.0" encoding="UTF-8"?>
    <xenc:EncryptedData
        xmlns:xenc="http://www.w3.org/2001/04/xmlenc#"
        Type="http://www.w3.org/2001/04/xmlenc#Element">
        
		<xenc:EncryptionMethod
          Algorithm="http://www.w3.org/2001/04/xmlenc#tripledes-cbc">
        </xenc:EncryptionMethod>
        
        <ds:KeyInfo xmlns:ds="http://www.w3.org/2000/09/xmldsig#">
            <ds:KeyName>ACS-01</ds:KeyName>
            
            <xenc:EncryptedKey>
                <xenc:EncryptionMethod
                    Algorithm="http://www.w3.org/2001/04/xmlenc#rsa-1_5">
                </xenc:EncryptionMethod>
                
                <xenc:CipherData>
                    <xenc:CipherValue>
                        fhowpinfewa;fkldfiewwqfji
                    </xenc:CipherValue>
                </xenc:CipherData>
            </xenc:EncryptedKey>
            
        </ds:KeyInfo>
        
        <xenc:CipherData>
            <xenc:CipherValue>
                EkuAkldi;djpwoepeuiwfleiwpkldiekljovi
            </xenc:CipherValue>
        </xenc:CipherData>
    </xenc:EncryptedData>
 * 
 */
public class AuthzToken {

	private String authzToken = null;
	
	/**
	 * Package-private, so only code in this package can create a token with no value;
	 * getAuthzToken then returns null.
	 */
	AuthzToken() {}

	public AuthzToken(AuthzToken authzToken) { }

	/**
	 * Stores the string unchanged. No parsing or decryption happens here, so the content stays
	 * exactly as the caller supplied it.
	 */
	public AuthzToken(String authzToken) {
		this.authzToken=authzToken;
	}

	public String getAuthzToken() {
		return authzToken;
	}
	
}
