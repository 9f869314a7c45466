/*
 * Narrows the search query parameters for suggestion results. Exactly one non-blank order field is
 * required, and synthesis selection, synthesis output and indexing date are always switched off.
 */
package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class SuggestResultQueryParam extends SearchQueryParam {
    private static final List<String> EMPTY_LIST_STRING = Collections.emptyList();

    public SuggestResultQueryParam() {
        super();
    }

    @Override
    protected void checkOrderField() throws InvalidQueryException {
        // Passes only for a single non-blank entry; an empty list, two fields or one blank field
        // all throw INVALID_ORDER.
        if (order_field.size() == 1 && !StringUtils.isNullOrBlank(order_field.get(0))) {
            return;
        }
        throw new InvalidQueryException(InvalidQueryException.Type.INVALID_ORDER, "Invalid order_field parameter");
    }

    @Override
    public List<String> getSelectSynthesis() {
        return EMPTY_LIST_STRING;
    }

    @Override
    public List<String> getSelectExcludeSynthesis() {
        return EMPTY_LIST_STRING;
    }

    @Override
    public boolean getWithSynthesis() {
        return false;
    }

    @Override
    public boolean getWithIndexingDate() {
        return false;
    }
}
