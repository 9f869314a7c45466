package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.login_utils.LoginParamInterface;
import com.lanvebex.federated_search.merge_utils.MergerParamInterface;

import java.util.List;
import java.util.Map;

/**
 * Interface for the search parameters
 *
 *
 */
public interface SearchQueryParamInterface extends LoginParamInterface, MergerParamInterface {
    /**
     * Returns a query
     *
     * @return query
     */
    String getQuery();

    /**
     * Returns the locale
     *
     * @return locale
     */
    String getLocale();

    /**
     * Returns list of resource id not <b>in</b><br>
     *
     * @return List of resource ids
     */
    List<String> getResourceIdNotIn();

    /**
     * Returns list of resource id <b>in</b><br>
     *
     * @return List of resource ids
     */
    List<String> getResourceIdIn();

    /**
     * Get the start index
     *
     * @return start index
     */
    @Override
    int getStart();

    /**
     * Returns the number of results
     *
     * @return the number of results
     */
    @Override
    int getNresults();

    /**
     * Returns the index for the next page
     *
     * @return the index of the next request
     */
    String getNextStart();

    /**
     *
     * @return the refine  tags.
     */
    Map<String, List<RefineTagger>>                           getRefine();

    /**
     *
     * @return the selectSnippet tags.
     */
    List<String>                                              getSelectSnippets();

    /**
     *
     * @return the select predicate tags.
     */
    List<String>                                              getSelectPredicate();

    /**
     *
     * @return the select synthesis tags.
     */
    List<String>                                              getSelectSynthesis();

    /**
     *
     * @return the select excludeSynthesis tags.
     */
    List<String>                                              getSelectExcludeSynthesis();

    /**
     *
     * @return the withexcludeSynthesisOnly.
     */
    boolean                                                   getWithExcludeSynthesisOnly();

    /**
     *
     * @return the unescapeSlash option.
     */
    boolean                                                   unescapeSlashesInAttributeValues();

    /**
     *
     * @return the withNonSearchableSearch option.
     */
    boolean                                                   getWithNonSearchableSearch();

    /**
     *
     * @return the selected mono6W.
     */
    Boolean                                                   isMono6W();

    /**
     *
     * @return the withSynthesis option.
     */
    boolean                                                   getWithSynthesis();

    /**
     *
     * @return the withSynthesisHierarchical option.
     */
    boolean                                                   getWithSynthesisHierarchical();

    /**
     *
     * @return the withSynthesisAttribute option.
     */
    boolean                                                   getWithSynthesisAttribute();

    /**
     *
     * @return the WithSynthesisRefine option.
     */
    boolean                                                   getWithSynthesisRefine();

    /**
     *
     * @return the file tags.
     */
    List<String>                                              getSelectFile();

    /**
     *
     * @return the select unit map
     */
    Map<String, String>                                       getSelectUnit();

    /**
     *
     * @return the WithIndexingDate option.
     */
    boolean                                                   getWithIndexingDate();

    /**
     *
     * @return the WithNLS option.
     */
    boolean                                                   getWithNLS();

    /**
     *
     * @return the select CSL tags.
     */
    List<String>                                              getSelectCSL();

    /**
     *
     * @return the select UOM tags.
     */
    List<String>                                              getSelectUOM();

    /**
     * getLabel, like getStart and getNresults, is redeclared from a parent interface. One
     * implementation therefore serves this interface and that parent alike.
     */
    @Override
    String getLabel();
}
