/*
 * Checks recent-content queries read from JSON or form values and then checked. check fills
 * defaults: a zero interval becomes 300 seconds, a missing mode becomes recent, an unsupported
 * version becomes 1, and the order and result count take fixed values. It refuses an interval
 * above 86400 seconds, a mode not spelled exactly, and a missing select_predicate, but none of
 * these checks apply when with_indexing_date is true.
 */
package com.lanvebex.federated_search.recent_utils;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.search_utils.query.Order;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Recent-content queries.
 */
class RecentContentParserTest {

	/**
	 * Parses with a null second argument and checks with null, the combination the default and
	 * refusal cases use.
	 */
	static RecentContentParam checked(String json) throws Exception {
		RecentContentParam param = RecentContentParser.parseJSON(json, null);
		param.check(null);
		return param;
	}

	@Test
	void parsesAndChecks() throws Exception {
		RecentContentParam param = RecentContentParser.parseJSON("{\"label\":\"r\",\"tenant\":\"T1\",\"mode\":\"timestamp\",\"delta_time_interval\":86400,"
				+ "\"select_predicate\":[\"ds6w:label\",\"ds6w:created\"],\"select_type\":[\"a\",\"b\"],\"version\":2,\"source\":[\"s1\",\"s2\"]}", null);
		param.check(true);
		assertEquals("timestamp", param.getMode());
		assertEquals(86400, param.getDeltaTimeIntervalInSec());
		assertEquals(Arrays.asList("a", "b"), param.getSelectType());
		assertEquals(2, param.getVersion());
		assertEquals(Arrays.asList("s1", "s2"), param.getSource());
		// The query sets no order or result count, so check gives a single descending order and
		// 1000 results.
		assertEquals(Arrays.asList(Order.desc), param.getMultiOrderBy());
		assertEquals(1000, param.getNresults());

		// A single string select_predicate is taken as a one-element list; the interval 0 becomes
		// 300 and version 7 falls back to 1.
		RecentContentParam defaults = checked("{\"select_predicate\":\"ds6w:label\",\"delta_time_interval\":0,\"version\":7}");
		assertEquals(300, defaults.getDeltaTimeIntervalInSec());
		assertEquals("recent", defaults.getMode());
		assertEquals(1, defaults.getVersion());
	}

	@Test
	void checkRefusesBadParameters() throws Exception {
		// 86401 is refused while 86400 passed above, so 86400 seconds is the upper bound.
		assertEquals("FS_INVALID_QUERY__RECENT_DELTA_TIME_INTERVAL",
				errorCode(() -> checked("{\"select_predicate\":\"ds6w:label\",\"delta_time_interval\":86401}")));
		// Mode is case sensitive: Recent is refused though recent is the default.
		assertEquals("FS_INVALID_QUERY__NO_MODE", errorCode(() -> checked("{\"select_predicate\":\"ds6w:label\",\"mode\":\"Recent\"}")));
		assertEquals("FS_INVALID_QUERY__INVALID_SELECT", errorCode(() -> checked("{}")));
		// the checks do not apply when the indexing date is asked for
		checked("{\"with_indexing_date\":true}");
	}

	@Test
	void formParameters() throws Exception {
		// Each form value is an array; select_predicate keeps both values in order.
		RecentContentParam param = RecentContentParser.parseParameter(Map.of("delta_time_interval", new String[] { "60" },
				"select_predicate", new String[] { "a", "b" }, "label", new String[] { "L" }, "source", new String[] { "s1" }));
		param.check(null);
		assertEquals(60, param.getDeltaTimeIntervalInSec());
		assertEquals(Arrays.asList("a", "b"), param.getSelectPredicate());
		assertEquals("L", param.getLabel());
		// A key that takes one value fails during parsing when given two.
		assertThrows(ParsingException.class, () -> RecentContentParser.parseParameter(Map.of("mode", new String[] { "recent", "timestamp" })));
	}
}
