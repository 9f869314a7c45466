/*
 * Holds one pattern's id, number and ordered orders. linkPatterns runs over a whole
 * ParsedNavigateParam, gives each pattern its flags and links each of its orders through
 * linkOrder.
 */
package com.lanvebex.federated_search.navigate_utils;

import java.util.Collections;
import java.util.List;

public class ParsedNavigatePattern {

	public final String id;
	public final int nr;
	public final List<ParsedNavigateOrder> orders;
	public PatternFlags flags = null;

	public static void linkPatterns(ParsedNavigateParam param) {
		for (ParsedNavigatePattern p : param.patterns) {
			p.flags = param.patternFlags.get(p.id);
			// A pattern with no flags gets an empty PatternFlags, also stored in the param so both
			// refer to one object.
			if (p.flags == null) {
				p.flags = new PatternFlags(Collections.emptyList());
				param.patternFlags.put(p.id, p.flags);
			}

			for (ParsedNavigateOrder o : p.orders) {
				o.linkOrder(param);
			}
		}
	}

	ParsedNavigatePattern(String id, List<ParsedNavigateOrder> orders, int nr) {
		this.id = id;
		this.nr = nr;
		this.orders = orders;
	}
}
