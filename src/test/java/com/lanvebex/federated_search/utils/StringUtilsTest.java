/*
 * Checks the string helpers: join, case conversion that ignores the default locale, ${name}
 * substitution from Properties and from system properties, random alphanumeric strings, and a
 * consistent hash from a name to a bucket.
 */
package com.lanvebex.federated_search.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * String helpers.
 */
class StringUtilsTest {

	@Test
	void join() {
		// join writes a null item as the text null and keeps empty items, so two separators end up
		// side by side.
		assertEquals("a,null,,b", StringUtils.join(",", "a", null, "", "b"));
		assertEquals("null,b", StringUtils.join(",", null, "b"));
		assertEquals("", StringUtils.join(","));
		assertEquals("x", StringUtils.join(",", "x"));
		assertEquals("a--b", StringUtils.join("-", Arrays.asList("a", "", "b")));
		assertEquals("null-b", StringUtils.join("-", Arrays.asList(null, "b")));
		// A null collection joins to the empty string.
		assertEquals("", StringUtils.join("-", (java.util.Collection<String>) null));
	}

	@Test
	void caseHelpersUseTheRootLocale() {
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr"));
		try {
			assertArrayEquals(new String[] { "I", "ID" }, StringUtils.toUpperCase("i", "id"));
			assertArrayEquals(new String[] { "i" }, StringUtils.toLowerCase("I"));
		} finally {
			// Restores the default so that later tests see the original locale.
			Locale.setDefault(before);
		}
	}

	@Test
	void subst() {
		Properties properties = new Properties();
		properties.setProperty("a", "${b}");
		properties.setProperty("b", "x");
		properties.setProperty("blank", " ");
		// Substitution is recursive, so ${a} gives ${b} and then x. An unknown name, a name with a
		// blank value and the unclosed ${a are all left as written.
		assertEquals("1x2${missing}3${blank}4${a", StringUtils.subst(properties, "1${a}2${missing}3${blank}4${a"));
		assertNull(StringUtils.subst(properties, null));
		// System properties are also expanded recursively: the inner reference resolves to in, so
		// the outer one becomes in/x.
		System.setProperty("string.utils.test", "${string.utils.inner}/x");
		System.setProperty("string.utils.inner", "in");
		assertEquals("in/x", StringUtils.expandSystemProperty("string.utils.test"));
		assertEquals("[in/x]", StringUtils.expandSystemProperties("[${string.utils.test}]"));
		// An unset property gives null.
		assertNull(StringUtils.expandSystemProperty("string.utils.unset"));
	}

	@Test
	void random() {
		// 200 characters, letters and digits only; a length of zero gives the empty string.
		String random = StringUtils.random(200);
		assertEquals(200, random.length());
		assertTrue(random.matches("[A-Za-z0-9]+"), random);
		assertEquals("", StringUtils.random(0));
	}

	@Test
	void consistentHash() {
		// Counts the names whose bucket changes when the bucket count goes from 10 to 11.
		int moved = 0;
		for (int i = 0; i < 1000; i++) {
			int bucket = StringUtils.consistentHash("name" + i, 10);
			assertTrue(bucket >= 0 && bucket < 10);
			assertEquals(bucket, StringUtils.consistentHash("name" + i, 10));
			moved += bucket == StringUtils.consistentHash("name" + i, 11) ? 0 : 1;
		}
		// one more bucket moves about a tenth of the names
		assertTrue(moved > 30 && moved < 200, "moved " + moved);
		// Zero buckets give 0 rather than throwing.
		assertEquals(0, StringUtils.consistentHash("name", 0));
	}
}
