/*
 * Reads a pattern's flag strings into whether paths are returned, whether matches are returned,
 * and an optional pagination marker. Pagigation.toStr writes the marker format and fromStr reads
 * it back. applies tests a parsed marker against an order, a call count and a pf setting.
 */
package com.lanvebex.federated_search.navigate_utils;

import java.util.List;

public class PatternFlags {
	public static class Pagigation {
		public final int order;
		public final int called;
		public final int start;
		public final boolean pf;

		private Pagigation(int order, int called, int start, boolean pf) {
			this.order = order;
			this.called = called;
			this.start = start;
			this.pf = pf;
		}

		// parses "<prefix><order>_<called>_<start>"
		private static Pagigation fromStr(String str) {
			// Example: nextStartpf_2_3_40 gives pf true, order 2, called 3 and start 40.
			// nextStart_1_0_20 gives pf false, order 1, called 0 and start 20.
			boolean pf = str.startsWith("nextStartpf_");
			String toParse = pf ? str.substring("nextStartpf_".length())
					: str.substring("nextStart_".length());
			int i = toParse.indexOf("_");
			// A marker with fewer than three underscore-separated parts yields null. Non-numeric
			// parts make parseInt throw NumberFormatException.
			if (i == -1) {
				return null;
			}
			int order = Integer.parseInt(toParse.substring(0, i));
			toParse = toParse.substring(i + 1);
			i = toParse.indexOf("_");
			if (i == -1) {
				return null;
			}
			int called = Integer.parseInt(toParse.substring(0, i));
			int start = Integer.parseInt(toParse.substring(i + 1));

			return new Pagigation(order, called, start, pf);
		}

		public boolean applies(int order, int called, boolean pf) {
			return this.order == order && this.called == called && this.pf == pf;
		}

		public static String toStr(int order, int called, int start, boolean pf) {
			return (pf ? "nextStartpf_" : "nextStart_") +
					order + "_" + called + "_" + start;
		}
	}

	private static Pagigation findInFlags(List<String> flags) {
		for (String str : flags) {
			// Only the first marker in the list is used; any later ones are ignored.
			if (str.startsWith("nextStart_") || str.startsWith("nextStartpf_")) {
				return Pagigation.fromStr(str);
			}
		}
		return null;
	}

	public final boolean returnPaths;
	public final boolean returnMatches;
	public final Pagigation pagigation;

	public PatternFlags(List<String> list) {
		this.returnPaths = list.contains("returnPaths");
		this.returnMatches = list.contains("returnMatches");
		this.pagigation = findInFlags(list);
	}

}
