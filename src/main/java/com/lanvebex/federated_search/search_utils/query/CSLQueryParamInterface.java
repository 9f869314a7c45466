package com.lanvebex.federated_search.search_utils.query;

import java.util.Collection;

/**
 * Represent a CSLQueryParam interface.
 *
 */
public interface CSLQueryParamInterface extends SearchQueryParamInterface {

    /**
     * The resources to use for calculating CSL.
     *
     * @return uris.
     */
    Collection<String> getURIs();

    /**
     * The collection of CSL to keep.
     *
     * @return link_types.
     */
    Collection<String> getLinkTypes();

}
