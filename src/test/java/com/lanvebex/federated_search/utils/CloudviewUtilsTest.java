/*
 * Checks the meta readers on a hit built from the stub classes, with one single-valued meta and
 * one two-valued meta, and checks escapeSlash.
 */
package com.lanvebex.federated_search.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.exalead.searchapi.xmlv10.client.Hit;
import com.exalead.searchapi.xmlv10.client.Meta;
import com.exalead.searchapi.xmlv10.client.MetaValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The metas of a search server's hit.
 */
class CloudviewUtilsTest {

	/**
	 * One meta with one value, one with two values, and no category groups.
	 */
	static final Hit HIT = new Hit(Map.of("one", new Meta(Arrays.asList(new MetaValue("v"))),
			"two", new Meta(Arrays.asList(new MetaValue("a"), new MetaValue("b")))), Collections.emptyMap());

	@Test
	void getMeta() {
		assertEquals("v", CloudviewUtils.getMeta(HIT, "one"));
		// getMeta returns null for a meta with two values rather than picking one.
		assertNull(CloudviewUtils.getMeta(HIT, "two"));
		assertEquals("d", CloudviewUtils.getMeta(HIT, "missing", "d"));
		// A null hit gives the default instead of throwing.
		assertEquals("d", CloudviewUtils.getMeta(null, "one", "d"));
	}

	@Test
	void getMetasAndEscapeSlash() {
		assertArrayEquals(new String[] { "a", "b" }, CloudviewUtils.getMetas(HIT, "two"));
		// A missing meta gives an empty array, not null.
		assertArrayEquals(new String[0], CloudviewUtils.getMetas(HIT, "missing"));
		assertArrayEquals(new String[] { "d" }, CloudviewUtils.getMetas(null, "two", new String[] { "d" }));
		List<String> values = new ArrayList<>(Arrays.asList("a/b/c", "d"));
		assertEquals(Arrays.asList("a_47_b_47_c", "d"), CloudviewUtils.escapeSlash(values));
		// escapeSlash turns each slash into _47_ inside the list it is given, so the caller's list
		// changes too.
		assertEquals("a_47_b_47_c", values.get(0));
	}
}
