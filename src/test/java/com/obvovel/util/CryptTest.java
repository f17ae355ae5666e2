/*
 * Checks that Crypt turns a password into Base64 text that hides it, gives the password back, and
 * refuses that text once one byte is changed.
 */
package com.obvovel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class CryptTest {

	/** The remembered password comes back from its encrypted form; an altered form is refused. */
	@Test
	void roundTripAndTamper() throws Exception {
		String enc = new Crypt().encrypt("pa55wörd");
		assertFalse(enc.contains("pa55"));
		assertEquals("pa55wörd", new Crypt().decrypt(enc));

		byte[] raw = Base64.getDecoder().decode(enc);
		// Flipping one bit of the last decoded byte, then re-encoding, must make decrypt fail.
		raw[raw.length - 1] ^= 1;
		assertThrows(java.security.GeneralSecurityException.class,
				() -> new Crypt().decrypt(Base64.getEncoder().encodeToString(raw)));
	}
}
