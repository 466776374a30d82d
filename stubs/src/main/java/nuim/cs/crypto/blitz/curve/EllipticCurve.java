/*
 * Stand-in for the elliptic curve class of an IBE library that no registry serves: the field of
 * the curve and its embedding degree kappa.
 */
package nuim.cs.crypto.blitz.curve;

import java.math.BigInteger;

import nuim.cs.crypto.blitz.field.Field;

public class EllipticCurve {

    private final Field field;
    private final BigInteger kappa;

    public EllipticCurve(Field field, BigInteger kappa) {
        this.field = field;
        this.kappa = kappa;
    }

    public Field getField() {
        return field;
    }

    public BigInteger getKappa() {
        return kappa;
    }
}
