/*
 * Holds a pattern type filter: the types to return, the types not to return, a preference flag and
 * a link filtering mode string.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.utils.CloudviewUtils;

import java.util.List;

public class ParsedPatternTypeFilter {

	public final List<String> toReturn;
	public final List<String> toNotReturn;
	public final boolean isNotReturnPreferred;
	public final String linkFilteringMode;

	public ParsedPatternTypeFilter(List<String> toReturn, List<String> toNotReturn, boolean isNotReturnPreferred, String linkFilteringMode) {
		this.toReturn = toReturn;
		// escapeSlash receives the stored list objects themselves. toReturn must be non-null for
		// the isEmpty call below.
		CloudviewUtils.escapeSlash(this.toReturn);
		this.toNotReturn = toNotReturn;
		CloudviewUtils.escapeSlash(this.toNotReturn);
		// An empty toReturn forces isNotReturnPreferred to true, whatever the caller passes.
		this.isNotReturnPreferred = toReturn.isEmpty() || isNotReturnPreferred;
		this.linkFilteringMode = linkFilteringMode;
	}

}
