/*
 * Checks CommonQueryParamParser.parseRefineMap on the two JSON shapes a refine map can take. In
 * one, an object's keys name the sixw and each value is one refine or an array of them. In the
 * other, an array holds refines that carry their own sixw and are grouped under it. Malformed
 * input must raise ParsingException. The RefineTagger constructor rules are also checked directly.
 */
package com.lanvebex.common;

import static com.lanvebex.federated_search.TestJson.parser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.search_utils.query.RefineTagger;

import jakarta.json.stream.JsonParser;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Refines, in both accepted shapes, and the RefineTagger rules.
 */
class CommonQueryParamParserTest {

	/**
	 * Passes an empty LinkedHashMap, whose insertion order the key-order check in
	 * arrayGroupedBySixw relies on. try-with-resources closes the parser even when parsing throws.
	 */
	static Map<String, List<RefineTagger>> refines(String json) throws ParsingException {
		try (JsonParser parser = parser(json)) {
			return CommonQueryParamParser.parseRefineMap(new LinkedHashMap<>(), parser, "refine", JSONUtils.logger);
		}
	}

	@Test
	void objectKeyedBySixw() throws Exception {
		Map<String, List<RefineTagger>> map = refines("{\"ds6w:what/ds6w:type\":{\"object\":\"Document\",\"type\":\"string\"},"
				+ "\"ds6w:created\":[{\"object\":\"2020/2021\",\"type\":\"date\",\"excluded\":true},"
				+ "{\"object\":[\"a\",\"b\"],\"type\":\"string\",\"disptext\":{\"x\":[1]},\"other\":2}]}");
		RefineTagger type = map.get("ds6w:what/ds6w:type").get(0);
		// No field is given in either shape, yet this refine is expected to get IMPLICIT_FIELD and
		// the first ds6w:created refine EXPLICIT_FIELD.
		assertEquals(RefineTagger.IMPLICIT_FIELD, type.getField());
		List<RefineTagger> created = map.get("ds6w:created");
		// The date value "2020/2021" is split at the slash into two values.
		assertEquals(Arrays.asList("2020", "2021"), created.get(0).getObject());
		assertEquals(RefineTagger.EXPLICIT_FIELD, created.get(0).getField());
		assertTrue(created.get(0).isExcluded());
		// The unknown keys disptext and other are skipped with their nested values, and excluded
		// is false when absent.
		assertEquals(Arrays.asList("a", "b"), created.get(1).getObject());
		assertFalse(created.get(1).isExcluded());
	}

	@Test
	void arrayGroupedBySixw() throws Exception {
		Map<String, List<RefineTagger>> map = refines("[{\"sixw\":\"ds6w:a\",\"object\":\"x\",\"type\":\"string\"},"
				+ "{\"sixw\":\"ds6w:b/c\",\"object\":\"y\",\"type\":\"string\",\"field\":[\"f1\",\"f2\"]},"
				+ "{\"sixw\":\"ds6w:a\",\"object\":\"z\",\"type\":\"string\"}]");
		// Keys follow first appearance, and the second ds6w:a refine joins the existing list as
		// its second element.
		assertEquals(Arrays.asList("ds6w:a", "ds6w:b/c"), Arrays.asList(map.keySet().toArray()));
		assertEquals(Arrays.asList("z"), map.get("ds6w:a").get(1).getObject());
		assertEquals(Arrays.asList("f1", "f2"), map.get("ds6w:b/c").get(0).getField());
	}

	@Test
	void badRefinesAreRefused() {
		// sixw given by the key and again in the object
		assertThrows(ParsingException.class, () -> refines("{\"ds6w:a\":{\"sixw\":\"ds6w:b\",\"object\":\"x\",\"type\":\"string\"}}"));
		// anonymous: no sixw at all
		assertThrows(ParsingException.class, () -> refines("[{\"object\":\"x\",\"type\":\"string\"}]"));
		// no type
		assertThrows(ParsingException.class, () -> refines("{\"ds6w:a\":{\"object\":\"x\"}}"));
		// An array holding an array instead of refine objects is refused, and so is a bare string,
		// which is neither shape.
		assertThrows(ParsingException.class, () -> refines("[[{\"sixw\":\"ds6w:a\",\"object\":\"x\",\"type\":\"string\"}]]"));
		assertThrows(ParsingException.class, () -> refines("\"ds6w:a\""));
	}

	@Test
	void refineTaggerRules() {
		// Built directly with a null sixw and type date, the single value is split in two and the
		// field defaults to IMPLICIT_FIELD.
		RefineTagger date = new RefineTagger(null, Arrays.asList("2020/2021"), "date", null, false);
		assertEquals(Arrays.asList("2020", "2021"), date.getObject());
		assertEquals(RefineTagger.IMPLICIT_FIELD, date.getField());
		assertEquals(RefineTagger.EXPLICIT_FIELD, new RefineTagger("ds6w:a", Arrays.asList("x"), "string", null, false).getField());
		// A blank type makes the tagger invalid, and so does a null object list.
		assertFalse(new RefineTagger("ds6w:a", Arrays.asList("x"), " ", null, false).isValid());
		assertFalse(new RefineTagger("ds6w:a", null, "string", null, false).isValid());
	}
}
