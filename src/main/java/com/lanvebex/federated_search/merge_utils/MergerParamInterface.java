/*
 * Supplies the paging window and sort order that a merge reads, with the single-value getters and
 * the relevance test taken from the first entry of each multi-value order list.
 */
package com.lanvebex.federated_search.merge_utils;

import com.lanvebex.federated_search.search_utils.query.Order;
import com.lanvebex.federated_search.utils.CollectionUtils;

import java.util.List;

public interface MergerParamInterface {

	@Deprecated
	default String getOrderBy() {
		return CollectionUtils.first(getMultiOrderBy()).name();
	}

	@Deprecated
	default String getOrderField() {
		return CollectionUtils.first(getMultiOrderField());
	}

	default boolean isSortedByRelevance() {
		// Calling equals on the literal keeps a null first order field from throwing, and only the
		// exact lowercase text relevance matches.
		return "relevance".equals(getOrderField());
	}

	public List<Order> getMultiOrderBy();

	public List<String> getMultiOrderField();

	public int getStart();

	public int getNresults();

	public List<String> getSortFacetsByPertinance();
}
