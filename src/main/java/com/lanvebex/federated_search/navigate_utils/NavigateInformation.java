/*
 * Mutable holder for navigate information: warnings as string pairs, per-pattern lists of next
 * starts, and integer counters in stats. All three maps start empty, and the public fields are
 * written directly. CST gathers the key names for the infos structure.
 */
package com.lanvebex.federated_search.navigate_utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigateInformation {

	public static final class CST {
		// infos structure :
		public static final String		INFOS							= "infos";
		public static final String		STATUS							= "status";		// infos["status"]
		public static final String		STATUS_OK						= "OK";
		public static final String		STATUS_OK_W						= "OK_WITH_WARNINGS";
		public static final String		WARNINGS						= "warnings";
		public static final String		CYCLE							= "cycle";
		public static final String		PATTERNS						= "patterns";
		public static final String		MAX_HITS						= "max_hits";
		public static final String		VERSION							= "version";
		public static final String		NEXT_START						= "next_start";

		public static final String		STATS							= "stats";
		public static final String		CVCALLS							= "CVcalls";
		public static final String		PATTERN_NEXT_STARTS				= "pattern_next_starts";
	}

	public Map<String, String>			warnings						= new HashMap<>();
	/**
	 * Has no initializer and is set in the only constructor, so like the other two maps it is
	 * non-null and empty in each new instance.
	 */
	public Map<String, List<String>>	patternNextStarts;
	/*
	 * stats : info about CV calls count
	 */ 
	public Map<String, Integer>			stats							= new HashMap<>();

	public NavigateInformation() {
		patternNextStarts = new HashMap<>();
	}
}
