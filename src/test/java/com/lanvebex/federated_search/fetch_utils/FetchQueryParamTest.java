/*
 * Checks FetchQueryParamParser, FetchQueryParam.check and FetchQueryParamWriter together. A fetch
 * query is parsed, then check validates it and cuts its id list to the window set by start and
 * nresults, then the writer writes it back. Refusals are compared by error code.
 */
package com.lanvebex.federated_search.fetch_utils;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static com.lanvebex.federated_search.TestJson.parser;
import static com.lanvebex.federated_search.TestJson.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.fcs.Mode;

import jakarta.json.stream.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Fetch queries.
 */
class FetchQueryParamTest {

	/**
	 * Parses into a fresh FetchQueryParam, with null for the last two arguments; check is not
	 * called here.
	 */
	static FetchQueryParam parse(String json) throws Exception {
		try (JsonParser parser = parser(json)) {
			return FetchQueryParamParser.parseJSON(parser, new FetchQueryParam(), null, null);
		}
	}

	static FetchQueryParam checked(String json) throws Exception {
		FetchQueryParam param = parse(json);
		param.check(null);
		return param;
	}

	@Test
	void parsesChecksAndWrites() throws Exception {
		// physicalid is accepted as the id list, and the query given is not kept.
		FetchQueryParam param = checked("{\"label\":\"f\",\"physicalid\":[\"a\",\"b\",\"c\",\"d\",\"e\"],\"start\":2,"
				+ "\"fcs_url_mode\":\"REDIRECT\",\"enable_mono_sixw\":true,\"query\":\"ignored\",\"source\":[\"s1\",\"s2\"]}");
		// check keeps the ids from start 2 to the end, then sets nresults to the three kept and
		// start back to 0.
		assertEquals(Arrays.asList("c", "d", "e"), new ArrayList<>(param.getResourceID()));
		assertEquals(3, param.getNresults());
		assertEquals(0, param.getStart());
		assertEquals(Mode.REDIRECT, param.getFCSURLMode());
		assertTrue(param.isMono6W());
		String written = write(g -> FetchQueryParamWriter.writeFetchQueryParam(g, param));
		// The writer puts the ids first under resourceid and writes the query as empty.
		assertTrue(written.startsWith("{\"resourceid\":[\"c\",\"d\",\"e\"],\"label\":\"f\",\"query\":\"empty\""), written);
		assertTrue(written.endsWith("\"source\":[\"s1\",\"s2\"]}"), written);
	}

	@Test
	void trimsIdsToStartAndNresults() throws Exception {
		// start 1 with nresults 1 keeps only the second id.
		assertEquals(Arrays.asList("b"), new ArrayList<>(checked("{\"label\":\"f\",\"resourceid\":[\"a\",\"b\",\"c\"],\"start\":1,\"nresults\":1}").getResourceID()));
		List<String> ids = new ArrayList<>();
		// 10,001 ids with no nresults are cut to 10,000, and an explicit nresults of 10001 is
		// refused below.
		for (int i = 0; i <= 10_000; i++) {
			ids.add("\"id" + i + "\"");
		}
		FetchQueryParam many = checked("{\"label\":\"f\",\"resourceid\":[" + String.join(",", ids) + "]}");
		assertEquals(10_000, many.getResourceID().size());
		assertEquals(10_000, many.getNresults());
	}

	@Test
	void checkRefusesBadParameters() {
		assertEquals("FS_INVALID_QUERY__NO_QUERY", errorCode(() -> checked("{\"label\":\"f\"}")));
		// A start at or past the end leaves no ids, which is refused like a missing id list.
		assertEquals("FS_INVALID_QUERY__NO_QUERY", errorCode(() -> checked("{\"label\":\"f\",\"resourceid\":[\"a\",\"b\"],\"start\":2}")));
		assertEquals("FS_INVALID_QUERY__INVALID_NRESULT", errorCode(() -> checked("{\"label\":\"f\",\"resourceid\":[\"a\"],\"nresults\":10001}")));
		// A lowercase fcs_url_mode value fails during parsing with FS_PARSING_ERROR.
		assertEquals("FS_PARSING_ERROR", errorCode(() -> parse("{\"fcs_url_mode\":\"direct\"}")));
	}
}
