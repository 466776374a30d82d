/*
 * Stand-in for the point class of an IBE library that no registry serves: a point of milagro's
 * FP512BN, in G1 or in G2, kept in its encoded form so that it can be serialized.
 */
package nuim.cs.crypto.blitz.point;

import java.io.Serializable;

import org.apache.milagro.amcl.FP512BN.BIG;
import org.apache.milagro.amcl.FP512BN.ECP;
import org.apache.milagro.amcl.FP512BN.ECP2;

public class AffinePoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] encoded;
    private final boolean inG2;

    public AffinePoint(ECP point) {
        encoded = new byte[2 * BIG.MODBYTES + 1];
        point.toBytes(encoded, false);
        inG2 = false;
    }

    public AffinePoint(ECP2 point) {
        encoded = new byte[4 * BIG.MODBYTES];
        point.toBytes(encoded);
        inG2 = true;
    }

    public boolean isInG2() {
        return inG2;
    }

    public ECP toG1() {
        return ECP.fromBytes(encoded);
    }

    public ECP2 toG2() {
        return ECP2.fromBytes(encoded);
    }
}
