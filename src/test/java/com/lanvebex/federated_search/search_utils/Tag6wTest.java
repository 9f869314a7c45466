/*
 * Checks how Tag6w splits a tag path: the segments after ds6w up to the field word form the sixw,
 * followed by the field, the type without its xsd: prefix, and the object. The refine id is the
 * path after ds6w. Equality and hash code follow these parts, so a path given as a string and as
 * an array with extra leading segments are the same tag.
 */
package com.lanvebex.federated_search.search_utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Parsing of ds6w tag paths.
 */
class Tag6wTest {

	@Test
	void parsesATagPath() {
		Tag6w tag = new Tag6w("ds6w/obj/document/Title/explicit/xsd:string/Test-01");
		assertEquals("obj/document/Title", tag.getSixw());
		assertEquals("explicit", tag.getField());
		assertEquals("string", tag.getType());
		assertEquals(Arrays.asList("Test-01"), tag.getObject());
		assertEquals("obj/document/Title/explicit/xsd:string/Test-01", tag.getENOVIARefineId());
		// Segments before ds6w are skipped, so the prefix element changes nothing.
		Tag6w same = new Tag6w(new String[] { "prefix", "ds6w", "obj", "document", "Title", "explicit", "xsd:string", "Test-01" });
		assertEquals(tag, same);
		assertEquals(tag.hashCode(), same.hashCode());
		assertNotEquals(tag, new Tag6w("ds6w/obj/document/Title/explicit/xsd:string/Test-02"));
		// An object of several segments is joined again with slashes.
		assertEquals("a/b", new Tag6w("ds6w/x/implicit/xsd:string/a/b").getConcatenateObject());
		// A path without ds6w gives an empty sixw rather than null.
		assertEquals("", new Tag6w("no/sixw/here").getSixw());
		assertEquals(new Tag6w("x", "string", "implicit", null), new Tag6w("x", "string", "implicit", null));
	}

	@Test
	void sortBySixw() {
		Tag6w b = new Tag6w("ds6w/b/implicit/xsd:string/x");
		Tag6w a = new Tag6w("ds6w/a/implicit/xsd:string/y");
		List<Tag6w> tags = new ArrayList<>(Arrays.asList(b, a));
		// sortBySixw returns the list ordered by sixw, a before b.
		assertEquals(Arrays.asList(a, b), Tag6w.sortBySixw(tags));
	}
}
