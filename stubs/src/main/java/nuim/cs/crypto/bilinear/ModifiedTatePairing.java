/*
 * Stand-in for the pairing of an IBE library that no registry serves: the optimal ate pairing of
 * milagro's 512-bit BN curve FP512BN. Identities map to G1, the generator and ciphertexts are in
 * G2.
 */
package nuim.cs.crypto.bilinear;

import java.math.BigInteger;

import nuim.cs.crypto.blitz.curve.EllipticCurve;
import nuim.cs.crypto.blitz.field.Element;
import nuim.cs.crypto.blitz.field.Field;
import nuim.cs.crypto.blitz.point.AffinePoint;

import org.apache.milagro.amcl.FP512BN.BIG;
import org.apache.milagro.amcl.FP512BN.ECP;
import org.apache.milagro.amcl.FP512BN.ECP2;
import org.apache.milagro.amcl.FP512BN.PAIR;
import org.apache.milagro.amcl.FP512BN.ROM;

public class ModifiedTatePairing extends BilinearMap {

    private static final BigInteger EMBEDDING_DEGREE = BigInteger.valueOf(12);

    public EllipticCurve getCurve() {
        return new EllipticCurve(new Field(toBigInteger(new BIG(ROM.Modulus))), EMBEDDING_DEGREE);
    }

    public BigInteger getQ() {
        return toBigInteger(new BIG(ROM.CURVE_Order));
    }

    public AffinePoint getGenerator() {
        return new AffinePoint(ECP2.generator());
    }

    public AffinePoint multiply(AffinePoint point, BigInteger factor) {
        BIG e = toBIG(factor.mod(getQ()));
        return point.isInG2() ? new AffinePoint(point.toG2().mul(e)) : new AffinePoint(point.toG1().mul(e));
    }

    public AffinePoint mapToPoint(BigInteger value) {
        return new AffinePoint(ECP.mapit(toBytes(value.mod(toBigInteger(new BIG(ROM.Modulus))))));
    }

    public Element getPair(AffinePoint a, AffinePoint b) {
        if (a.isInG2() == b.isInG2()) {
            throw new IllegalArgumentException("the pairing needs one point of G1 and one of G2");
        }
        AffinePoint g2 = a.isInG2() ? a : b;
        AffinePoint g1 = a.isInG2() ? b : a;
        return new Element(PAIR.fexp(PAIR.ate(g2.toG2(), g1.toG1())));
    }

    private static BigInteger toBigInteger(BIG value) {
        byte[] bytes = new byte[BIG.MODBYTES];
        value.toBytes(bytes);
        return new BigInteger(1, bytes);
    }

    private static byte[] toBytes(BigInteger value) {
        byte[] bytes = new byte[BIG.MODBYTES];
        byte[] raw = value.toByteArray();
        int length = Math.min(raw.length, BIG.MODBYTES);
        System.arraycopy(raw, raw.length - length, bytes, BIG.MODBYTES - length, length);
        return bytes;
    }

    private static BIG toBIG(BigInteger value) {
        return BIG.fromBytes(toBytes(value));
    }
}
