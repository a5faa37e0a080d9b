/*
 * Tests StringMap: values put under a plain key or under a group, field and index, read back as
 * text or as numbers, with defaults for missing, empty or bad values, and copying between maps.
 */
package com.evnolio.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringMapTest {

	@Test
	void typedValuesUnderIndexedKeys() {
		StringMap map = new StringMap();
		// This form stores under "group.field[index]", so the key here is code.cnt[0], as the get
		// of "code.nm[1]" below shows.
		map.put("code", "cnt", 0, 2);
		map.put("code", "amt", 1, 5000000000L);
		map.put("code", "rate", 1, 7.5f);
		map.put("code", "nm", 1, "신용");

		assertEquals("신용", map.get("code.nm[1]"));
		assertEquals(2, map.getInt("code", "cnt", 0));
		assertEquals(5000000000L, map.getLong("code", "amt", 1));
		assertEquals(7.5f, map.getFloat("code", "rate", 1));
		// getKeys returns the keys in sorted order, not in the order they were put.
		assertArrayEquals(new String[] { "code.amt[1]", "code.cnt[0]", "code.nm[1]", "code.rate[1]" }, map.getKeys());
		assertTrue(map.toString().contains("[code.nm[1]] = [신용]\n"));
		// toString writes "[key] = [value]" lines ending in \n, and toHTML ends each with <br>
		// before the newline.
		assertTrue(map.toHTML().contains("[code.cnt[0]] = [2]<br>\n"));
	}

	@Test
	void missingEmptyAndBadValues() {
		StringMap map = new StringMap();
		map.put("empty", "");
		map.put("text", "null");
		map.put("bad", "12a");

		// A get with a default treats an empty value and the text "null" like a key that is
		// absent.
		assertEquals("d", map.get("empty", "d"));
		assertEquals("d", map.get("text", "d"));
		assertEquals("d", map.get("none", "d"));
		// Text that is not a whole number reads as 0, and a given default is returned only for an
		// absent key.
		assertEquals(0, map.getInt("bad"));
		assertEquals(0L, map.getLong("none"));
		assertEquals(9, map.getInt("none", 9));
		assertEquals(0f, map.getFloat("bad"));
		// put returns the value it replaced
		assertEquals(0, map.put("n", 3));
		assertEquals(3, map.put("n", 4));
	}

	@Test
	void addAllOrListedKeys() {
		StringMap from = new StringMap();
		from.put("a", "1");
		from.put("b", "2");
		StringMap to = new StringMap();
		to.put("a", "0");

		// The list names keys separated by commas; only those are copied, a key absent from the
		// source is still added with a null value, and "a" stays as it was.
		to.add(from, "b,c");
		assertEquals("0", to.get("a"));
		assertEquals("2", to.get("b"));
		assertTrue(to.containsKey("c"));
		assertNull(to.get("c"));

		// With no list every key is copied, replacing values already in the target.
		to.add(from);
		assertEquals("1", to.get("a"));
	}
}
