/*
 * Checks how Tag6wFacetUtils turns category trees of a search server answer into facets, and the
 * categories of one hit into facet attributes. A LeafFacetFunctor collects into a JSONAnswer and a
 * LeafHitFunctor into a JSONHit. processCategory and processCategoryRec each walk one named group,
 * return false when the group is unknown, and give the same facets for the same boolean. The
 * optional Tag6wValueInterface unescapes values and supplies display values, and select and
 * exclude lists filter by predicate.
 */
package com.lanvebex.federated_search.search_utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.exalead.searchapi.xmlv10.client.Category;
import com.exalead.searchapi.xmlv10.client.CategoryGroup;
import com.exalead.searchapi.xmlv10.client.Hit;
import com.exalead.searchapi.xmlv10.client.Meta;
import com.exalead.searchapi.xmlv10.client.MetaValue;
import com.exalead.searchapi.xmlv10.client.SearchAnswer;
import com.lanvebex.federated_search.AttrName2CVName;
import com.lanvebex.federated_search.search_utils.answer.HitFacet;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Facets of a search server's answer and of its hits.
 */
class Tag6wFacetUtilsTest {

	/**
	 * Builds a category with a title, children, an info map and a hit count; the short form gives
	 * zero hits and no infos.
	 */
	static Category node(String title, long hits, Map<String, String> infos, Category... children) {
		return new Category(title, Arrays.asList(children), infos, hits);
	}

	static Category node(String title, Category... children) {
		return node(title, 0, Collections.emptyMap(), children);
	}

	/**
	 * The group title ds6w sits above the ds6w:what/ds6w:type path, while PLACES carries
	 * ds6w/ds6w:where in its own title; both shapes yield a full tag path.
	 */
	static final CategoryGroup TYPES = new CategoryGroup("ds6w", Arrays.asList(node("ds6w:what", node("ds6w:type", node("implicit",
			node("xsd:string", node("Document", 5, Map.of("glob", "9")), node("Part", 2, Collections.emptyMap())))))));
	static final CategoryGroup PLACES = new CategoryGroup("ds6w/ds6w:where", Arrays.asList(node("implicit",
			node("xsd:string", node("Europe", node("France", 3, Map.of("glob", "4"))), node("Asia", 1, Collections.emptyMap())))));
	static final SearchAnswer ANSWER = new SearchAnswer(Map.of("types", TYPES, "places", PLACES));

	/**
	 * Mode 0 or 1 calls processCategory and mode 2 or 3 calls processCategoryRec, with false for
	 * the even modes and true for the odd ones. Each facet is flattened to object, count, global
	 * count and display values, joined by colons.
	 */
	static List<String> facets(Tag6wFacetUtils utils, List<AttrName2CVName> select, List<AttrName2CVName> exclude, String group, int mode) {
		JSONAnswer answer = new JSONAnswer();
		Tag6wFacetUtils.LeafFacetFunctor functor = utils.new LeafFacetFunctor(answer, ANSWER, select, exclude);
		assertTrue(mode < 2 ? Tag6wFacetUtils.processCategory(functor, group, mode == 1) : Tag6wFacetUtils.processCategoryRec(functor, group, mode == 3));
		List<String> out = new ArrayList<>();
		for (HitFacet facet : answer.facets) {
			out.add(facet.getConcatenateObject() + ":" + facet.count + ":" + facet.globalCount + ":" + facet.getDispValueHierarchical());
		}
		return out;
	}

	@Test
	void answerFacets() {
		JSONAnswer answer = new JSONAnswer();
		// The two-argument processCategory lists only the two leaves.
		assertTrue(Tag6wFacetUtils.processCategory(new Tag6wFacetUtils(null).new LeafFacetFunctor(answer, ANSWER, null, null), "types"));
		assertEquals(2, answer.facets.size());
		HitFacet document = answer.facets.get(0);
		// The sixw path is taken from the category titles, and xsd:string gives the type string.
		assertEquals("ds6w:what/ds6w:type", document.sixw);
		assertEquals("implicit", document.field);
		assertEquals("string", document.type);
		assertEquals(Arrays.asList("Document"), document.object);
		assertEquals(5, document.count);
		// The global count comes from the glob info; Part has none and gets 0.
		assertEquals(9, document.globalCount);
		assertEquals(Arrays.asList("Part"), answer.facets.get(1).object);
		assertEquals(0, answer.facets.get(1).globalCount);
	}

	@Test
	void walksLeavesOrEveryLevel() {
		Tag6wFacetUtils utils = new Tag6wFacetUtils(null);
		// Leaves keep their full object path, Europe/France; the every-level listing adds Europe
		// with counts 0 because its node has no hits and no glob info.
		List<String> leaves = Arrays.asList("Europe/France:3:4:[]", "Asia:1:0:[]");
		List<String> levels = Arrays.asList("Europe:0:0:[]", "Europe/France:3:4:[]", "Asia:1:0:[]");
		assertEquals(leaves, facets(utils, null, null, "places", 0));
		assertEquals(levels, facets(utils, null, null, "places", 1));
		assertEquals(leaves, facets(utils, null, null, "places", 2));
		assertEquals(levels, facets(utils, null, null, "places", 3));
		// An unknown group name makes both walks return false.
		assertFalse(Tag6wFacetUtils.processCategory(utils.new LeafFacetFunctor(new JSONAnswer(), ANSWER, null, null), "unknown", false));
		assertFalse(Tag6wFacetUtils.processCategoryRec(utils.new LeafFacetFunctor(new JSONAnswer(), ANSWER, null, null), "unknown", false));
	}

	@Test
	void selectAndExcludePredicates() {
		Tag6wFacetUtils utils = new Tag6wFacetUtils(null);
		// Select on ds6w:where keeps both places and select on ds6w:type keeps none; when a
		// predicate is both selected and excluded, exclusion wins.
		assertEquals(2, facets(utils, Arrays.asList(new AttrName2CVName("ds6w:where")), null, "places", 0).size());
		assertEquals(0, facets(utils, Arrays.asList(new AttrName2CVName("ds6w:type")), null, "places", 0).size());
		assertEquals(0, facets(utils, Arrays.asList(new AttrName2CVName("ds6w:where")), Arrays.asList(new AttrName2CVName("ds6w:where")), "places", 0).size());
	}

	@Test
	void valuesAreUnescapedAndGetDisplayValues() {
		// This value interface lowercases every value and gives display values only for paths
		// starting with europe, built from the sixw and the path.
		Tag6wFacetUtils utils = new Tag6wFacetUtils(new Tag6wValueInterface() {
			@Override
			public String unescapeValue(String value) {
				return value.toLowerCase();
			}

			@Override
			public String getNLSValue(String sixw, String path, String policy, String value) {
				return path.startsWith("europe") ? sixw + ":" + path : null;
			}
		});
		// Europe/France gets one display value per level, europe and then europe/france, while
		// Asia gets null from getNLSValue and an empty list.
		assertEquals(Arrays.asList("europe/france:3:4:[ds6w:where:europe, ds6w:where:europe/france]", "asia:1:0:[]"),
				facets(utils, null, null, "places", 0));
	}

	@Test
	void hitFacetsTakeDatesFromTheMetas() {
		// The date node splits 2020/01/15 into three levels under xsd:date.
		CategoryGroup group = new CategoryGroup("ds6w", Arrays.asList(
				node("ds6w:when", node("ds6w:created", node("implicit", node("xsd:date", node("2020", node("01", node("15"))))))),
				node("ds6w:what", node("ds6w:type", node("implicit", node("xsd:string", node("Document")))))));
		// The meta key written with _58_ is where the full date is looked up.
		Map<String, Meta> metas = Map.of("ds6w_58_created", new Meta(Arrays.asList(new MetaValue("2020/01/15"))));

		// With the meta present each date level is written with the full date from the meta; with
		// doNotDuplicateDates true it is written once.
		assertEquals(Arrays.asList("ds6w:when/ds6w:created=[2020/01/15]", "ds6w:when/ds6w:created=[2020/01/15]",
				"ds6w:when/ds6w:created=[2020/01/15]", "ds6w:what/ds6w:type=[Document]"), hitFacets(new Hit(metas, Map.of("g", group)), false));
		assertEquals(Arrays.asList("ds6w:when/ds6w:created=[2020/01/15]", "ds6w:what/ds6w:type=[Document]"),
				hitFacets(new Hit(metas, Map.of("g", group)), true));
		// Without the meta each level carries the partial date down to that level.
		assertEquals(Arrays.asList("ds6w:when/ds6w:created=[2020]", "ds6w:when/ds6w:created=[2020, 01]",
				"ds6w:when/ds6w:created=[2020, 01, 15]", "ds6w:what/ds6w:type=[Document]"), hitFacets(new Hit(Map.of(), Map.of("g", group)), true));
	}

	/**
	 * Builds a LeafHitFunctor with no select or exclude lists and the policy string policy; every
	 * attribute it adds must be in the DS6W_FACET format.
	 */
	static List<String> hitFacets(Hit hit, boolean doNotDuplicateDates) {
		JSONHit jsonHit = new JSONHit();
		Tag6wFacetUtils.LeafHitFunctor functor = new Tag6wFacetUtils(null).new LeafHitFunctor(jsonHit, hit, null, null, "policy", false,
				doNotDuplicateDates);
		assertTrue(Tag6wFacetUtils.processHierarchicalCategory(functor, "g"));
		List<String> out = new ArrayList<>();
		for (JSONHit.HitAttribute attribute : jsonHit.attributes) {
			assertEquals(JSONHit.AttributeFormat.DS6W_FACET, attribute.format);
			out.add(attribute.name + "=" + attribute.value);
		}
		return out;
	}
}
