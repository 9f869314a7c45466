/*
 * Holds the parameters of a suggestion request: a query text and a field on top of login data,
 * with fixed paging and ordering. Setters ignore null or blank input, so the empty defaults stay
 * until a real value arrives, and checkMandatoryParameter then rejects a request still missing
 * either one.
 */
package com.lanvebex.federated_search.suggest_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.login_utils.LoginParam;
import com.lanvebex.federated_search.search_utils.SearchConstants;
import com.lanvebex.federated_search.search_utils.query.Order;
import com.lanvebex.federated_search.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class SuggestContentParam extends LoginParam implements SuggestParamInterface {
  protected String query = "";
  protected String field = "";

  public SuggestContentParam() {
    super();
  }

  @Override
  protected void checkMandatoryParameter(Boolean withTenant) throws InvalidQueryException {
    super.checkMandatoryParameter(withTenant);
    // Runs after the inherited checks; query is tested before field, so when both are missing the
    // error names the query.
    if (StringUtils.isNullOrBlank(query)) {
      throw new InvalidQueryException(InvalidQueryException.Type.NO_QUERY, "Missing query parameter!");
    }
    if (StringUtils.isNullOrBlank(field)) {
      throw new InvalidQueryException(InvalidQueryException.Type.NO_QUERY, "Missing field parameter!");
    }
  }

  @Override
  public List<Order> getMultiOrderBy() {
    // Ordering is fixed to newest first and pairs with the single creation field below, so both
    // lists have one entry.
    return Arrays.asList(Order.desc);
  }

  @Override
  public List<String> getMultiOrderField() {
    return Arrays.asList("ds6w:created");
  }

  @Override
  public int getStart() {
    return 0;
  }

  @Override
  public int getNresults() {
    return SearchConstants.nresultsMax;
  }

  @Override
  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    // A value of only spaces is dropped, so any earlier value is kept.
    if (query == null || query.trim().isEmpty()) {
      return;
    }

    this.query = query;
  }

  @Override
  public String getField() {
    return field;
  }

  public void setField(String field) {
    if (field == null || field.trim().isEmpty()) {
      return;
    }

    this.field = field;
  }

  private List<String> sortFacetsByPertinency;
  public void setSortFacetsByPertinency(List<String> sortFacetsByPertinency) {
    this.sortFacetsByPertinency = sortFacetsByPertinency;
  }

  @Override
  public List<String> getSortFacetsByPertinance() {
    return this.sortFacetsByPertinency;
  }
}
