/*
 * Checks that each ticket format (AuthzTicketType, AuthzTicketTypeV2, AuthnTicketType) can have
 * one chosen element encrypted under a symmetric key, or the whole ticket encrypted to a public
 * key, and that Santuario's XMLCipher decrypts it in place. Each case goes through the same
 * helper, which checks the ciphertext and the cleartext round trip on the same document.
 */
package org.alnoza.gaaapi.ticktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.Key;

import org.alnoza.config.KeyStoreIF;
import org.apache.xml.security.encryption.XMLCipher;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Job 5: the chosen content of each ticket format becomes xenc:EncryptedData that the key holder decrypts. */
public class TicketEncryptionTest {

	static final String XENC = "http://www.w3.org/2001/04/xmlenc#";

	/**
	 * Expects exactly one EncryptedData element and no sign of the clear text in the encrypted
	 * element. It then decrypts in place and expects no EncryptedData left and the clear text
	 * back.
	 */
	static void assertEncryptedAndDecrypts(Document doc, Element encrypted, Key kek, String clearText) throws Exception {
		assertEquals(1, doc.getElementsByTagNameNS(XENC, "EncryptedData").getLength());
		assertTrue(!encrypted.getTextContent().contains(clearText));
		XMLCipher cipher = XMLCipher.getInstance();
		// A null key with a KEK set makes XMLCipher unwrap the data key from the EncryptedKey
		// using kek.
		cipher.init(XMLCipher.DECRYPT_MODE, null);
		cipher.setKEK(kek);
		cipher.doFinal(doc, (Element) doc.getElementsByTagNameNS(XENC, "EncryptedData").item(0));
		assertEquals(0, doc.getElementsByTagNameNS(XENC, "EncryptedData").getLength());
		assertTrue(encrypted.getTextContent().contains(clearText));
	}

	static Element first(Document doc, String ns, String name) {
		return (Element) doc.getElementsByTagNameNS(ns, name).item(0);
	}

	@Test
	public void symmetricEncryptionOfAnElement() throws Exception {
		String aaa = "http://www.aaauthreach.org/ns/AAA";
		// A triple-DES key serves as the key-encryption key for all three symmetric cases.
		Key kek = KeyStoreIF.GenerateDataEncryptionKey("DESede");
		Document v1 = AuthzTicketType.createSimpleSample();
		Element subject = first(v1, aaa, "Subject");
		assertEncryptedAndDecrypts(AuthzTicketType.encryptSymmetric(v1, subject, kek), subject, kek, "user01@users.example");

		Document v2 = AuthzTicketTypeV2.createSimpleSample();
		Element v2subject = first(v2, aaa, "Subject");
		assertEncryptedAndDecrypts(AuthzTicketTypeV2.encryptSymmetric(v2, v2subject, kek), v2subject, kek, "subject01@users.example");

		Document authn = AuthnTicketType.createSimpleSample();
		// The authentication ticket's Subject is in the CNL namespace, not the AAA one.
		Element authnsubject = first(authn, "http://www.aaauthreach.org/ns/#CNL", "Subject");
		assertEncryptedAndDecrypts(AuthnTicketType.encryptSymmetric(authn, authnsubject, kek), authnsubject, kek, "user01@users.example");
	}

	@Test
	public void publicKeyEncryptionOfTheWholeTicket() throws Exception {
		// The public key comes from the trusted store under the same alias as TestKeys.signingKey,
		// whose private key decrypts below, so the two entries must be one key pair.
		Key pub = KeyStoreIF.getTrustedKey("x-urn:aaa:trust:pep");
		Document v1 = AuthzTicketType.encryptPublic(AuthzTicketType.createSimpleSample(), pub);
		assertEncryptedAndDecrypts(v1, v1.getDocumentElement(), TestKeys.signingKey(), "user01@users.example");
		Document v2 = AuthzTicketTypeV2.encryptPublic(AuthzTicketTypeV2.createSimpleSample(), pub);
		assertEncryptedAndDecrypts(v2, v2.getDocumentElement(), TestKeys.signingKey(), "subject01@users.example");
		Document authn = AuthnTicketType.encryptPublic(AuthnTicketType.createSimpleSample(), pub);
		assertEncryptedAndDecrypts(authn, authn.getDocumentElement(), TestKeys.signingKey(), "user01@users.example");
	}
}
