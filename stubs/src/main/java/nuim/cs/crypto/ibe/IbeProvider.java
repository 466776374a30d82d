/*
 * Stand-in for the JCE provider of an IBE library that no registry serves: Boneh-Franklin
 * identity-based encryption (BasicIdent) over the pairing of ModifiedTatePairing.
 */
package nuim.cs.crypto.ibe;

import java.security.Provider;

public class IbeProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public static final String IBE = "IBE";

    public IbeProvider() {
        super("IBE", "1.0", "Boneh-Franklin identity-based encryption");
        put("KeyPairGenerator." + IBE, IbeKeyPairGenerator.class.getName());
        put("Cipher." + IBE, IbeCipher.class.getName());
    }
}
