/*
 * Checks suggest-result parameters parsed from JSON or from a form and then checked with a null
 * argument. The parsed object drops synthesis selections and the indexing-date flag even when the
 * JSON sets them, and check demands exactly one order field.
 */
package com.lanvebex.federated_search.search_utils.query;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Suggest-result queries, from JSON and from a form.
 */
class SuggestResultQueryParamTest {

	@Test
	void parsesAndChecks() throws Exception {
		SuggestResultQueryParam param = SuggestResultQueryParamParser.parseJSON("{\"label\":\"s\",\"query\":\"bol\",\"order_field\":\"ds6w:label\","
				+ "\"select_synthesis\":[\"a\",\"b\"],\"with_indexing_date\":true,\"source\":[\"s1\",\"s2\"]}");
		param.check(null);
		assertEquals(Arrays.asList("ds6w:label"), param.getMultiOrderField());
		assertEquals(Arrays.asList("s1", "s2"), param.getSource());
		// select_synthesis and with_indexing_date in the JSON do not survive: the selection is
		// empty and both flags read false.
		assertTrue(param.getSelectSynthesis().isEmpty());
		assertFalse(param.getWithSynthesis());
		assertFalse(param.getWithIndexingDate());

		// As with search parameters, a form without a label gets debug-get.
		SuggestResultQueryParam form = SuggestResultQueryParamParser.parseParameters(Map.of("query", new String[] { "bol" },
				"order_field", new String[] { "ds6w:label" }));
		form.check(null);
		assertEquals("debug-get", form.getLabel());
	}

	@Test
	void needsExactlyOneOrderField() {
		// Both a missing order_field and two order fields give the order error.
		assertEquals("FS_INVALID_QUERY__INVALID_ORDER", errorCode(() -> SuggestResultQueryParamParser.parseJSON("{\"label\":\"s\",\"query\":\"bol\"}").check(null)));
		assertEquals("FS_INVALID_QUERY__INVALID_ORDER",
				errorCode(() -> SuggestResultQueryParamParser.parseJSON("{\"label\":\"s\",\"query\":\"bol\",\"order_field\":[\"a:b\",\"c:d\"]}").check(null)));
	}
}
