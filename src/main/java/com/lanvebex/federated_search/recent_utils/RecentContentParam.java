/*
 * Holds the parameters of a recent-content query, starting from the defaults set in the
 * constructor and then filled in by setters. setDefaultParameter repairs missing or out-of-range
 * values. checkMandatoryParameter runs the parent checks and then checkParameter, which rejects a
 * bad mode, a bad delta or an empty select_predicate unless the indexing date is requested. The
 * ordering, paging and result-count getters ignore all state and return fixed values: descending
 * on ds6w:created, start 0 and SearchConstants.nresultsMax results.
 */
package com.lanvebex.federated_search.recent_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.login_utils.LoginParam;
import com.lanvebex.federated_search.search_utils.SearchConstants;
import com.lanvebex.federated_search.search_utils.query.Order;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RecentContentParam extends LoginParam implements RecentContentParamInterface {
  /* the default mode */
  public static final String MODE_RECENT = "recent";
  private static final String MODE_TIMESTAMP = "timestamp";

  /** in second (1 day) */
  private static final int MAX_DELTA_TIME = 86400;

  private static final String DEFAULT_MODE = MODE_RECENT;
  private static final String DEFAULT_LOCALE = "en";
  private static final int DEFAULT_DELTA = 300; // seconds
  private static final int DEFAULT_VERSION = 1;

  private String mode;
  private String locale;
  private int delta_time_interval;
  private List<String> select_predicate;
  private List<String> select_type;
  private int version;
  private boolean with_indexing_date;

  private List<String> sortFacetsByPertinency;

  public RecentContentParam() {
    super();
    mode = DEFAULT_MODE;
    locale = DEFAULT_LOCALE;
    delta_time_interval = DEFAULT_DELTA;
    version = DEFAULT_VERSION;
  }

  /**
   * Check all mandatory parameters are defined and correct.
   * 
   * @throws InvalidQueryException
   *           if some mandatory parameters are missing or has an invalid value.
   */
  @Override
  protected void checkMandatoryParameter(Boolean withTenant) throws InvalidQueryException {
    super.checkMandatoryParameter(withTenant);
    // Parent checks run first, so a failing login parameter is reported before any recent-content
    // parameter.
    checkParameter();
  }

  /**
   * Check all parameters are defined and correct.
   *
   * @throws InvalidQueryException
   *           if some parameters are missing or has an invalid value.
   */
  final public void checkParameter() throws InvalidQueryException {
    // the checks only apply when the indexing date is not requested
    if (!with_indexing_date) {
      if (!MODE_RECENT.equals(mode) && !MODE_TIMESTAMP.equals(mode))
        throw new InvalidQueryException(InvalidQueryException.Type.NO_MODE,
            "Invalid value for mode parameter (should be either " + MODE_RECENT + " or " + MODE_TIMESTAMP + ")!");
      // Both bounds are inclusive: 0 and 86400 pass, while -1 or 86401 throws.
      if (delta_time_interval < 0 || delta_time_interval > MAX_DELTA_TIME)
        throw new InvalidQueryException(InvalidQueryException.Type.RECENT_DELTA_TIME_INTERVAL,
            "Invalid value for delta_time_interval parameter: (should be less than " + MAX_DELTA_TIME + ")!");
      if (select_predicate == null || select_predicate.isEmpty())
        throw new InvalidQueryException(InvalidQueryException.Type.INVALID_SELECT, "Invalid select_predicate");
    }
  }

  @Override
  protected void setDefaultParameter() {
    super.setDefaultParameter();
    if (mode == null || mode.isEmpty())
      mode = DEFAULT_MODE;
    if (locale == null || locale.isEmpty())
      locale = DEFAULT_LOCALE;
    // Only versions 0, 1 and 2 are kept; for example, 3 or -1 is reset to 1.
    if (version < 0 || version > 2)
      version = DEFAULT_VERSION;
    if (delta_time_interval < 0 || delta_time_interval > MAX_DELTA_TIME)
      delta_time_interval = DEFAULT_DELTA;

    // An absent select_type becomes an immutable empty list, so callers can iterate it without a
    // null check; select_predicate gets no such default and stays null until it is set.
    if (select_type == null) {
      select_type = Collections.emptyList();
    }
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  @Override
  public String getMode() {
    return mode;
  }

  @Override
  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  @Override
  public List<String> getSelectPredicate() {
    return select_predicate;
  }

  public void setSelectPredicate(List<String> select_predicate) {
    // A null list is ignored and the previous value is kept, so a null from the parser cannot
    // clear an earlier setting.
    if (select_predicate != null)
      this.select_predicate = select_predicate;
  }

  @Override
  public List<String> getSelectType() {
    return select_type;
  }

  public void setSelectType(List<String> select_type) {
    if (select_type != null)
      this.select_type = select_type;
  }

  @Override
  public int getDeltaTimeIntervalInSec() {
    return delta_time_interval;
  }

  public void setDeltaTimeIntervalInSec(int delta_time_interval) {
    // Only positive values replace the current delta; 0 or a negative input leaves the default of
    // 300 or the earlier value in place.
    if (delta_time_interval > 0)
      this.delta_time_interval = delta_time_interval;
  }

  @Override
  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  @Override
  public boolean getWithIndexingDate() {
    return with_indexing_date;
  }

  public void setWithIndexingDate(boolean with_indexing_date) {
    this.with_indexing_date = with_indexing_date;
  }

  @Override
  public List<Order> getMultiOrderBy() {
    // Each call builds a new one-element list, paired by position with the single field returned
    // by getMultiOrderField.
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

  public void setSortFacetsByPertinency(List<String> sortFacetsByPertinency) {
    this.sortFacetsByPertinency = sortFacetsByPertinency;
  }

  @Override
  public List<String> getSortFacetsByPertinance() {
    return sortFacetsByPertinency;
  }
}
