/*
 * Stand-in for the system parameters of an IBE library that no registry serves: the map, the hash
 * and Ppub = s P for the master key s. Made twice from the same map and master key, they agree.
 */
package nuim.cs.crypto.ibe;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import nuim.cs.crypto.bilinear.BilinearMap;
import nuim.cs.crypto.blitz.point.AffinePoint;

public class IbeSystemParameters implements AlgorithmParameterSpec {

    private final BilinearMap map;
    private final MessageDigest hash;
    private final AffinePoint ppub;

    public IbeSystemParameters(BilinearMap map, MessageDigest hash, BigInteger masterKey) {
        this.map = map;
        this.hash = hash;
        this.ppub = map.multiply(map.getGenerator(), masterKey);
    }

    public BilinearMap getMap() {
        return map;
    }

    public MessageDigest getHash() {
        return hash;
    }

    public AffinePoint getPpub() {
        return ppub;
    }
}
