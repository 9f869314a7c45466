/*
 * Checks that JSONAnswer writes and reads back its answer, hits, source infos and facets, and how
 * HitFacet merges and sorts. The round trip rewrites what was read and requires the exact same
 * text, so any field the reader skips or the writer reorders breaks the test. One failed source is
 * enough for isOk to return false.
 */
package com.lanvebex.federated_search.search_utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.federated_search.search_utils.answer.JSONHit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The older answer model reads back what it writes; HitFacet merge and ordering.
 */
class JSONAnswerTest {

	/**
	 * Writes into memory and decodes as UTF-8 so two writes can be compared as strings.
	 */
	static String write(JSONAnswer answer) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JSONAnswer.write(out, answer);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void readsBackWhatItWrites() throws Exception {
		JSONAnswer answer = new JSONAnswer();
		answer.infos.nhits = 3;
		answer.addSourceInfo("s1", true, null, "12ms");
		answer.addSourceInfo("s2", false, new ErrorMessage("E1", "boom"), null);
		JSONHit hit = new JSONHit();
		hit.addAttribute("title", "string", "Doc");
		hit.addAttribute("path", "string", Arrays.asList("a", "b"));
		// The snippet becomes attribute index 2 after title and path, which is the index the
		// read-back assertions use.
		hit.addSnippet("snippet").addTextSeg(true, "hello");
		hit.addSort("string", "v1");
		hit.addCSL(new JSONHit.CSL("u1", "t", "id1")).attributes.put("k", "v");
		answer.addHit(hit);
		HitFacet facet = new HitFacet("ds6w/ds6w:what/implicit/xsd:string/Doc", 4);
		facet.setDispValue("Document");
		answer.addFacet(facet);

		String written = write(answer);
		JSONAnswer read = JSONAnswer.read(new ByteArrayInputStream(written.getBytes(StandardCharsets.UTF_8)));
		// Writing the read answer must give the same text as the first write.
		assertEquals(written, write(read));
		assertEquals(3, read.infos.nhits);
		assertFalse(read.isOk());
		assertEquals("boom", read.infos.sources.get(1).error.getMessage());
		JSONHit readHit = read.results.get(0);
		assertEquals(Arrays.asList("a", "b"), readHit.attributes.get(1).getValueHierarchical());
		assertTrue(readHit.attributes.get(2).text.get(0).highlighted);
		assertEquals("v1", readHit.sort.valueAt(0));
		assertEquals("v", readHit.csls.get(0).attributes.get("k"));
		assertEquals(facet, read.facets.get(0));
		assertEquals("Document", read.facets.get(0).getDispValue());
	}

	@Test
	void hitFacetMergeAndOrder() {
		HitFacet doc = new HitFacet("ds6w/ds6w:what/implicit/xsd:string/Doc", 4);
		HitFacet part = new HitFacet("ds6w/ds6w:what/implicit/xsd:string/Part", 2);
		HitFacet when = new HitFacet("ds6w/ds6w:how/implicit/xsd:string/Zed", 1);
		// Merging two facets with the same tag adds the counts, 4 plus 3 gives 7, and keeps the
		// refine id.
		HitFacet merged = doc.merge(new HitFacet("ds6w/ds6w:what/implicit/xsd:string/Doc", 3));
		assertEquals(7, merged.count);
		assertEquals(doc.getENOVIARefineId(), merged.getENOVIARefineId());

		List<HitFacet> facets = new ArrayList<>(Arrays.asList(part, doc, when));
		// Facets sort by their tag path: ds6w:how comes before ds6w:what, and within ds6w:what Doc
		// comes before Part, whatever the counts.
		Collections.sort(facets);
		assertEquals(Arrays.asList(when, doc, part), facets);
	}
}
