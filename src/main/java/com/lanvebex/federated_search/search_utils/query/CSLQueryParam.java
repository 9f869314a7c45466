package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import java.util.List;

/**
 * Represents a CSLQueryParam object.
 *
 */
public class CSLQueryParam extends SearchQueryParam implements CSLQueryParamInterface {

    /**
     * The URIs used in cls search.
     */
    private List<String> uris;

    /**
     * The CSL type used for filtering.
     */
    private List<String> linktypes;

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<String> getURIs() {
        return this.uris;
    }

    /**
     * @param uris
     *            The URIs to use.
     */
    public void setURIs(final List<String> uris) {
        this.uris = uris;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<String> getLinkTypes() {
        return this.linktypes;
    }

    /**
     * @param linktypes
     *            The Selected linktypes.
     */
    public void setSelectedCSLType(final List<String> linktypes) {
        this.linktypes = linktypes;
    }

    /**
     * Both lists are dereferenced here, so they must be non-null. Each list is capped at 1000
     * entries.
     */
    @Override
    protected void checkAllowedQuery() throws InvalidQueryException {
        if (this.uris.size() > 1000) {
            throw new InvalidQueryException("Too many uris !!");
        }
        if (this.linktypes.size() > 1000) {
            throw new InvalidQueryException("Too many link_types !!");
        }
    }

    /**
     * {@inheritDoc}
     *
     * Check that a query has all mandatory parameters and throw an exception otherwise.
     *
     * @param withTenant
     * @throws InvalidQueryException
     *             if the search query is not valid.
     */
    @Override
    protected void checkMandatoryParameter(final Boolean withTenant) throws InvalidQueryException {
        // A CSL query needs link types and uris, and must not carry a free-text query or resource
        // id filters. Each exception message is the offending parameter name.
        if (this.linktypes == null || this.linktypes.isEmpty()) {
            throw new InvalidQueryException("link_types");
        }

        if (this.uris == null || this.uris.isEmpty()) {
            throw new InvalidQueryException("uris");
        }
        if (this.query != null && !this.query.isEmpty()) {
            throw new InvalidQueryException("query");
        }
        if(this.getResourceIdIn()!=null && !this.getResourceIdIn().isEmpty()) {
            throw new InvalidQueryException("resourceid_in");
        }
        if(this.getResourceIdNotIn()!=null && !this.getResourceIdNotIn().isEmpty()) {
            throw new InvalidQueryException("resourceid_not_in");
        }
        // The parent checks run only after the CSL-specific rules pass.
        super.checkMandatoryParameter(withTenant);
    }

}
