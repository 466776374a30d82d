/*
 * Stand-in for the cipher of an IBE library that no registry serves: Boneh-Franklin BasicIdent.
 * Encryption to an identity gives a serialized java.util.List of U = r P and V = M xor H(g^r),
 * with g = e(Ppub, Qid); decryption takes g^r = e(U, d) with the identity's private key d.
 */
package nuim.cs.crypto.ibe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import nuim.cs.crypto.bilinear.BilinearMap;
import nuim.cs.crypto.blitz.field.Element;
import nuim.cs.crypto.blitz.point.AffinePoint;

public class IbeCipher extends CipherSpi {

    private int mode;
    private Key key;
    private IbeSystemParameters parameters;
    private SecureRandom random;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(params instanceof IbeSystemParameters)) {
            throw new InvalidAlgorithmParameterException("IbeSystemParameters are needed");
        }
        if (opmode == Cipher.ENCRYPT_MODE ? !(key instanceof IbePublicKey) : !(key instanceof IbePrivateKey)) {
            throw new InvalidKeyException("an IBE public key encrypts, an IBE private key decrypts");
        }
        this.mode = opmode;
        this.key = key;
        this.parameters = (IbeSystemParameters) params;
        this.random = random == null ? new SecureRandom() : random;
        input.reset();
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        throw new InvalidKeyException("IbeSystemParameters are needed");
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException {
        throw new InvalidKeyException("IbeSystemParameters are needed");
    }

    protected byte[] engineUpdate(byte[] in, int offset, int length) {
        input.write(in, offset, length);
        return new byte[0];
    }

    protected int engineUpdate(byte[] in, int offset, int length, byte[] out, int outOffset) {
        input.write(in, offset, length);
        return 0;
    }

    protected byte[] engineDoFinal(byte[] in, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
        if (in != null) input.write(in, offset, length);
        byte[] data = input.toByteArray();
        input.reset();
        try {
            return mode == Cipher.ENCRYPT_MODE ? encrypt(data) : decrypt(data);
        } catch (BadPaddingException e) {
            throw e;
        } catch (Exception e) {
            throw (BadPaddingException) new BadPaddingException(e.getMessage()).initCause(e);
        }
    }

    protected int engineDoFinal(byte[] in, int offset, int length, byte[] out, int outOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] result = engineDoFinal(in, offset, length);
        if (out.length - outOffset < result.length) throw new ShortBufferException();
        System.arraycopy(result, 0, out, outOffset, result.length);
        return result.length;
    }

    private byte[] encrypt(byte[] message) throws Exception {
        BilinearMap map = parameters.getMap();
        BigInteger r = new BigInteger(map.getQ().bitLength() - 1, random).add(BigInteger.ONE);
        AffinePoint qid = map.mapToPoint(new BigInteger(1, ((IbePublicKey) key).getIdentity()));
        List<Object> cipherText = new ArrayList<Object>();
        cipherText.add(map.multiply(map.getGenerator(), r));
        cipherText.add(mask(message, map.getPair(map.multiply(parameters.getPpub(), r), qid)));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(cipherText);
        oos.close();
        return bos.toByteArray();
    }

    private byte[] decrypt(byte[] cipherText) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(cipherText));
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.lang.Object;nuim.cs.crypto.**;!*"));
        List<?> in = (List<?>) ois.readObject();
        AffinePoint u = (AffinePoint) in.get(0);
        return mask((byte[]) in.get(1), parameters.getMap().getPair(u, ((IbePrivateKey) key).getPrivateKey()));
    }

    // xor with a key stream hashed from the pairing value
    private byte[] mask(byte[] data, Element pairing) throws Exception {
        MessageDigest hash = MessageDigest.getInstance(parameters.getHash().getAlgorithm());
        byte[] seed = pairing.toByteArray();
        byte[] out = new byte[data.length];
        byte[] block = new byte[0];
        for (int i = 0; i < data.length; i++) {
            if (i % hash.getDigestLength() == 0) {
                hash.update(seed);
                hash.update(BigInteger.valueOf(i / hash.getDigestLength()).toByteArray());
                block = hash.digest();
            }
            out[i] = (byte) (data[i] ^ block[i % block.length]);
        }
        return out;
    }

    protected void engineSetMode(String mode) throws java.security.NoSuchAlgorithmException {
        throw new java.security.NoSuchAlgorithmException("IBE has no modes");
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        throw new NoSuchPaddingException("IBE has no padding");
    }

    protected int engineGetBlockSize() {
        return 0;
    }

    protected int engineGetOutputSize(int inputLen) {
        return input.size() + inputLen + 1024;
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }
}
