/*
 * Tests the SEED cipher at the block level against the RFC 4269 example, then Cypher's text form:
 * uppercase hex in whole 16-byte blocks, with the key taken from the settings or passed in.
 */
package com.evnolio.common.seed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CypherTest {

	@Test
	void seedBlockMatchesRfc4269() {
		byte[] block = new byte[16];
		for (int i = 0; i < 16; i++) block[i] = (byte) i;
		int[] roundKey = new int[32];
		// Key and block are those of the RFC 4269 example whose cipher text is checked below.
		SEED.SeedRoundKey(roundKey, new byte[16]);

		SEED.Encrypt(block, roundKey);
		// toHexString writes uppercase hex inside square brackets.
		assertEquals("[5EBAC6E0054E166819AFF1CC6D346CDB]", Cypher.toHexString(block));
		SEED.Decrypt(block, roundKey);
		assertEquals("[000102030405060708090A0B0C0D0E0F]", Cypher.toHexString(block));
	}

	@Test
	void textRoundTripWithSettingsKey() {
		String text = "loan=3000&name=홍길동";
		String enc = Cypher.Encrypt(text);

		assertTrue(enc.matches("[0-9A-F]+"), enc);
		// Each 16-byte block becomes 32 hex characters, so the length is always a multiple of 32.
		assertEquals(0, enc.length() % 32);
		assertEquals(text, Cypher.Decrypt(enc));
	}

	@Test
	void givenKeyDiffersFromSettingsKey() {
		String text = "0123456789abcdef";
		String enc = Cypher.Encrypt(text, "otherkey");

		// a whole block of text still gets a block of padding
		assertEquals(64, enc.length());
		assertNotEquals(Cypher.Encrypt(text), enc);
		assertEquals(text, Cypher.Decrypt(enc, "otherkey"));
		// Decrypting without a key uses a key other than "otherkey", so the text does not come
		// back.
		assertNotEquals(text, Cypher.Decrypt(enc));

		// a key shorter than eight bytes
		assertEquals(text, Cypher.Decrypt(Cypher.Encrypt(text, "key"), "key"));
	}
}
