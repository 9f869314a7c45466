package com.lanvebex.federated_search.search_utils;

/**
 * The largest nresults a search query accepts. Recent-content and suggest queries always request
 * nresultsMax results.
 */
public class SearchConstants {
  // + Constants
  /**
   * Max number of results
   */
  public final static int nresultsMax = 1000;
}
