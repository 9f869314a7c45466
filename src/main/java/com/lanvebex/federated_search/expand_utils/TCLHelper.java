/*
 * Writes a Tcl-style, brace-delimited response to a PrintWriter piece by piece: a header, a body
 * holding result and error blocks, then a footer with the elapsed time. Each begin call leaves
 * braces open for its matching end call, so calls must pair up and follow that order.
 */
package com.lanvebex.federated_search.expand_utils;

import java.io.PrintWriter;

public class TCLHelper {

	public static void writeHeader(PrintWriter out) {
		// Leaves the outermost response brace open, which endFooter closes.
		out.write("{{xmql_response} {{{version} {1.0}}}");
	}

	public static void beginBody(PrintWriter out) {
        out.write("{{body}");
	}

	public static void beginResult(PrintWriter out, String collectionID) {
        // Leaves three braces open; endResult closes exactly three.
        out.write("{{{label}{" + collectionID + "}}{{result} {");
	}

	public static void endResult(PrintWriter out) {
        out.write("}}}");
	}

	public static void beginError(PrintWriter out) {
        out.write("{{error} {");
	}

	public static void endError(PrintWriter out) {
        out.write("}}");
	}

	public static void endBody(PrintWriter out) {
        out.write('}');
	}

	public static void beginFooter(PrintWriter out) {
        out.write("{{footer} {{");
	}

	public static void endFooter(PrintWriter out) {
        // Closes the three footer braces plus the response brace left open by writeHeader.
        out.write("}}}}");		
	}

	public static void writeElapsedTime(PrintWriter out, long elapsedTime) {
		out.write("{elapsed_ms}{" + elapsedTime + "}");		
	}

}
