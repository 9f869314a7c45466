/*
 * Checks how a Tag6wParser subclass built with the prefix ds6w walks Category and
 * SynthesisCategory trees. The levels run sixw, field, an xsd: type, then values. The interpreter
 * is called once per value node with the value path from the top value down, so a child value
 * yields its own result right after its parent's. The category path argument can supply the
 * leading levels instead of the tree.
 */
package com.lanvebex.federated_search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.exalead.searchapi.xmlv10.client.Category;
import com.exalead.searchapi.xmlv10.client.SynthesisCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A caller's Tag6wParser walking category trees, one result per object level.
 */
class Tag6wParserTest {

	static class Ds6wParser extends Tag6wParser {
		Ds6wParser() {
			super("ds6w");
		}
	}

	/**
	 * Builds a Category with an empty map and 0 for the last two constructor arguments.
	 */
	static Category node(String title, Category... children) {
		return new Category(title, Arrays.asList(children), Collections.emptyMap(), 0);
	}

	static SynthesisCategory synthesis(String title, SynthesisCategory... children) {
		return new SynthesisCategory(title, Arrays.asList(children));
	}

	@Test
	void categoryTree() {
		// Renders title, sixw path, field, type and value path into one string; the last argument
		// is unused here.
		Tag6wParser.Interpreter<Category, String> interpreter = (category, sixw, field, type, value, nl) -> category.getTitle() + "@"
				+ String.join("/", sixw) + "|" + field + "|" + type + "|" + String.join("/", value);
		List<Category> tree = Arrays.asList(node("ds6w:where", node("implicit", node("xsd:string", node("Europe", node("France")), node("Asia")))),
				node("other", node("implicit", node("xsd:string", node("skipped")))));
		Ds6wParser parser = new Ds6wParser();
		// France follows Europe with the value path Europe/France, the type loses its xsd: prefix,
		// and the branch titled other yields nothing.
		assertEquals(Arrays.asList("Europe@ds6w:where|implicit|string|Europe", "France@ds6w:where|implicit|string|Europe/France",
				"Asia@ds6w:where|implicit|string|Asia"), parser.parseCategory(new ArrayList<>(), Tag6wParser.CATEGORY_HANDLER, "root", tree, interpreter));
		// the category path sets the state, and the parser is back where it was after each call
		assertEquals(Arrays.asList("42@ds6w:what|explicit|int|42"), parser.parseCategory(new ArrayList<>(), Tag6wParser.CATEGORY_HANDLER,
				"ds6w/ds6w:what", Arrays.asList(node("explicit", node("xsd:int", node("42")))), interpreter));
		// An empty tree gives null rather than an empty list.
		assertNull(parser.parseCategory(new ArrayList<>(), Tag6wParser.CATEGORY_HANDLER, "ds6w", Collections.emptyList(), interpreter));
	}

	@Test
	void synthesisCategoryTree() {
		Tag6wParser.Interpreter<SynthesisCategory, String> interpreter = (category, sixw, field, type, value, nl) -> String.join("/", sixw) + "|"
				+ String.join("/", value);
		List<SynthesisCategory> tree = Arrays.asList(synthesis("ds6w:who",
				synthesis("ds6w:owner", synthesis("implicit", synthesis("xsd:string", synthesis("alice", synthesis("x")), synthesis("bob"))))));
		// Synthesis categories here nest two sixw levels, so the sixw passed is
		// ds6w:who/ds6w:owner.
		assertEquals(Arrays.asList("ds6w:who/ds6w:owner|alice", "ds6w:who/ds6w:owner|alice/x", "ds6w:who/ds6w:owner|bob"),
				new Ds6wParser().parseCategory(new ArrayList<>(), Tag6wParser.SYNTHESIS_CATEGORY_HANDLER, "ds6w", tree, interpreter));
	}
}
