/*
 * Exercises the JSONUtils streaming helpers. Scalar readers accept numbers and booleans written as
 * strings. List readers flatten nested arrays and take a lone value as a one-element list. Key
 * iteration can skip unknown values, object and array callbacks are checked, and the list writers
 * are checked on null, empty and one-element lists.
 */
package com.lanvebex.federated_search;

import static com.lanvebex.federated_search.TestJson.parser;
import static com.lanvebex.federated_search.TestJson.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.search_utils.query.Order;

import jakarta.json.stream.JsonParser;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The JSON helpers that every parser rests on.
 */
class JSONUtilsTest {

	/**
	 * A parser standing just after the key of {"k": value}.
	 */
	static JsonParser value(String json) {
		// Two next() calls step past START_OBJECT and the KEY_NAME "k", so the helper under test
		// reads the value as if it had just consumed the key.
		JsonParser parser = parser("{\"k\":" + json + ",\"next\":1}");
		parser.next();
		parser.next();
		return parser;
	}

	@Test
	void numbersGivenAsStrings() throws Exception {
		// Strings holding numbers are decoded by prefix: 0x1F is hexadecimal 31, a leading zero
		// makes 010 octal 8, and -#10 is hexadecimal 16 negated.
		assertEquals(31, JSONUtils.parseInteger(value("\"0x1F\""), "k"));
		assertEquals(8, JSONUtils.parseInteger(value("\"010\""), "k"));
		assertEquals(-16L, JSONUtils.parseLong(value("\"-#10\""), "k"));
		// Surrounding spaces are trimmed, and boolean text is matched without regard to case.
		assertEquals(1.5, JSONUtils.parseDouble(value("\" 1.5 \""), "k"));
		assertTrue(JSONUtils.parseBool(value("\"TRUE\""), "k"));
		// Trailing letters, a boolean where a number is wanted, and a number where a boolean is
		// wanted are all refused.
		assertThrows(ParsingException.class, () -> JSONUtils.parseInteger(value("\"12abc\""), "k"));
		assertThrows(ParsingException.class, () -> JSONUtils.parseLong(value("true"), "k"));
		assertThrows(ParsingException.class, () -> JSONUtils.parseBool(value("1"), "k"));
	}

	@Test
	void listsAreFlattened() throws Exception {
		// Nested arrays are flattened in document order, and string elements are converted to the
		// element type.
		assertEquals(Arrays.asList(1, 2, 3), JSONUtils.parseListInteger(value("[1,[\"2\",[3]]]"), "k"));
		assertEquals(Arrays.asList(4L), JSONUtils.parseListLong(value("4"), "k"));
		assertEquals(Arrays.asList("a", "b", "c"), JSONUtils.parseListString(value("[\"a\",[\"b\",[\"c\"]]]"), "k"));
		// When given a default constant, null elements become that default; when given only the
		// enum class, a null element is refused.
		assertEquals(Arrays.asList(Order.asc, Order.desc, Order.desc), JSONUtils.parseListEnum(Order.desc, value("[\"asc\",null,[\"desc\"]]"), "k"));
		assertThrows(ParsingException.class, () -> JSONUtils.parseListEnum(Order.class, value("[null]"), "k"));
		// A number among strings is refused rather than converted.
		assertThrows(ParsingException.class, () -> JSONUtils.parseListString(value("[\"a\",1]"), "k"));
		// parseListListString keeps one level of nesting. Each inner array becomes a list, a bare
		// string becomes a one-element list, and an empty array stays empty. A bare string at the
		// top is refused.
		assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c"), Collections.emptyList()),
				JSONUtils.parseListListString(value("[[\"a\",\"b\"],\"c\",[]]"), "k"));
		assertThrows(ParsingException.class, () -> JSONUtils.parseListListString(value("\"a\""), "k"));
	}

	@Test
	void skipsAnUnknownKeyWithItsNestedValue() throws Exception {
		// The unknown value nests objects and arrays; skipUnknownKey must consume all of it so
		// that the next key read is label.
		JsonParser parser = parser("{\"unknown\":{\"a\":[1,{\"b\":[2]}],\"c\":{}},\"label\":\"x\"}");
		parser.next();
		JSONUtils.skipUnknownKey(parser, "ctx", JSONUtils.parseNextKey(parser, "ctx"));
		assertEquals("label", JSONUtils.parseNextKey(parser, "ctx"));
		assertEquals("x", JSONUtils.parseString(parser, "label"));
		// Once the object's last value is read, parseNextKey returns null.
		assertNull(JSONUtils.parseNextKey(parser, "ctx"));
	}

	@Test
	void parseObjectAndArrayCallbacks() throws Exception {
		StringBuilder seen = new StringBuilder();
		// The callback runs once per key with the parser on the key name, so getString yields the
		// key before parseString reads its value. The null argument is not reached for an object
		// input.
		JSONUtils.parseObjectOrArray(parser("{\"a\":\"1\",\"b\":\"2\"}"), (json, context) -> seen.append(json.getString()).append(JSONUtils.parseString(json, context)),
				null, "ctx");
		// Each element object is handed to the callback, which walks its keys; the empty object
		// adds nothing.
		JSONUtils.parseArrayObject(parser("[{\"c\":\"3\"},{}]"), "ctx", (json, context) -> {
			for (String key; (key = JSONUtils.parseNextKey(json, context)) != null;) {
				seen.append(key).append(JSONUtils.parseString(json, context));
			}
		});
		// Keys and values from both calls arrive in document order.
		assertEquals("a1b2c3", seen.toString());
		// A non-object element inside the array is refused, and so is an array where an object is
		// required.
		assertThrows(ParsingException.class, () -> JSONUtils.parseArrayObject(parser("[\"x\",{}]"), "ctx", (json, context) -> {}));
		assertThrows(ParsingException.class, () -> JSONUtils.parseObject(parser("[]"), "ctx", (json, context) -> {}));
	}

	@Test
	void writeHelpers() {
		assertEquals("{\"e2\":[],\"s\":\"a\",\"s2\":[\"a\"],\"m\":[\"a\",\"\"],\"o\":\"asc\",\"o2\":[]}", write(g -> {
			g.writeStartObject();
			// The null lists n and o3 are omitted, even with both flags true.
			JSONUtils.writeListString(g, "n", null, true, true);
			// An empty list with the two-flag defaults is omitted, while e2 with true writes [].
			JSONUtils.writeListString(g, "e", Collections.emptyList());
			JSONUtils.writeListString(g, "e2", Collections.emptyList(), true);
			// With flags false and true, a single element is written as a bare value; s2 with the
			// defaults writes an array.
			JSONUtils.writeListString(g, "s", Arrays.asList("a"), false, true);
			JSONUtils.writeListString(g, "s2", Arrays.asList("a"));
			// A null element is written as an empty string.
			JSONUtils.writeListString(g, "m", Arrays.asList("a", null));
			JSONUtils.writeListEnum(g, "o", Arrays.asList(Order.asc), false, true);
			JSONUtils.writeListEnum(g, "o2", Collections.<Order>emptyList(), true, true);
			JSONUtils.writeListEnum(g, "o3", null, true, true);
			g.writeEnd();
		}));
	}
}
