/*
 * Stand-in for the public key of an IBE library that no registry serves: the hashed identity.
 */
package nuim.cs.crypto.ibe;

import java.security.PublicKey;

public class IbePublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private final byte[] identity;

    public IbePublicKey(byte[] identity) {
        this.identity = identity.clone();
    }

    public byte[] getIdentity() {
        return identity.clone();
    }

    public String getAlgorithm() {
        return IbeProvider.IBE;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return getIdentity();
    }
}
