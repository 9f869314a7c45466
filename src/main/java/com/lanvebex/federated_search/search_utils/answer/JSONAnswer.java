package com.lanvebex.federated_search.search_utils.answer;

import com.lanvebex.federated_search.search_utils.ErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Element representing all the hit which are part of the answer of a simple search.
 * It must be formatted to JSON format to be readable by UI.
 * Contains :
 *   - a {@link JSONAnswer.Infos}
 *   - a {@link JSONHit}
 *   - a {@link HitFacet}
 */
public final class JSONAnswer {
	public final Infos infos;
	public final List<JSONHit> results;
	public final List<HitFacet> facets;

	/** SourceInfo corresponds to a sub sources with details
	 * Used in information present in Info.SourceInfo.
	 */
	public static class SourceInfo {
		public String name;
		public String service;
		public boolean status = false;		
		public ErrorMessage error;
		public long nresults = 0;
		public String time;
		public String url;
		public long nhits = 0;
		public long nmatches = 0;
		public boolean estimated = false;
		public String version = "1.1";
		public String next_start = "";
		public IndexingDate indexingDate;
		/**
		 *  Timestamp for any modified source.
		 *  The name of source is in key. meaning there is no more 'name' fork this structure 
		 */
		public Map<String, Timestamp> timestamp;
		public Long timeLimit;
	}

	/**
	 * Class representing the infos part of the JSON answer.
	 */
	public static final class Infos extends SourceInfo {
		/**
		 * Stays null until the first add or set, so getSourceInfo() can return null.
		 */
		public List<SourceInfo> sources = null;

		/**
		 * Replaces every existing entry with the single given info. A null info leaves the list as
		 * it was.
		 */
		public void setSourceInfo(final SourceInfo info) {
			if (info != null) {
				if (sources == null) {
					sources = new ArrayList<>();
				}else {
					sources.clear();
				}
				sources.add(info);
			}
		}

		public boolean addSourceInfo(final SourceInfo info) {
			if (info != null) {
				if (sources == null) {
					sources = new ArrayList<>();
				}
				return sources.add(info);
			}
			return false;
		}

		public boolean addSourceInfo(final List<SourceInfo> lst) {
			if (lst != null) {
				if (sources == null) {
					sources = new ArrayList<>();
				}
				// Also returns false when lst is empty, since nothing was added.
				return sources.addAll(lst);
			}
			return false;
		}

		public List<SourceInfo> getSourceInfo(){
			return sources;
		}

		public SourceInfo getSourceInfo(final int pIndex) {
			// Returns null when there are no sources or the index is at or past the end.
			if (this.hasSource() && (pIndex < sources.size())) {
				return sources.get(pIndex);
			}
			return null;
		}

		public boolean hasSource(){
			return (sources != null && !sources.isEmpty());
		}
	}

	/**
	 * Class representing a timestamp. Contains always 2 information : time and unixtime
	 */
	public static final class Timestamp {
		public String time = "";
		public Long unixtime = null;
	}

	public static final class IndexingDate {
		public ErrorMessage error;
		/**
		 * Date that will be printed in source_infos.
		 * The name of source is in key. meaning there is no more 'name' fork this structure 
		 */
		public Map<String, Long> date = new HashMap<>();
	}

	/**
	 * Creates an empty answer.
	 */
	public JSONAnswer() {
		this.infos = new Infos();
		this.results = new ArrayList<>();
		this.facets = new ArrayList<>();
	}

	/**
	 * The lists are kept by reference, so addHit and addFacet write into the caller's lists.
	 */
	public JSONAnswer(final Infos infos, final List<JSONHit> hitRefs, final List<HitFacet> facets) {
		this.infos = infos;
		this.results = hitRefs;
		this.facets = facets;
	}

	public boolean addHit(final JSONHit pHit) {
		return results.add(pHit);
	}

	public boolean addAndSanitizeHit(final JSONHit pHit) {
		// Changes the caller's hit: its sort info is dropped before it is stored.
		pHit.sort = null;
		return results.add(pHit);
	}

	public HitFacet addFacet(final String pID, final String pDispValue, final String pType, final List<String> pFacetValue, final long count, final Map<String, String> pMapNextItem) {
		HitFacet pFacet = null; 

		try {
			// A missing "glob" entry hands parseLong a null, which throws NumberFormatException
			// just like a non-numeric value. Both cases fall back to globalCount 0. A null map is
			// not caught.
			final long globalCount = Long.parseLong(pMapNextItem.get("glob"));
			pFacet = new HitFacet(pID, pDispValue, pType, pFacetValue, count, globalCount);
		}catch (NumberFormatException e) {
			pFacet = new HitFacet(pID, pDispValue, pType, pFacetValue, count, 0);
		}

		if (this.facets.add(pFacet)) {
			return pFacet;
		}
		return null;
	}

	public boolean addFacet(final HitFacet pFacet) {
		return this.facets.add(pFacet);
	}

	public void setSourceInfo(final SourceInfo info) {
		this.infos.setSourceInfo(info);
	}

	public boolean isOk() {
		// Reflects only the top-level status, which is false until set.
		return infos.status;
	}

	public int getNbHit() {
		return results.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getNbHit() - 1.
	 */
	public JSONHit getHit(final int index) {
		return results.get(index);
	}
}
