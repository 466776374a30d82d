/*
 * Stand-in for the field element class of an IBE library that no registry serves: an element of
 * the pairing's target group GT of milagro's FP512BN.
 */
package nuim.cs.crypto.blitz.field;

import java.math.BigInteger;

import org.apache.milagro.amcl.FP512BN.BIG;
import org.apache.milagro.amcl.FP512BN.FP12;

public class Element {

    private final FP12 value;

    public Element(FP12 value) {
        this.value = value;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[12 * BIG.MODBYTES];
        value.toBytes(bytes);
        return bytes;
    }

    public BigInteger toBigInteger() {
        return new BigInteger(1, toByteArray());
    }
}
