/*
 * Stand-in for the key pair generator of an IBE library that no registry serves: the key pair of
 * the identity named by IbeKeyParameters.
 */
package nuim.cs.crypto.ibe;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import nuim.cs.crypto.bilinear.BilinearMap;

public class IbeKeyPairGenerator extends KeyPairGeneratorSpi {

    private IbeKeyParameters parameters;

    public void initialize(int keysize, SecureRandom random) {
        throw new UnsupportedOperationException("IBE keys are made from IbeKeyParameters");
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof IbeKeyParameters) || ((IbeKeyParameters) params).getMasterKey() == null) {
            throw new InvalidAlgorithmParameterException("IbeKeyParameters with a master key are needed");
        }
        parameters = (IbeKeyParameters) params;
    }

    public KeyPair generateKeyPair() {
        BilinearMap map = parameters.getMap();
        byte[] identity = parameters.getPublicKey();
        IbePrivateKey privateKey = new IbePrivateKey(
                map.multiply(map.mapToPoint(new BigInteger(1, identity)), parameters.getMasterKey()));
        return new KeyPair(new IbePublicKey(identity), privateKey);
    }
}
