/*
 * Checks suggest content parameters from JSON and from a form. Query, field, tenant and sources
 * are read back as given. check refuses a missing query, or a blank field, with the no-query code,
 * and when passed true it also refuses a missing tenant.
 */
package com.lanvebex.federated_search.suggest_utils;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Suggest content queries.
 */
class SuggestParserTest {

	@Test
	void parsesAndChecks() throws Exception {
		SuggestContentParam param = SuggestParser.parseJSON("{\"query\":\"bol\",\"field\":\"ds6w:label\",\"tenant\":\"T1\",\"source\":[\"s1\",\"s2\"]}");
		// check(true) needs the tenant; the form below has none and is checked with null.
		param.check(true);
		assertEquals("bol", param.getQuery());
		assertEquals("ds6w:label", param.getField());
		assertEquals("T1", param.getTenant());
		assertEquals(Arrays.asList("s1", "s2"), param.getSource());

		SuggestContentParam form = SuggestParser.parseParameters(Map.of("query", new String[] { "bol" }, "field", new String[] { "ds6w:label" },
				"source", new String[] { "s1", "s2" }));
		form.check(null);
		assertEquals("bol", form.getQuery());
		assertEquals(Arrays.asList("s1", "s2"), form.getSource());
	}

	@Test
	void checkNeedsQueryFieldAndTenant() {
		assertEquals("FS_INVALID_QUERY__NO_QUERY", errorCode(() -> SuggestParser.parseJSON("{\"field\":\"ds6w:label\"}").check(null)));
		// A field holding only a space gives the no-query code, not a code about the field.
		assertEquals("FS_INVALID_QUERY__NO_QUERY", errorCode(() -> SuggestParser.parseJSON("{\"query\":\"bol\",\"field\":\" \"}").check(null)));
		assertEquals("FS_INVALID_QUERY__NO_TENANT", errorCode(() -> SuggestParser.parseJSON("{\"query\":\"bol\",\"field\":\"f\"}").check(true)));
	}
}
