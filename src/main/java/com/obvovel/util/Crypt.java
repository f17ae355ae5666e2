package com.obvovel.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the remembered password in the settings file: AES-GCM with a key
 * derived (PBKDF2) from a passphrase built into this class, and a fresh random IV for every
 * encryption. The text form is Base64 of IV + ciphertext + tag. Since the key ships with the
 * program, this keeps the password out of plain sight in the file; it does not protect it from
 * someone who can run this class.
 */
public class Crypt {

	/**
	 * Changing the passphrase, salt, iteration count or key size changes the key, and text
	 * encrypted before can then no longer be decrypted.
	 */
	private static final char[] PASSPHRASE = "jEMS remembered login".toCharArray();
	private static final byte[] SALT = "digisft730/setting".getBytes(StandardCharsets.UTF_8);
	private static final int IV_SIZE = 12;
	private static final int TAG_BITS = 128;

	private static SecretKeySpec key() throws GeneralSecurityException {
		// The key is derived again on every call, so each encrypt or decrypt pays for 10000 PBKDF2
		// rounds.
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] k = f.generateSecret(new PBEKeySpec(PASSPHRASE, SALT, 10000, 128)).getEncoded();
		return new SecretKeySpec(k, "AES");
	}

	public String encrypt(String plain) throws GeneralSecurityException {
		byte[] iv = new byte[IV_SIZE];
		// A fresh IV on every call, since GCM must never use an IV twice with the same key, and
		// this key never changes.
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		// The layout is 12 IV bytes, then the ciphertext, then the 16-byte tag. For example, a
		// 5-byte password gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_SIZE + sealed.length).put(iv).put(sealed).array());
	}

	/**
	 * @throws GeneralSecurityException if the text was not made by encrypt (or was altered)
	 * @throws IllegalArgumentException if the text is not Base64
	 */
	public String decrypt(String encoded) throws GeneralSecurityException {
		byte[] all = Base64.getDecoder().decode(encoded);
		// Text shorter than the IV cannot be split. Text that holds the IV but is too short for
		// the tag is refused by doFinal with an AEADBadTagException.
		if (all.length < IV_SIZE) {
			throw new GeneralSecurityException("Encrypted text too short");
		}
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, all, 0, IV_SIZE));
		return new String(c.doFinal(all, IV_SIZE, all.length - IV_SIZE), StandardCharsets.UTF_8);
	}
}
