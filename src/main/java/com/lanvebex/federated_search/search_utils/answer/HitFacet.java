package com.lanvebex.federated_search.search_utils.answer;

import com.lanvebex.federated_search.search_utils.Tag6w;
import com.lanvebex.federated_search.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;

/**
 * Class representing each element which is part of a search answer.
 * It change result section of the json
 */
public class HitFacet extends Tag6w {

	/**
	 * Facet value count
	 */
	public long count;
	/**
	 * Special attribute to represent largest possible count of this facet.
	 */
	public long globalCount;

	/**
	 * Special attribute to print pertinency of hit
	 */
	public double pertinencyScore;

	/**
	 * Special attribute to identify impacted sources.
	 */
	public Collection<String> sources;

	/**
	 * Constructor from Tag6W => when only facet value is needed
	 * @param listFacetValues
	 * @param count
	 * @param globalCount
	 */
	public HitFacet(final String[] listFacetValues, final long count, final long globalCount) {
		super(listFacetValues);
		// The three main constructors all start with a zero score and no sources. setSources is
		// the only shown way to fill sources.
		this.pertinencyScore = 0.;
		this.sources = null;
		this.count = count;
		this.globalCount = globalCount;
	}

	/**
	 * Constructor from one Facet value
	 * @param facetValue
	 * @param count
	 * @param globalCount
	 */
	public HitFacet(final String facetValue, final long count, final long globalCount) {
		super(facetValue);
		this.pertinencyScore = 0.;
		this.sources = null;
		this.count = count;
		this.globalCount = globalCount;
	}

	/**
	 * Simple constructor with all values
	 * @param name
	 * @param type
	 * @param field
	 * @param listFacetValues
	 * @param count
	 * @param globalCount
	 */
	public HitFacet(final String name, final String type, final String field, final List<String> listFacetValues, final long count, final long globalCount) {
		super(name, type, field, listFacetValues);
		this.pertinencyScore = 0.;
		this.sources = null;
		this.count = count;
		this.globalCount = globalCount;
	}

	/**
	 * Empty constructor
	 */
	@Deprecated
	public HitFacet() {
		// pertinencyScore stays 0.0 and sources stays null by field defaults, matching the other
		// constructors. count and globalCount start at zero.
		super(null, null, null, (List<String>) null);
		this.count = 0;
		this.globalCount = 0;
	}

	@Deprecated
	public HitFacet(final String value, final long count) {
		// Delegates with globalCount 0.
		this(value, count, 0);
	}

	/**
	 * Constructor for simple tag: All 6 facet values are the same.
	 * @param listFacetValues
	 */
	@Deprecated
	public HitFacet(final String[] listFacetValues) {
		// count and globalCount are both 0.
		this(listFacetValues, 0 , 0);
	}

	/** 
	 * When display value cannot be the same as facet value.
	 * @param name
	 * @param type
	 * @param field
	 * @param value
	 * @param dispValue
	 * @param count
	 */
	@Deprecated
	public HitFacet(final String name, final String type, final String field, final List<String> value, final String dispValue, final long count) {
		this(name, type, field, value, count, 0);
		super.setDispValue(dispValue);
	}

	/** 
	 * When display value cannot be the same as facet value and is hierarchical
	 * @param name
	 * @param type
	 * @param field
	 * @param value
	 * @param dispValues
	 * @param count
	 */
	@Deprecated
	public HitFacet(final String name, final String type, final String field, final List<String> value, final List<String> dispValues, final long count) {
		this(name, type, field, value, count, 0);
		super.setDispValue(dispValues);
	}

	@Deprecated
	public HitFacet(final String name, final String type, final String field, final List<String> value, final long count) {
		this(name, type, field, value, count, 0);
	}

	public long getCount() {
		return count;
	}

	public long getGlobalCount() {
		return this.globalCount;
	}

	public Collection<String> getSources() {
		// sources is null until setSources gives it a collection, so the getter goes through
		// nonNullCollection for that case.
		return CollectionUtils.nonNullCollection(sources);
	}

	/**
	 * Set source list as a Collection
	 * @param sources
	 */
	public void setSources(final Collection<String> sources) {
		// Stores the caller's collection itself, so later changes to it show through getSources.
		this.sources = sources;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof HitFacet)) {
			return false;
		}

		final HitFacet hit = (HitFacet) obj;

		if (!super.equals(hit)) {
			return false;
		}

		// Equality is the Tag6w equality plus count. globalCount, pertinencyScore and sources are
		// ignored, so two facets that differ only there are equal.
		return this.count == hit.count;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. The long sum is cut to int, so a count of 4294967296
		// hashes like a count of 0.
		return (int) (super.hashCode() + this.count);
	}


	@Override
	public String toString() {
		return super.toString() + "\t count:" + this.count + "\t globalCount:" + this.globalCount;
	}

}
