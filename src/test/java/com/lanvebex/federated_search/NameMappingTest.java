/*
 * Checks NameMapping's reversible escaping of field names and facet values. It also checks how
 * bracketed attribute names in a query are rewritten. An escaped bracket is kept without its
 * backslash, and quoted text is left alone.
 */
package com.lanvebex.federated_search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import org.junit.jupiter.api.Test;

/**
 * Escaping of field names and facet values, and the mapping of bracketed attributes.
 */
class NameMappingTest {

	/**
	 * Feeds the query to a fresh QueryMappingProcessor and returns the rewritten text it holds
	 * afterwards.
	 */
	static String mapping(String query) throws FederatedSearchException {
		NameMapping.QueryMappingProcessor processor = new NameMapping.QueryMappingProcessor();
		NameMapping.mapping(query, processor);
		return processor.getQuery();
	}

	@Test
	void escapesAndUnescapes() throws Exception {
		assertEquals("My_46_Tag_95_1", NameMapping.escapeFieldName("My.Tag_1"));
		assertEquals("My.Tag_1", NameMapping.unescapeFieldName("My_46_Tag_95_1"));
		assertEquals("my_32_tag", NameMapping.convertFieldName2CVName("My Tag"));
		// The true flag lowercases the name.
		assertEquals("ab", NameMapping.escapeFieldName("AB", true));
		// Facet values keep the space and é that field names refuse; only the slash and underscore
		// are escaped here, and unescapeFieldName reverses that.
		assertEquals("a_47_b_95_c é", NameMapping.escapeFacetValue("a/b_c é"));
		assertEquals("a/b_c é", NameMapping.unescapeFieldName(NameMapping.escapeFacetValue("a/b_c é")));
		assertThrows(FederatedSearchException.class, () -> NameMapping.escapeFieldName("é"));
		// An escape missing its closing underscore is refused.
		assertThrows(FederatedSearchException.class, () -> NameMapping.unescapeFieldName("a_46"));
	}

	@Test
	void mapsBracketedAttributes() throws Exception {
		assertEquals("x [z] my_32_tag y", mapping("x \\[z] [My Tag] y"));
		assertEquals("x my_32_tag y [z]", mapping("x [My Tag] y \\[z]"));
		assertEquals("[a] my_46_tag:v \"[in quotes]\" [b]", mapping("\\[a] [My.Tag]:v \"[in quotes]\" \\[b]"));
		// An unclosed bracket is left as written, while nested brackets are refused.
		assertEquals("x [unclosed", mapping("x [unclosed"));
		assertThrows(InvalidQueryException.class, () -> mapping("[a[b]]"));
	}
}
