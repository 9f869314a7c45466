/*
 * Checks how AttrName2CVName splits a slash-separated lineage into attribute name and full
 * lineage, and how it escapes both, with the colon written as _58_ and the slash as _47_.
 */
package com.lanvebex.federated_search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Attribute names to search server names.
 */
class AttrName2CVNameTest {

	@Test
	void convertsNames() {
		AttrName2CVName lineage = new AttrName2CVName("ds6w/ds6w:label");
		assertEquals("ds6w:label", lineage.getAttrName());
		assertEquals("ds6w/ds6w:label", lineage.getPredicateFullLineage());
		assertEquals("ds6w_58_label", lineage.getCVName());
		assertEquals("ds6w_47_ds6w_58_label", lineage.getCVFullLineageName());

		AttrName2CVName plain = new AttrName2CVName("Title");
		assertEquals("Title", plain.getCVName());
		assertEquals("", plain.getPredicateFullLineage());

		assertEquals("ds6w_58_label", new AttrName2CVName("ds6w:Label", true).getCVName());
		// A character that has no escape gives an empty name here rather than an exception.
		assertEquals("", new AttrName2CVName("é").getCVName());
		assertEquals("ds6w:n", new AttrName2CVName("ds6w/x", "a/xds6w:n").getCVName());
	}
}
