/*
 * Checks SearchAnswerParser and SearchAnswerWriter on a full answer, on a bare error, on malformed
 * input, and SearchAnswerUtils when it builds or marks a failed answer. The parser skips unknown
 * keys, accepts loose forms such as an upper-case segment type or a quoted boolean, and drops a
 * CSL link missing its id. The writer flattens snippets, dates and ds6w facet values into strings,
 * so the text written after one parse must read back and rewrite to the same text.
 */
package com.lanvebex.federated_search.search_utils.answer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.search_utils.ErrorMessage;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A search answer read by SearchAnswerParser and written by SearchAnswerWriter.
 */
class SearchAnswerParserTest {

	/**
	 * Unknown keys extra and other must be skipped; the second CSL has no id, and the last text
	 * segment uses upper-case SEG, a quoted true and an asterisk in its content.
	 */
	private static final String ANSWER = "{\"infos\":{\"name\":\"fed\",\"service\":\"search\",\"status\":true,\"time\":\"10ms\",\"nhits\":42,"
			+ "\"nresults\":2,\"estimated\":true,\"next_start\":\"ns\",\"timelimit\":\"0x10\","
			+ "\"timestamp\":[{\"vault\":\"v1\",\"time\":\"t1\",\"unixtime\":11},{\"vault\":\"v2\",\"time\":\"t2\",\"unixtime\":12}],"
			+ "\"indexingDate\":{\"v1\":100,\"error\":{\"errorCode\":\"E\",\"errorMessage\":\"m\"}},"
			+ "\"sources\":[{\"name\":\"s1\",\"status\":true,\"url\":\"http://s1\",\"nhits\":2},"
			+ "{\"name\":\"s2\",\"status\":false,\"error\":{\"errorCode\":\"E2\",\"errorMessage\":\"down\"},\"extra\":[1]}]},"
			+ "\"results\":[{\"sort\":{\"sortValue\":[\"a\",\"b\"],\"sortType\":[\"string\",\"date\"]},\"attributes\":["
			+ "{\"format\":\"attribute\",\"name\":\"title\",\"type\":\"string\",\"value\":\"Doc\"},"
			+ "{\"format\":\"attribute\",\"name\":\"path\",\"type\":\"string\",\"value\":[\"a\",\"b\"],\"dispValue\":[\"A\",\"B\"]},"
			+ "{\"format\":\"ds6w_facet\",\"name\":\"ds6w:created\",\"type\":\"date\",\"field\":\"implicit\",\"value\":[\"2020\",\"01\"]},"
			+ "{\"format\":\"snippet\",\"name\":\"snip\",\"type\":\"text\",\"text\":[{\"type\":\"seg\",\"content\":\"foo\",\"highlighted\":false},"
			+ "{\"type\":\"cut\"},{\"type\":\"SEG\",\"content\":\"b*ar\",\"highlighted\":\"true\"}]}],"
			+ "\"csls\":[{\"uri\":\"u1\",\"type\":\"t\",\"id\":\"i\",\"service\":\"s\",\"attributes\":{\"k\":\"v\"}},{\"uri\":\"u2\",\"type\":\"t\"}]}],"
			+ "\"facets\":[{\"sixw\":\"ds6w:what/ds6w:type\",\"type\":\"string\",\"field\":\"implicit\",\"object\":[\"Doc\",\"Sub\"],\"count\":5,"
			+ "\"globalCount\":9,\"dispValue\":[\"D\",\"S\"],\"sources\":[\"s1\",\"s2\"]}],\"other\":{}}";

	/**
	 * Collects what SearchAnswerWriter writes through a JSON generator into a string.
	 */
	static String write(JSONAnswer answer) {
		return com.lanvebex.federated_search.TestJson.write(g -> SearchAnswerWriter.write(g, answer));
	}

	@Test
	void readsWritesAndReadsBack() throws Exception {
		JSONAnswer answer = SearchAnswerParser.parse(ANSWER);
		assertTrue(answer.isOk());
		// nhits from the JSON is found in nmatches.
		assertEquals(42, answer.infos.nmatches);
		// The time limit is given in hexadecimal, 0x10, and read as 16.
		assertEquals(16L, answer.infos.timeLimit);
		// Timestamps are keyed by vault name.
		assertEquals(12L, answer.infos.timestamp.get("v2").unixtime);
		assertEquals(100L, answer.infos.indexingDate.date.get("v1"));
		assertEquals("E2", answer.infos.getSourceInfo(1).error.getCode());
		JSONHit hit = answer.getHit(0);
		assertEquals(Arrays.asList("string", "date"), hit.sort.getSortTypeInfo());
		assertEquals(Arrays.asList("a", "b"), hit.attributes.get(1).value);
		assertEquals(3, hit.attributes.get(3).text.size());
		assertTrue(hit.attributes.get(3).text.get(2).highlighted);
		// Only the CSL with an id is kept.
		assertEquals(1, hit.csls.size());
		assertEquals("v", hit.csls.get(0).attributes.get("k"));
		assertEquals(9, answer.facets.get(0).globalCount);
		assertEquals(Arrays.asList("D", "S"), answer.facets.get(0).getDispValueHierarchical());

		hit.addDateAttribute("due", "1", "2", "2020", "Jan 2, 2020");
		String written = write(answer);
		// The snippet is written as one string: the cut becomes three dots, the highlighted
		// segment is wrapped in asterisks, and the asterisk inside b*ar is removed.
		assertTrue(written.contains("\"value\":\"foo...*bar*\""), written);
		// The date attribute is written as month, day and year joined by slashes, next to its
		// display value.
		assertTrue(written.contains("\"value\":\"1/2/2020\",\"dispValue\":\"Jan 2, 2020\""), written);
		// A ds6w facet value list is joined with slashes.
		assertTrue(written.contains("\"value\":\"2020/01\""), written);
		JSONAnswer read = SearchAnswerParser.parse(written);
		assertTrue(read.isOk());
		assertEquals(9, read.facets.get(0).globalCount);
		assertEquals(answer.facets, read.facets);
		assertEquals(written, write(read));
	}

	@Test
	void parseError() throws Exception {
		// parseError skips keys before error and throws ParsingException when no error block is
		// found.
		ErrorMessage error = SearchAnswerParser.parseError("{\"other\":[1],\"error\":{\"errorCode\":\"C\",\"errorMessage\":\"M\"}}");
		assertEquals("C", error.getCode());
		assertEquals("M", error.getMessage());
		assertThrows(ParsingException.class, () -> SearchAnswerParser.parseError("{\"other\":1}"));
	}

	@Test
	void refusesMalformedAnswers() {
		// An answer that is not an object, an unknown text segment type, or a facet that is not an
		// object all fail with ParsingException.
		assertThrows(ParsingException.class, () -> SearchAnswerParser.parse("[]"));
		assertThrows(ParsingException.class, () -> SearchAnswerParser.parse("{\"results\":[{\"attributes\":[{\"text\":[{\"type\":\"bold\"}]}]}]}"));
		assertThrows(ParsingException.class, () -> SearchAnswerParser.parse("{\"facets\":[1]}"));
	}

	@Test
	void createAndSetErrorMessage() throws Exception {
		// With no answer, create returns a failed answer with FS_GENERIC_ERROR.
		JSONAnswer empty = SearchAnswerUtils.create(null, null, "src", "search", "1ms");
		assertFalse(empty.infos.status);
		assertEquals("FS_GENERIC_ERROR", empty.infos.error.getCode());
		// The written infos block starts with status, then name and service, then the error.
		assertTrue(write(empty).startsWith("{\"infos\":{\"status\":false,\"name\":\"src\",\"service\":\"search\",\"error\":{"), write(empty));

		JSONAnswer answer = SearchAnswerParser.parse("{\"infos\":{\"nhits\":2},\"results\":[{\"attributes\":[]}]}");
		// With an answer and no error, create marks it ok and keeps its one hit.
		JSONAnswer ok = SearchAnswerUtils.create(answer, null, "src", "search", "1ms");
		assertTrue(ok.infos.status);
		assertNull(ok.infos.error);
		assertEquals(1, ok.getNbHit());
		// Passing an error drops the hits.
		JSONAnswer failed = SearchAnswerUtils.create(answer, new ErrorMessage("E", "m"), "src", "search", "1ms");
		assertEquals(0, failed.getNbHit());
		assertEquals("E", failed.infos.error.getCode());
		// The full answer, which parsed as ok, still gets status false from create.
		assertFalse(SearchAnswerUtils.create(SearchAnswerParser.parse(ANSWER), null, "src", "search", "1ms").infos.status);

		// setErrorMessage empties the hits and sets nhits to 0, so isOk turns false.
		SearchAnswerUtils.setErrorMessage(answer, new ErrorMessage("E", "m"));
		assertEquals(0, answer.getNbHit());
		assertEquals(0, answer.infos.nhits);
		assertFalse(answer.isOk());
	}
}
