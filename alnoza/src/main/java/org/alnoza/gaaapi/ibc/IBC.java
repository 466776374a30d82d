/*
 * Uses an identity-based encryption provider and a modified Tate pairing to derive public and
 * private keys from an identity string and a master key, and to encrypt and decrypt byte arrays
 * for that identity. The digest and the pairing are static and set up once, by the first
 * constructor call. Every later instance reuses them, whatever digest name it was given.
 * Encryption and decryption each rebuild the system parameters and derive their key on every call.
 * Checked exceptions are printed rather than thrown.
 */
package org.alnoza.gaaapi.ibc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import nuim.cs.crypto.bilinear.BilinearMap;
import nuim.cs.crypto.bilinear.ModifiedTatePairing;
import nuim.cs.crypto.blitz.field.Element;
import nuim.cs.crypto.blitz.point.AffinePoint;
import nuim.cs.crypto.ibe.IbeKeyParameters;
import nuim.cs.crypto.ibe.IbePrivateKey;
import nuim.cs.crypto.ibe.IbeProvider;
import nuim.cs.crypto.ibe.IbePublicKey;
import nuim.cs.crypto.ibe.IbeSystemParameters;

import org.alnoza.utils.HelpersHexConverter;
import org.w3c.dom.Document;

// ========================================================================================================

public class IBC
{
	/**
	 * One provider instance is shared by all key-generator and cipher lookups and passed
	 * explicitly, so it does not need to be registered with the JVM's security providers.
	 */
	private static Provider provider = new IbeProvider();
	/**
	 * Consulted only while the shared digest is still unset.
	 */
	String algorithmDigest = "SHA-1";
	private static MessageDigest hash;
	private static BilinearMap map;

	public IBC()
	{
		this("SHA-1");
	}
	
	public IBC(String algoDigest)
	{
		this.algorithmDigest = algoDigest;
		initialise();
	}
	
	void initialise() 
	{
		if (hash == null)
		{
			// If the digest name is unknown, the exception is only printed and hash stays null.
			try
			{
			hash = MessageDigest.getInstance(algorithmDigest);
			}
			catch (NoSuchAlgorithmException nsae)
			{
				nsae.printStackTrace();
			}
		}
		// The loop keeps replacing the pairing until the field characteristic divided by kappa has
		// at least as many whole bytes as the digest output. With SHA-1 (20 bytes), a 159-bit
		// quotient gives 19 bytes and another pass, while a 160-bit one gives 20 and stops.
		if (map == null)
		{
			map = new ModifiedTatePairing();
			boolean fieldTooSmall;
			do
			{
				fieldTooSmall = false;
				BigInteger maxPts = map.getCurve().getField().getChar().divide(map.getCurve().getKappa());
				int bytes = maxPts.bitLength() / 8;
				if (bytes < hash.getDigestLength())
				{
					map = new ModifiedTatePairing();
					//In this case repeat loop
					fieldTooSmall = true;
				}
			}
			while (fieldTooSmall);
		}
	}
// =================================================================================================		
	public BigInteger generateMasterKey()
	{
		// A random value of b-1 bits is below 2^(b-1). q has b bits, so it is at least 2^(b-1),
		// which keeps the key below q. Zero is possible.
		return new BigInteger(map.getQ().bitLength()-1, new SecureRandom());
	}
// =================================================================================================	
	public PublicKey generatePublicKey(String identity, BigInteger masterKey)
	{
System.out.println("\nBegin generating Public Key:");

		// Ppub comes from the master key through the system parameters. The returned key itself
		// wraps only the hashed identity.
		IbeSystemParameters systemParameters = new IbeSystemParameters(map, hash, masterKey);
		
		IbeKeyParameters keyParameters = new IbeKeyParameters(hash, identity);
		PublicKey publicKey = new IbePublicKey(keyParameters.getPublicKey());
System.out.println("Generating PublicKey for Identity = " + identity + "\n");
System.out.println("Hashed Identity: \n" + hexSpaceToArray (HelpersHexConverter.byteArrayToHexSpace(keyParameters.getPublicKey())));

		// The pairing e(Qid, Ppub) is computed only for the printout below and is not part of the
		// returned key.
		AffinePoint Qid = map.mapToPoint(new BigInteger(1, ((IbePublicKey) publicKey).getIdentity()));
		AffinePoint Ppub = systemParameters.getPpub();
		Element Gid = map.getPair(Qid, Ppub);

		publicKey.toString();

System.out.println("Public Key: \n" + hexSpaceToArray (HelpersHexConverter.byteArrayToHexSpace(Gid.toBigInteger().toByteArray())));
		
		return publicKey;
	}
// =================================================================================================	
	public PrivateKey generatePrivateKey(String identity, BigInteger masterKey)
	{
System.out.println("\nBegin generating Private Key:");
        KeyPairGenerator kpg = null;

		try
		{
			kpg = KeyPairGenerator.getInstance(IbeProvider.IBE, provider);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		}

	   // These key parameters carry the master key and the pairing, from which the generator
	   // derives the identity's private key. Any exception is printed and generation goes on.
	   IbeKeyParameters keyParameters = new IbeKeyParameters(hash, identity, masterKey, map);
			
		try
		{
			kpg.initialize(keyParameters);
		}
		catch (InvalidAlgorithmParameterException iape)
		{
			iape.printStackTrace();
		}

		return kpg.generateKeyPair().getPrivate();
	}
// =================================================================================================
	public byte[] encryptMsg(byte[] msg, String identity, BigInteger masterKey)
	{
		// The public key is derived again from the identity and master key on every call, so the
		// caller needs the master key to encrypt.
		PublicKey publicKey = generatePublicKey(identity, masterKey);
		
		IbeSystemParameters systemParameters = new IbeSystemParameters(map, hash, masterKey);

		Cipher cipher = null;

		try
		{
			cipher = Cipher.getInstance(IbeProvider.IBE, provider);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		}
		catch (NoSuchPaddingException nspe)
		{
			nspe.printStackTrace();
		}

		try
		{
			cipher.init(Cipher.ENCRYPT_MODE, publicKey, systemParameters, new SecureRandom());
		}
		catch (InvalidKeyException ike)
		{
			ike.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException iape)
		{
			iape.printStackTrace();
		}
		// Starts empty, so an IllegalBlockSizeException or BadPaddingException in doFinal returns
		// a zero-length array rather than null.
		byte[] encryptedMsg = new byte[0];
		try
		{
			encryptedMsg = cipher.doFinal(msg);
		}
		catch (IllegalBlockSizeException ibse)
		{
			ibse.printStackTrace();
		}
		catch (BadPaddingException bpe) 
		{
			bpe.printStackTrace(); 
		}
		return encryptedMsg;
	}
// =================================================================================================
	public byte[] decryptMsg(byte[] encryptedMsg, String identity, BigInteger masterKey)
	{
		IbeSystemParameters systemParameters = new IbeSystemParameters(map, hash, masterKey);
		PrivateKey privateKey = generatePrivateKey(identity, masterKey); 

		Element el = null;

		ByteArrayInputStream bis = new ByteArrayInputStream(encryptedMsg);
		try
		{
			// The ciphertext is first read as a serialized List. resolveClass refuses any class
			// that isCipherTextClass rejects by throwing InvalidClassException, which the catch
			// below only prints.
			ObjectInputStream ois = new ObjectInputStream(bis)
			{
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if (!isCipherTextClass(desc.getName()))
					{
						throw new InvalidClassException(desc.getName(), "unexpected class in encrypted message");
					}
					return super.resolveClass(desc);
				}
			};

			List in = (List) ois.readObject();
			el = map.getPair((AffinePoint) in.get(0), ((IbePrivateKey) privateKey).getPrivateKey());
			
		}				
		catch(Exception e)
		{
			e.printStackTrace();
		}

		Cipher cipher = null;

		try
		{
			cipher = Cipher.getInstance(IbeProvider.IBE, provider);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		}
		catch (NoSuchPaddingException nspe)
		{
			nspe.printStackTrace();
		}

		try
		{
			cipher.init(Cipher.DECRYPT_MODE, privateKey, systemParameters);
		}
		catch (InvalidKeyException ike)
		{
			ike.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException iape)
		{
			iape.printStackTrace();
		}
		
		byte[] token = new byte[0];
		try
		{
			// The whole encrypted array, not the parsed list, goes to the cipher. A doFinal
			// failure leaves the empty array as the result.
			token = cipher.doFinal(encryptedMsg);
		}
		catch (IllegalBlockSizeException ibse)
		{
			ibse.printStackTrace();
		}
		catch (BadPaddingException bpe) 
		{
			bpe.printStackTrace(); 
		}		
		
		return token;
	}
// ========================================================================================================
	private static boolean isCipherTextClass(String name)
	{
		String n = name;
		while (n.startsWith("["))
		{
			n = n.substring(1);
		}
		if (n.length() != name.length())
		{
			if (n.length() == 1)
			{
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";"))
			{
				n = n.substring(1, n.length() - 1);
			}
		}
		if (n.startsWith("nuim.cs.crypto."))
		{
			return true;
		}
		String[] packages = { "java.lang.", "java.math.", "java.util." };
		for (int i = 0; i < packages.length; i++)
		{
			// indexOf finds no further dot only for classes directly in the package:
			// java.util.ArrayList passes, java.util.concurrent.X does not.
			if (n.startsWith(packages[i]) && n.indexOf('.', packages[i].length()) < 0)
			{
				return true;
			}
		}
		return false;
	}
// ========================================================================================================
	public String hexSpaceToArray(String hs)
	{
		String output = "";
		
		// Splits into 24-character lines. m counts only full chunks, so for 50 characters two
		// lines are produced and the last 2 characters are not output.
		int m = hs.length()/24;
		for(int i=0; i < m; i++)
		{
			output = output + hs.substring(0,24) + "\n";
			hs = hs.substring(24);
		}	
		
		return output;	
	}
//========================================================================================================
	public Document toXML(byte[] encryptedToken)
	{
	return null;
	}
//========================================================================================================
	
	public byte[] toEncryptedToken(Document doc)
	{
	return null;
	}

//========================================================================================================	

}
