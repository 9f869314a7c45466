/*
 * Checks navigate queries in two stages: parseJSON builds a ParsedNavigateParam from a streaming
 * JSON parser, and checkParameters then validates how patterns and orders chain the primitives.
 * Shape errors such as duplicate ids, duplicate pattern names or a mistyped version fail while
 * parsing with ParsingException. Chaining errors fail only in the check with
 * InvalidQueryException, so a query can parse and still be refused.
 */
package com.lanvebex.federated_search.navigate_utils;

import static com.lanvebex.federated_search.TestJson.parser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.exceptions.ParsingException;

import jakarta.json.stream.JsonParser;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Navigate queries.
 */
class NavigateParserTest {

	/**
	 * Shared prefix with two input ids, a label and a numeric version; the refusal cases that drop
	 * it also drop the version.
	 */
	private static final String BASE = "\"input_physical_ids\":[\"A\",\"B\"],\"label\":\"nav\",\"version\":3,";
	/**
	 * Primitive 1 filters on types with a slash and on two attribute maps, the first repeating key
	 * k and the second empty; primitive 2 returns a rel.
	 */
	private static final String PRIMITIVES = "\"primitives\":[{\"navigate_to_rel\":{\"id\":1,\"filter\":"
			+ "{\"bo_type\":[\"a/b\",\"c\"],\"bo_attrs\":[{\"k\":\"v\",\"k\":\"w\"},{}],\"rel_attrs\":{\"r\":\"1\"}}}},"
			+ "{\"navigate_from_rel\":{\"id\":2,\"mode\":\"return_rel\"}}]";

	/**
	 * The try-with-resources closes the JSON parser even when parseJSON throws.
	 */
	static ParsedNavigateParam parse(String json) throws ParsingException {
		try (JsonParser parser = parser(json)) {
			return NavigateParser.parseJSON(parser, JSONUtils.logger);
		}
	}

	static void check(String json) throws Exception {
		parse(json).checkParameters();
	}

	@Test
	void parsesLinksAndChecks() throws Exception {
		// Order 10 ends with primitive 2, and pattern P1 reaches it through orderid 10; the keys
		// unknown and select_unit show that an unknown block is skipped and a known one still
		// read.
		ParsedNavigateParam param = parse("{" + BASE + PRIMITIVES + ",\"orders\":{\"10\":[{\"id\":1,\"iter\":-1},{\"id\":2}]},"
				+ "\"patterns\":{\"P1\":[{\"id\":1,\"iter\":2},{\"orderid\":10}],\"P2\":[{\"id\":1}]},"
				+ "\"patternFlags\":{\"P1\":{\"flags\":[\"returnPaths\",\"nextStartpf_2_0_40\"]}},"
				+ "\"patternTypeFilters\":{\"P1\":{\"typesToReturn\":[\"x/y\"],\"filterLinksOn\":\"both\"},\"P2\":{}},"
				+ "\"flags\":[\"countCVcalls\"],\"select_unit\":{\"u\":\"mm\"},\"unknown\":{\"a\":1}}");
		param.checkParameters();

		// Version 3 here counts as not ahead of the client.
		assertEquals(0, param.isVersionAheadOfClient.intValue());
		// The primitive with id 1 is read at index 1, so the list is looked up by primitive id.
		ParsedNavigateFilter filter = param.primitives.get(1).filter;
		// A slash in a type name comes back as _47_, so a/b becomes a_47_b.
		assertEquals(Arrays.asList("a_47_b", "c"), filter.bo_type);
		// The empty attribute map is dropped, and of the repeated key k only the first value v is
		// kept.
		assertEquals(1, filter.bo_attrs.size());
		assertEquals("v", filter.bo_attrs.get(0).attrValue(0));
		// The name joins the primitive key and its mode with an underscore.
		assertEquals("navigate_from_rel_return_rel", param.primitives.get(2).name);

		ParsedNavigatePattern p1 = param.patterns.get(0);
		// The second entry of P1 is the orderid reference, whose last primitive is primitive 2,
		// the last id of order 10.
		assertSame(param.primitives.get(2), p1.orders.get(1).getLastPrimitive());
		assertTrue(p1.flags.returnPaths);
		// The flag nextStartpf_2_0_40 yields pagination that applies to 2 and 0 and starts at 40;
		// P2 has no flags, so returnPaths stays false.
		assertTrue(p1.flags.pagigation.applies(2, 0, true));
		assertEquals(40, p1.flags.pagigation.start);
		assertFalse(param.patterns.get(1).flags.returnPaths);

		assertEquals(Arrays.asList("x_47_y"), param.patternTypeFilters.get("P1").toReturn);
		assertEquals("both", param.patternTypeFilters.get("P1").linkFilteringMode);
		// An empty type-filter block for P2 sets isNotReturnPreferred.
		assertTrue(param.patternTypeFilters.get("P2").isNotReturnPreferred);
		assertEquals("mm", param.selectUnit.get("u"));
		// The query gives no attributes, so the defaults apply.
		assertEquals(NavigateConstants.DEFAULT_ATTRIBUTES, param.attributes);
	}

	@Test
	void refusesBadQueries() {
		// Two primitives sharing id 1 fail while parsing even though their keys differ.
		assertThrows(ParsingException.class, () -> parse("{" + BASE + "\"primitives\":[{\"navigate_to_rel\":{\"id\":1}},{\"navigate_to_sr\":{\"id\":1}}]}"));
		assertThrows(ParsingException.class, () -> parse("{" + BASE + PRIMITIVES + ",\"patterns\":{\"P\":[{\"id\":1}],\"P\":[{\"id\":2}]}}"));
		assertThrows(ParsingException.class, () -> parse("{\"version\":\"3\"}"));
		// a primitive returning a rel in the middle of the orders, or applied twice
		assertThrows(InvalidQueryException.class, () -> check("{" + BASE + PRIMITIVES + ",\"patterns\":{\"P\":[{\"id\":2},{\"id\":1}]}}"));
		// Primitive 2 returns a rel, so repeating it with iter 2 is refused, as is a pattern with
		// no orders.
		assertThrows(InvalidQueryException.class, () -> check("{" + BASE + PRIMITIVES + ",\"patterns\":{\"P\":[{\"id\":1},{\"id\":2,\"iter\":2}]}}"));
		assertThrows(InvalidQueryException.class, () -> check("{" + BASE + PRIMITIVES + ",\"patterns\":{\"P\":[]}}"));
		// an order naming no primitive
		assertThrows(InvalidQueryException.class, () -> check("{" + BASE + PRIMITIVES + ",\"patterns\":{\"P\":[{\"id\":7}]}}"));
		// Without the version and with a single input id, the query parses but fails the check.
		assertThrows(InvalidQueryException.class, () -> check("{\"input_physical_ids\":[\"A\"],\"label\":\"nav\"," + PRIMITIVES + "}"));
		// Primitives may be one object instead of an array; an unknown mode, or a role filter on
		// navigate_from_sr, fails the check.
		assertThrows(InvalidQueryException.class, () -> check("{" + BASE + "\"primitives\":{\"navigate_to_sr\":{\"id\":3,\"mode\":\"bad\"}}}"));
		assertThrows(InvalidQueryException.class,
				() -> check("{" + BASE + "\"primitives\":{\"navigate_from_sr\":{\"id\":3,\"type\":\"X\",\"filter\":{\"role\":[\"r\"]}}}}"));
	}
}
