/*
 * Checks CSL queries read by CSLQueryParamParser, checked, and written back by
 * CSLQueryParamWriter. check requires a label, uris and link_types, and refuses query and
 * resourceid_not_in. Parsing the written text and checking it again must give the same values.
 */
package com.lanvebex.federated_search.search_utils.query;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static com.lanvebex.federated_search.TestJson.parser;
import static com.lanvebex.federated_search.TestJson.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.stream.JsonParser;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * CSL queries.
 */
class CSLQueryParamTest {

	/**
	 * Parses into a fresh CSLQueryParam, checks it with null, and closes the parser through
	 * try-with-resources.
	 */
	static CSLQueryParam checked(String json) throws Exception {
		try (JsonParser parser = parser(json)) {
			CSLQueryParam param = CSLQueryParamParser.parseJSON(parser, new CSLQueryParam());
			param.check(null);
			return param;
		}
	}

	@Test
	void parsesChecksWritesAndReadsBack() throws Exception {
		CSLQueryParam param = checked("{\"label\":\"c\",\"uris\":[\"u1\",\"u2\"],\"link_types\":[\"l1\",\"l2\"],"
				+ "\"refine\":{\"ds6w:a\":{\"object\":\"x\",\"type\":\"string\"}}}");
		// The written query goes through the same parse and check, so the writer must emit every
		// key the check needs.
		CSLQueryParam read = checked(write(g -> CSLQueryParamWriter.writeCSLQueryParam(g, param)));
		assertEquals(Arrays.asList("u1", "u2"), read.getURIs());
		assertEquals(Arrays.asList("l1", "l2"), read.getLinkTypes());
		assertEquals("c", read.getLabel());
		// The refine block keyed ds6w:a reads back as one entry.
		assertEquals(1, read.getRefine().get("ds6w:a").size());
	}

	@Test
	void checkRefusesMissingOrForbiddenParameters() {
		// Without link_types, without uris, or with query or resourceid_not_in, the code is
		// FS_INVALID_QUERY; only a missing label has its own code.
		assertEquals("FS_INVALID_QUERY", errorCode(() -> checked("{\"label\":\"c\",\"uris\":[\"u1\"]}")));
		assertEquals("FS_INVALID_QUERY", errorCode(() -> checked("{\"label\":\"c\",\"link_types\":[\"l1\"]}")));
		assertEquals("FS_INVALID_QUERY", errorCode(() -> checked("{\"label\":\"c\",\"uris\":[\"u1\"],\"link_types\":[\"l1\"],\"query\":\"q\"}")));
		assertEquals("FS_INVALID_QUERY",
				errorCode(() -> checked("{\"label\":\"c\",\"uris\":[\"u1\"],\"link_types\":[\"l1\"],\"resourceid_not_in\":[\"r\"]}")));
		assertEquals("FS_INVALID_QUERY__NO_LABEL", errorCode(() -> checked("{\"uris\":[\"u1\"],\"link_types\":[\"l1\"]}")));
	}
}
