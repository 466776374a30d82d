/*
 * Stand-in for the bilinear map of an IBE library that no registry serves: only the members that
 * the library's callers use.
 */
package nuim.cs.crypto.bilinear;

import java.math.BigInteger;

import nuim.cs.crypto.blitz.curve.EllipticCurve;
import nuim.cs.crypto.blitz.field.Element;
import nuim.cs.crypto.blitz.point.AffinePoint;

public abstract class BilinearMap {

    public abstract EllipticCurve getCurve();

    // the order of the groups
    public abstract BigInteger getQ();

    // the generator P of the group that the system parameters and ciphertexts live in
    public abstract AffinePoint getGenerator();

    public abstract AffinePoint multiply(AffinePoint point, BigInteger factor);

    // hashes a value to a point of the group of the identities
    public abstract AffinePoint mapToPoint(BigInteger value);

    // the pairing of a point of each group, given in either order
    public abstract Element getPair(AffinePoint a, AffinePoint b);
}
