package com.lanvebex.federated_search.search_utils.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.JSONUtils;

import jakarta.json.stream.JsonGenerator;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job Q1: search query parameters parsed from JSON or a form, checked, and written back.
 */
class SearchQueryParamTest {

	static String write(SearchQueryParamInterface param, Collection<SearchSourceParamParser.SpecificQuery> specific) {
		StringWriter out = new StringWriter();
		try (JsonGenerator generator = JSONUtils.GENERATOR_FACTORY.createGenerator(out)) {
			SearchQueryParamWriter.writeSearchQueryParam(generator, param, specific);
		}
		return out.toString();
	}

	@Test
	void parsesChecksWritesAndReadsBack() throws Exception {
		SearchQueryParamInterface param = SearchQueryParamParser.parseJSON("{\"label\":\"l1\",\"query\":\"bolt AND nut\",\"start\":\"0x2\","
				+ "\"nresults\":20,\"order_field\":[\"ds6w:modified\",\"ds6w:label\"],\"order_by\":[\"asc\",\"desc\"],"
				+ "\"refine\":{\"ds6w:what/ds6w:type\":[{\"object\":\"Document\",\"type\":\"string\"},{\"object\":\"Part\",\"type\":\"string\"}]},"
				+ "\"source\":[\"3dspace\",\"swym\"],\"tenant\":\"T1\",\"unknown\":{\"a\":[1,{\"b\":2}]}}");
		param.check(true);

		SearchQueryParamInterface read = SearchQueryParamParser.parseJSON(write(param, null));
		read.check(true);
		assertEquals("l1", read.getLabel());
		assertEquals("bolt AND nut", read.getQuery());
		assertEquals("T1", read.getTenant());
		assertEquals(2, read.getStart());
		assertEquals(20, read.getNresults());
		assertEquals(Arrays.asList("3dspace", "swym"), read.getSource());
		assertEquals(Arrays.asList("ds6w:modified", "ds6w:label"), read.getMultiOrderField());
		assertEquals(Arrays.asList(Order.asc, Order.desc), read.getMultiOrderBy());
		assertEquals("en", read.getLocale());
		List<RefineTagger> refines = read.getRefine().get("ds6w:what/ds6w:type");
		assertEquals(2, refines.size());
		assertEquals(Arrays.asList("Part"), refines.get(1).getObject());
		assertEquals(RefineTagger.IMPLICIT_FIELD, refines.get(1).getField());
		assertTrue(read.getSelectPredicate().contains("ds6w:label"));
		assertEquals(write(param, null), write(read, null));
	}
}
