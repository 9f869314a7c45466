package com.lanvebex.federated_search.search_utils;

/**
 * Recent-content queries always request nresultsMax results.
 */
public class SearchConstants {
  // + Constants
  /**
   * Max number of results
   */
  public final static int nresultsMax = 1000;
}
