/*
 * Checks DebugQueryParser reading debug parameters both from a JSON stream and from a form
 * parameter map, with login parameters kept per source.
 */
package com.lanvebex.federated_search.debug_utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.federated_search.exceptions.ParsingException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Debug queries, from JSON and from a form.
 */
class DebugQueryParserTest {

	@Test
	void parsesJsonAndForm() throws Exception {
		String json = "{\"label\":\"dbg\",\"tenant\":\"T1\",\"source\":[\"S1\",\"S2\"],\"login\":{\"S1\":{\"client_id\":\"c\"}},\"other\":[1]}";
		// The second argument maps S1 to a key set holding client_id, which is what comes back for
		// S1, and the unknown other key is skipped.
		DebugQueryParamInterface param = DebugQueryParser.parseJSON(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
				Map.of("S1", Set.of("client_id")));
		assertEquals("dbg", param.getLabel());
		assertEquals("T1", param.getTenant());
		assertEquals(Arrays.asList("S1", "S2"), param.getSource());
		assertEquals(Map.of("client_id", "c"), param.getLoginParameter().getLoginParameter("S1"));

		// Form values arrive as string arrays: source takes every value as its list, and label
		// takes its single value.
		DebugQueryParamInterface form = DebugQueryParser.parseParameter(Map.of("label", new String[] { "L" }, "source", new String[] { "S1", "S2" }));
		assertEquals("L", form.getLabel());
		assertEquals(Arrays.asList("S1", "S2"), form.getSource());
	}

	@Test
	void refusesRepeatedLabelAndBadJson() {
		// Two label values are refused, and so is truncated JSON passed as a string.
		assertThrows(ParsingException.class, () -> DebugQueryParser.parseParameter(Map.of("label", new String[] { "a", "b" })));
		assertThrows(ParsingException.class, () -> DebugQueryParser.parseJSON("{\"label\":"));
	}
}
