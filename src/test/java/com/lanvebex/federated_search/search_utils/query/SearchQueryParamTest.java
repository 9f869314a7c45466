/*
 * Round-trips search parameters. parseJSON or parseParameters builds a SearchQueryParamInterface,
 * and check validates it and also normalizes it, filling order defaults and copying one order
 * direction over several fields. SearchQueryParamWriter then turns it back into JSON, which
 * parseJSON reads again to the same text. Per-source parameters travel in a separate
 * ParserSearchSpecificParameter: parseJSON fills it, and the writer is handed its collection of
 * specific queries.
 */
package com.lanvebex.federated_search.search_utils.query;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.exceptions.ParsingException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Search query parameters parsed from JSON or a form, checked, and written back.
 */
class SearchQueryParamTest {

	/**
	 * Writes param through the shared JSON test helper, with specific as the per-source queries;
	 * most tests pass null.
	 */
	static String write(SearchQueryParamInterface param, Collection<SearchSourceParamParser.SpecificQuery> specific) {
		return com.lanvebex.federated_search.TestJson.write(g -> SearchQueryParamWriter.writeSearchQueryParam(g, param, specific));
	}

	/**
	 * Parses and then checks with a null argument, so errors from either step reach errorCode.
	 */
	static SearchQueryParamInterface checked(String json) throws Exception {
		SearchQueryParamInterface param = SearchQueryParamParser.parseJSON(json);
		param.check(null);
		return param;
	}

	@Test
	void parsesChecksWritesAndReadsBack() throws Exception {
		// start is given as the string 0x2 and is read back as 2, and the unknown key with nested
		// values is accepted by parseJSON.
		SearchQueryParamInterface param = SearchQueryParamParser.parseJSON("{\"label\":\"l1\",\"query\":\"bolt AND nut\",\"start\":\"0x2\","
				+ "\"nresults\":20,\"order_field\":[\"ds6w:modified\",\"ds6w:label\"],\"order_by\":[\"asc\",\"desc\"],"
				+ "\"refine\":{\"ds6w:what/ds6w:type\":[{\"object\":\"Document\",\"type\":\"string\"},{\"object\":\"Part\",\"type\":\"string\"}]},"
				+ "\"select_exclude_synthesis_only\":[\"ds6w:type\",\"ds6w:project\"],"
				+ "\"source\":[\"3dspace\",\"swym\"],\"tenant\":\"T1\",\"unknown\":{\"a\":[1,{\"b\":2}]}}");
		// check(true) succeeds here because a tenant is present; SuggestParserTest shows
		// check(true) refusing a missing tenant.
		param.check(true);

		String written = write(param, null);
		// Reads the written text through the InputStream overload of parseJSON.
		SearchQueryParamInterface read = SearchQueryParamParser.parseJSON(new ByteArrayInputStream(written.getBytes(StandardCharsets.UTF_8)));
		read.check(true);
		assertEquals("l1", read.getLabel());
		assertEquals("bolt AND nut", read.getQuery());
		assertEquals("T1", read.getTenant());
		assertEquals(2, read.getStart());
		assertEquals(20, read.getNresults());
		assertEquals(Arrays.asList("3dspace", "swym"), read.getSource());
		assertEquals(Arrays.asList("ds6w:modified", "ds6w:label"), read.getMultiOrderField());
		assertEquals(Arrays.asList(Order.asc, Order.desc), read.getMultiOrderBy());
		// The input gave no locale, yet en comes back.
		assertEquals("en", read.getLocale());
		// select_exclude_synthesis_only sets both the flag and the list of fields.
		assertTrue(read.getWithExcludeSynthesisOnly());
		assertEquals(Arrays.asList("ds6w:type", "ds6w:project"), read.getSelectExcludeSynthesis());
		List<RefineTagger> refines = read.getRefine().get("ds6w:what/ds6w:type");
		assertEquals(2, refines.size());
		// Each refine entry's object comes back as a one-element list, and with no field given its
		// field is RefineTagger.IMPLICIT_FIELD.
		assertEquals(Arrays.asList("Part"), refines.get(1).getObject());
		assertEquals(RefineTagger.IMPLICIT_FIELD, refines.get(1).getField());
		// getSelectPredicate holds ds6w:label, which the input lists only as an order field.
		assertTrue(read.getSelectPredicate().contains("ds6w:label"));
		// Writing the read-back object gives the same text, so writer and parser agree over a
		// second round.
		assertEquals(written, write(read, null));
	}

	@Test
	void checkRefusesBadParameters() {
		// One error code per rule: missing label, missing query, nresults of 1001, and a negative
		// start.
		assertEquals("FS_INVALID_QUERY__NO_LABEL", errorCode(() -> checked("{\"query\":\"a\"}")));
		assertEquals("FS_INVALID_QUERY__NO_QUERY", errorCode(() -> checked("{\"label\":\"l\"}")));
		assertEquals("FS_INVALID_QUERY__INVALID_NRESULT", errorCode(() -> checked("{\"label\":\"l\",\"query\":\"a\",\"nresults\":1001}")));
		assertEquals("FS_INVALID_QUERY__INVALID_START", errorCode(() -> checked("{\"label\":\"l\",\"query\":\"a\",\"start\":-1}")));
		// Order cases that are refused: relevance with asc, alone or after another field; three
		// fields with two directions; a field with no colon.
		assertEquals("FS_INVALID_QUERY__INVALID_ORDER",
				errorCode(() -> checked("{\"label\":\"l\",\"query\":\"a\",\"order_field\":\"relevance\",\"order_by\":\"asc\"}")));
		assertEquals("FS_INVALID_QUERY__INVALID_ORDER",
				errorCode(() -> checked("{\"label\":\"l\",\"query\":\"a\",\"order_field\":[\"a:b\",\"relevance\"],\"order_by\":\"asc\"}")));
		assertEquals("FS_INVALID_QUERY__INVALID_ORDER",
				errorCode(() -> checked("{\"label\":\"l\",\"query\":\"a\",\"order_field\":[\"a:b\",\"c:d\",\"e:f\"],\"order_by\":[\"asc\",\"desc\"]}")));
		assertEquals("FS_INVALID_QUERY__INVALID_ORDER",
				errorCode(() -> checked("{\"label\":\"l\",\"query\":\"a\",\"order_field\":\"nocolon\",\"order_by\":\"asc\"}")));
		// Asking for select_synthesis and select_exclude_synthesis together is refused.
		assertEquals("FS_INVALID_QUERY__INVALID_SELECT",
				errorCode(() -> checked("{\"label\":\"l\",\"query\":\"a\",\"select_synthesis\":\"x\",\"select_exclude_synthesis\":\"y\"}")));
	}

	@Test
	void checkNormalizesOrders() throws Exception {
		// relevance with no order_by gets desc.
		assertEquals(Arrays.asList(Order.desc),
				checked("{\"label\":\"l\",\"query\":\"a\",\"order_field\":\"relevance\"}").getMultiOrderBy());
		// A single order_by value is copied to each order field, and getOrderField returns the
		// first field.
		SearchQueryParamInterface broadcast = checked("{\"label\":\"l\",\"query\":\"a\",\"order_field\":[\"a:b\",\"c:d\"],\"order_by\":\"asc\"}");
		assertEquals(Arrays.asList(Order.asc, Order.asc), broadcast.getMultiOrderBy());
		assertEquals("a:b", broadcast.getOrderField());
	}

	@Test
	void formParameters() throws Exception {
		// A LinkedHashMap rather than Map.of, so that a key can be added after the first parse.
		Map<String, String[]> form = new LinkedHashMap<>();
		form.put("query", new String[] { "bolt" });
		form.put("source", new String[] { "s1", "s2" });
		form.put("order_field", new String[] { "ds6w:label", "ds6w:created" });
		form.put("order_by", new String[] { "desc" });
		form.put("nresults", new String[] { "10" });
		// A form with no label gets debug-get, one order_by value covers both fields as in JSON,
		// and nresults arrives as the string 10.
		SearchQueryParamInterface param = SearchQueryParamParser.parseParameters(form);
		param.check(null);
		assertEquals("debug-get", param.getLabel());
		assertEquals(Arrays.asList("s1", "s2"), param.getSource());
		assertEquals(Arrays.asList(Order.desc, Order.desc), param.getMultiOrderBy());
		assertEquals(10, param.getNresults());

		// Unlike parseJSON, parseParameters throws ParsingException on an unknown key.
		form.put("unknown", new String[] { "x" });
		assertThrows(ParsingException.class, () -> SearchQueryParamParser.parseParameters(form));
	}

	@Test
	void specificSourceParameterIsWrittenBackOncePerSource() throws Exception {
		SearchSourceParamParser.ParserSearchSpecificParameter specific = new SearchSourceParamParser.ParserSearchSpecificParameter();
		// additional_query is moved out of S1 into its own getter, and the empty object is dropped
		// from the stored query, which is wrapped under the source name.
		SearchQueryParamInterface param = SearchQueryParamParser.parseJSON("{\"label\":\"l\",\"query\":\"a\",\"specific_source_parameter\":"
				+ "{\"S1\":{\"additional_query\":\"[ds6w:type]:Doc\",\"k\":1,\"arr\":[1,[2]],\"empty\":{}},\"S2\":{\"z\":true}},\"locale\":\"fr\"}",
				null, specific);
		assertEquals("fr", param.getLocale());
		SearchSourceParamParser.SpecificQuery s1 = specific.getSpecificQuery("S1");
		assertEquals("[ds6w:type]:Doc", s1.getSpecificQueryFedSearch().getAdditionalQuery());
		assertEquals("{\"S1\":{\"k\":1,\"arr\":[1,[2]]}}", s1.getQuery().toString());

		// The writer gets the specific queries that the parser collected, and the output is
		// checked by parsing it into a fresh collector.
		String written = write(param, specific.getSpecificQueries());
		assertTrue(written.contains("\"specific_source_parameter\":{"), written);
		SearchSourceParamParser.ParserSearchSpecificParameter read = new SearchSourceParamParser.ParserSearchSpecificParameter();
		SearchQueryParamParser.parseJSON(written, null, read);
		assertEquals(s1.getQuery(), read.getSpecificQuery("S1").getQuery());
		// S2 had no additional_query, so it comes back whole under its name.
		assertEquals("{\"S2\":{\"z\":true}}", read.getSpecificQuery("S2").getQuery().toString());
	}
}
