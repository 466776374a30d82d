/*
 * Stand-in for the prime field class of an IBE library that no registry serves: only the members
 * that the library's callers use.
 */
package nuim.cs.crypto.blitz.field;

import java.math.BigInteger;

public class Field {

    private final BigInteger characteristic;

    public Field(BigInteger characteristic) {
        this.characteristic = characteristic;
    }

    public BigInteger getChar() {
        return characteristic;
    }
}
