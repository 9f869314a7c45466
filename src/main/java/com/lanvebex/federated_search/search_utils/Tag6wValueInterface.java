/*
 * Declares value unescaping and a value lookup keyed by locale, provider, instance.
 */
package com.lanvebex.federated_search.search_utils;

public interface Tag6wValueInterface {

  String unescapeValue(String value);

  String getNLSValue(String locale, String providerCode, String instanceId, String enval);
}
