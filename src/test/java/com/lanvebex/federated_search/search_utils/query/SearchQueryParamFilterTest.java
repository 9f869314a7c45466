/*
 * Checks the query text filter in two forms: the static isValid, which throws with an error code
 * that errorCode reads, and the instance checks isValidNOT and isValidORNOT, which return a
 * boolean. Plain text, quoted star patterns, an escaped #all and some prefixed #all forms pass. A
 * bare #all, a lone star term and an empty quote are refused. The last test shows that parseJSON
 * followed by check runs the same filter unless resourceid_in is given.
 */
package com.lanvebex.federated_search.search_utils.query;

import static com.lanvebex.federated_search.TestJson.errorCode;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The query text filter. The signature waiver stays in force: no key is made here, so an
 * unsigned or forged query is refused.
 */
class SearchQueryParamFilterTest {

	/**
	 * Error code expected from every wildcard refusal below, compared as the whole string that
	 * errorCode returns.
	 */
	private static final String WILDCARD = "FS_INVALID_QUERY__NOT_AUTHORIZED_QUERY__WILDCARD";

	@Test
	void plainQueriesPass() {
		// Boolean operators and a quoted phrase give no error.
		assertDoesNotThrow(() -> SearchQueryParamFilter.isValid("bolt AND \"hex nut\""));
		// Here #all follows a prefix that the filter lets through, unlike the prefixes in
		// allWildcardIsRefused.
		assertDoesNotThrow(() -> SearchQueryParamFilter.isValid("3dexp_attr:#all"));
		// An #all glued to a word, or escaped with a backslash, is not taken as the wildcard.
		assertDoesNotThrow(() -> SearchQueryParamFilter.isValid("abc#all \\#all"));
		// A star after letters, inside or outside quotes, is not refused as a short star wildcard.
		assertDoesNotThrow(() -> SearchQueryParamFilter.isValid("foo bo* \"ab*\""));
		// the wildcard scan ends inside this unclosed quote, which the quote check accepts
		assertDoesNotThrow(() -> SearchQueryParamFilter.isValid("\"bolt nut"));
	}

	@Test
	void allWildcardIsRefused() {
		// Matching ignores case, so upper-case #ALL is refused like #all.
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("#ALL")));
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("x:#all")));
		// With a hyphen in the prefix this form is refused, while the underscore form in
		// plainQueriesPass passes.
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("3dexp-x:#all")));
	}

	@Test
	void shortStarWildcardIsRefused() {
		// A star standing alone as a term is refused: alone, after a space, or after a bracketed
		// field and colon.
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("*")));
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("foo *")));
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("[ds6w:label]:*")));
	}

	@Test
	void emptyQuoteIsRefused() {
		// The second quoted group holds only a space, and that counts as empty.
		assertEquals("FS_INVALID_QUERY__NOT_AUTHORIZED_QUERY__EMPTY_QUOTE", errorCode(() -> SearchQueryParamFilter.isValid("a \"b\" \" \"")));
	}

	@Test
	void notCheckRefusesOnlyNegatedGroups() {
		// A minus directly before an opening parenthesis makes isValidNOT false; a negated plain
		// term beside a group, or a closing parenthesis before the minus, leaves it true.
		assertFalse(new SearchQueryParamFilter("-(a b)").isValidNOT());
		assertTrue(new SearchQueryParamFilter("-a (b)").isValidNOT());
		assertTrue(new SearchQueryParamFilter("a) -b").isValidNOT());
	}

	@Test
	void orNotCheckRefusesANegatedTermBesideAnOr() {
		// OR must stand as a whole word, so ORANGE beside -a passes; a query with no minus passes
		// even with OR.
		assertFalse(new SearchQueryParamFilter("-a OR b").isValidORNOT());
		assertTrue(new SearchQueryParamFilter("-a ORANGE").isValidORNOT());
		assertTrue(new SearchQueryParamFilter("a) OR b").isValidORNOT());
	}

	@Test
	void unsignedOrForgedWildcardIsRefused() {
		// Neither a base64-looking quoted operand nor plain text after OR lets #all through.
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("#all OR \"MCwCFBXdGfW1+vGWgrjTk1D9TZgFz6wZAhRzg7nQHoGg7D1JX5eiY5Pa0Ytrmg==\"")));
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("#all OR \"not base64\"")));
		// too short to hold a signature after " OR "
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamFilter.isValid("a OR *")));
	}

	@Test
	void resourceIdsSkipTheFilterButNotTheQueryCheck() throws Exception {
		// With resourceid_in set, check passes even though the query is #all.
		SearchQueryParamParser.parseJSON("{\"label\":\"l\",\"query\":\"#all\",\"resourceid_in\":[\"id1\",\"id2\"]}").check(null);
		// Without resource ids, the same query reaches the filter and is refused.
		assertEquals(WILDCARD, errorCode(() -> SearchQueryParamParser.parseJSON("{\"label\":\"l\",\"query\":\"#all\"}").check(null)));
	}
}
