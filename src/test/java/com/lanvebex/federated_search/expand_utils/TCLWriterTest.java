/*
 * Checks ExpandTCLWriter and TCLHelper called in this order: header, then a body with results and
 * an error block, then a footer with the elapsed time. The braces in the text they produce must
 * balance. The fixed parts must match the expected text.
 */
package com.lanvebex.federated_search.expand_utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * Whole expand TCL responses, with balanced braces.
 */
class TCLWriterTest {

	/**
	 * Tracks the nesting depth over every brace; it may never drop below zero and must end at
	 * zero, so no brace closes before one has opened.
	 */
	static void assertBalanced(String tcl) {
		int depth = 0;
		for (char c : tcl.toCharArray()) {
			depth += c == '{' ? 1 : c == '}' ? -1 : 0;
			assertTrue(depth >= 0, tcl);
		}
		assertEquals(0, depth, tcl);
	}

	@Test
	void expandTCLWriter() {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		ExpandTCLWriter writer = new ExpandTCLWriter();
		writer.writeHeader(out);
		writer.beginBody(out);
		writer.beginResult(out);
		// The result body goes straight to the stream, between beginResult and endResult.
		out.write("{r1}");
		writer.endResult(out);
		writer.beginError(out);
		writer.endError(out);
		writer.endBody(out);
		writer.beginFooter(out);
		writer.writeElapsedTime(out, 5);
		writer.endFooter(out);
		out.flush();
		assertBalanced(text.toString());
		// The start and end checks pin the version and elapsed_ms blocks, and the result braces
		// nested inside them.
		assertTrue(text.toString().startsWith("{{xmql_response} {{{version} {1.0}}}{{body} {{{result} {{r1}}}"), text.toString());
		assertTrue(text.toString().endsWith("{{footer} {{{elapsed_ms}{5}}}}}"), text.toString());
	}

	@Test
	void tclHelper() {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		TCLHelper.writeHeader(out);
		TCLHelper.beginBody(out);
		TCLHelper.beginResult(out, "c1");
		TCLHelper.endResult(out);
		TCLHelper.beginResult(out, "c2");
		TCLHelper.endResult(out);
		TCLHelper.beginError(out);
		TCLHelper.endError(out);
		TCLHelper.endBody(out);
		TCLHelper.beginFooter(out);
		TCLHelper.writeElapsedTime(out, 7);
		TCLHelper.endFooter(out);
		out.flush();
		assertBalanced(text.toString());
		// Each TCLHelper result carries its label, and a result with nothing written shows as
		// empty braces.
		assertTrue(text.toString().contains("{{{label}{c2}}{{result} {}}}"), text.toString());
	}
}
