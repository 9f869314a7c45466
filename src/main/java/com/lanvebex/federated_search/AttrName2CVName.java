/*
 * Derives an attribute name from a predicate lineage string and keeps an escaped field name for
 * both the attribute and the full lineage. The constructor that takes only the lineage does all
 * the splitting and escaping. The other constructors call it first and then adjust cv, either
 * lowercasing it or rebuilding it from a lineage the caller supplies.
 */
package com.lanvebex.federated_search;

import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.utils.Log;

import java.util.Locale;

@Deprecated
@SuppressWarnings("java:S1133")
public class AttrName2CVName {
  @Deprecated
  protected String cvFullLineage;
  @Deprecated
  protected String cv;

  protected String attr;
  protected String predicateFullLineage;

  public AttrName2CVName(final String predicateFullLineage) {
    assert predicateFullLineage != null;
    // Only lineages that start with ds6w are split: the text after the last '/' becomes attr, so
    // "ds6wa/b" gives "b", and a trailing slash keeps the whole string. Any other input becomes
    // attr unchanged, with an empty lineage.
    if (predicateFullLineage.startsWith("ds6w")) {
      final int idx = predicateFullLineage.lastIndexOf('/');
      attr = idx >= 0 && idx + 1 < predicateFullLineage.length() ? predicateFullLineage.substring(idx + 1) : predicateFullLineage;
      this.predicateFullLineage = predicateFullLineage;
    } else {
      attr = predicateFullLineage;
      this.predicateFullLineage = "";
    }
    try {
      cv = NameMapping.escapeFieldName(attr);
      cvFullLineage = NameMapping.escapeFieldName(this.predicateFullLineage);
    } catch (FederatedSearchException e) {
      Log.logger.info("Invalid predicate name: {}, error", predicateFullLineage, e);
      cv = "";
      cvFullLineage = "";
    }
  }

  public AttrName2CVName(final String predicateFullLineage, boolean toLower) {
    this(predicateFullLineage);
    if (toLower) {
      cv = cv.toLowerCase(Locale.ROOT);
    }
  }

  @Deprecated
  public AttrName2CVName(final String predicateFullLineage, final String cvFullLineage) {
    this(predicateFullLineage);
    this.cvFullLineage = cvFullLineage;

    // cv is rebuilt from the supplied lineage and replaces the escaped value. The last path
    // segment is kept, then anything before an inner "ds6w" is dropped; for example, "p/qds6wz"
    // gives "ds6wz".
    int idx = this.cvFullLineage.lastIndexOf('/');
    cv = idx >= 0 && idx + 1 < this.cvFullLineage.length() ? this.cvFullLineage.substring(idx + 1) : this.cvFullLineage;
    idx = cv.indexOf("ds6w");
    // Only keep ds6w part of attribute names
    cv = idx > 0 ? cv.substring(idx) : cv;
  }

  @Deprecated
  public String getCVName() {
    return cv;
  }

  public String getAttrName() {
    return attr;
  }

  public String getPredicateFullLineage() {
    return predicateFullLineage;
  }

  @Deprecated
  public String getCVFullLineageName() {
    return cvFullLineage;
  }

  @Override
  public String toString() {
    return "AttrName2CVName: predName -> CVName; " + attr + " -> " + cv + " ; " + predicateFullLineage + " -> " + cvFullLineage;
  }
}
