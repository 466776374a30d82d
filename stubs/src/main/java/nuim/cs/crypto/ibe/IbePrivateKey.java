/*
 * Stand-in for the private key of an IBE library that no registry serves: d = s Qid, the master
 * key s times the point of the identity.
 */
package nuim.cs.crypto.ibe;

import java.security.PrivateKey;

import nuim.cs.crypto.blitz.point.AffinePoint;

public class IbePrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private final AffinePoint privateKey;

    public IbePrivateKey(AffinePoint privateKey) {
        this.privateKey = privateKey;
    }

    public AffinePoint getPrivateKey() {
        return privateKey;
    }

    public String getAlgorithm() {
        return IbeProvider.IBE;
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
