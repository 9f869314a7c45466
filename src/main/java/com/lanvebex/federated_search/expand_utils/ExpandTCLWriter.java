/*
 * Writes the fixed pieces of a brace-nested text response to a PrintWriter; each begin call opens
 * braces that its matching end call closes. Callers go header, body with results or errors, end
 * body, footer with elapsed time, end footer.
 */
package com.lanvebex.federated_search.expand_utils;

import java.io.PrintWriter;

public class ExpandTCLWriter {
    
    public void writeHeader(PrintWriter out) {
        // Leaves one outer brace open after the version block; endFooter is what closes it.
        out.write("{{xmql_response} {{{version} {1.0}}}");
    }

    public void beginBody(PrintWriter out) {
        out.write("{{body} {");
    }

    public void beginResult(PrintWriter out) {
        out.write("{{result} {");
    }

    public void endResult(PrintWriter out) {
        out.write("}}");
    }

    public void beginError(PrintWriter out) {
        out.write("{{error} {");
    }

    public void endError(PrintWriter out) {
        out.write("}}");
    }

    public void endBody(PrintWriter out) {
        out.write("}}");
    }

    public void beginFooter(PrintWriter out) {
        out.write("{{footer} {{");
    }

    public void endFooter(PrintWriter out) {
        // Closes the three braces beginFooter left open plus the outer one from writeHeader.
        out.write("}}}}");
    }

    public void writeElapsedTime(PrintWriter out,long elapsedTime) {
        out.write("{elapsed_ms}{" + elapsedTime + "}");
    }
}
