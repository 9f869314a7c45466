package com.lanvebex.federated_search.recent_utils;

import com.lanvebex.federated_search.login_utils.LoginParamInterface;
import com.lanvebex.federated_search.merge_utils.MergerParamInterface;

import java.util.List;

/**
 * Read-only view of recent-content parameters, combining the login and merger parameter contracts.
 */
public interface RecentContentParamInterface extends LoginParamInterface, MergerParamInterface {

  /**
   * The label is filled from the label key of the JSON body or the request parameters.
   */
  @Override
  public String getLabel();

  /**
   * getter mode
   */
  public String getMode();

  /**
   * getter locale
   */
  public String getLocale();

  /**
   * getter select predicate
   */
  public List<String> getSelectPredicate();

  /**
   * getter select type
   */
  public List<String> getSelectType();

  /**
   * getter delta time interval in sec
   */
  public int getDeltaTimeIntervalInSec();

  /**
   * getter version
   */
  public int getVersion();

  /**
   * getter with indexing date
   */
  public boolean getWithIndexingDate();

}
