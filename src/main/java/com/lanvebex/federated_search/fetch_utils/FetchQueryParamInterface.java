/*
 * Read-only view of a fetch request: the search parameters plus the resource ids.
 */
package com.lanvebex.federated_search.fetch_utils;

import com.lanvebex.federated_search.search_utils.query.SearchQueryParamInterface;

import java.util.Collection;

public interface FetchQueryParamInterface extends SearchQueryParamInterface {
	Collection<String> getResourceID();
}
