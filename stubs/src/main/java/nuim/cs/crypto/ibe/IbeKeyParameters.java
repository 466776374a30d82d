/*
 * Stand-in for the key parameters of an IBE library that no registry serves: the hashed identity,
 * and for a private key the master key and the map.
 */
package nuim.cs.crypto.ibe;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import nuim.cs.crypto.bilinear.BilinearMap;

public class IbeKeyParameters implements AlgorithmParameterSpec {

    private final byte[] publicKey;
    private final BigInteger masterKey;
    private final BilinearMap map;

    public IbeKeyParameters(MessageDigest hash, String identity) {
        this(hash, identity, null, null);
    }

    public IbeKeyParameters(MessageDigest hash, String identity, BigInteger masterKey, BilinearMap map) {
        this.publicKey = hash.digest(identity.getBytes(StandardCharsets.UTF_8));
        this.masterKey = masterKey;
        this.map = map;
    }

    // the hashed identity
    public byte[] getPublicKey() {
        return publicKey.clone();
    }

    public BigInteger getMasterKey() {
        return masterKey;
    }

    public BilinearMap getMap() {
        return map;
    }
}
