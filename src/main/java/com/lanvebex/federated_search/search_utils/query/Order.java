/*
 * Sort direction for search results, plus string constants for its names and relevance field.
 */
package com.lanvebex.federated_search.search_utils.query;

/**
 * Order of the search results.
 *
 */
public enum Order {
    asc, desc;
    @Deprecated
    public static final String by_asc = asc.name();
    @Deprecated
    public static final String by_desc = desc.name();
    public static final String RELEVANCE_FIELD = "relevance";
}
