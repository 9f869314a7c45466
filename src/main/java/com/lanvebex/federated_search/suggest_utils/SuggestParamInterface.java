/*
 * Adds the suggestion query text and target field to the login and merger parameter contracts.
 */
package com.lanvebex.federated_search.suggest_utils;

import com.lanvebex.federated_search.login_utils.LoginParamInterface;
import com.lanvebex.federated_search.merge_utils.MergerParamInterface;

public interface SuggestParamInterface extends LoginParamInterface, MergerParamInterface {
  public String getQuery();
  public String getField();
}
