package com.lanvebex.federated_search;

import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Escaping utility methods */
public final class NameMapping {

  /**
   * Field name decoder: each <code>_n_</code> sequence is replaced by the character of code n
   * 
   * @param escapedFieldName escaped field name
   * @throws FederatedSearchException
   */
  private static void unescapeFieldName(String escapedFieldName, StringBuilder stringBuilder)
      throws FederatedSearchException {
    // Inverse of escapeFieldName: "a_46_b" becomes "a.b". Characters outside an _n_ sequence are
    // copied unchanged.
    CharacterIterator iterator = new StringCharacterIterator(escapedFieldName);
    char ch = iterator.first();
    while (ch != StringCharacterIterator.DONE) {
      if (ch == '_') {
        int code = 0;
        char c = iterator.next();
        while (c != '_' && c != CharacterIterator.DONE) {
          // Digits build up in base 10. For example, "95" gives 9*10+5 = 95, the code of '_'.
          code = 10 * code + Character.getNumericValue(c);
          c = iterator.next();
        }
        // Reaching the end inside a sequence, as in "a_46", means the closing underscore is
        // absent.
        if (c != '_') {
          throw new FederatedSearchException("Invalid escaped field name: " + escapedFieldName);
        }
        // An empty sequence "__" yields code 0.
        stringBuilder.append((char) code);
      } else {
        stringBuilder.append(ch);
      }

      ch = iterator.next();
    }

  }

  /**
   * Field name decoder
   * 
   * @param escapedFieldName escaped field name
   * @return unescaped field name
   * @throws FederatedSearchException
   */
  public static String unescapeFieldName(String escapedFieldName)
      throws FederatedSearchException {

    StringBuilder stringBuilder = new StringBuilder();
    unescapeFieldName(escapedFieldName, stringBuilder);
    return stringBuilder.toString();

  }

  /**
   * Field name encoder: letters and digits are kept, any other ascii character is replaced by
   * <code>_n_</code> where n is its code
   * 
   * @param rawFieldName unescaped field name
   * @throws FederatedSearchException if the name contains a non ascii character
   */
  private static void escapeFieldName(String rawFieldName, StringBuilder stringBuilder)
      throws FederatedSearchException {
    // Only 0-9, A-Z and a-z are kept. Every other ASCII character, the underscore included,
    // becomes _n_, so a literal '_' never appears unescaped and decoding is unambiguous.
    CharacterIterator iterator = new StringCharacterIterator(rawFieldName);
    char ch = iterator.first();
    while (ch != StringCharacterIterator.DONE) {
      // This check runs per character, so the builder may already hold the escaped prefix when it
      // throws. The public overload discards that builder.
      if (ch >= 0x80) {
        throw new FederatedSearchException("Invalid field name: " + rawFieldName);
      }
      // 0x30-0x39 are digits, 0x41-0x5A upper case letters and 0x61-0x7A lower case letters.
      // Example: "My.Tag" gives "My_46_Tag".
      if (ch > 0x2F && (ch < 0x3A || ch > 0x40) && (ch < 0x5B || ch > 0x60)
          && (ch < 0x7B)) {
        stringBuilder.append(ch);
      } else {
        stringBuilder.append('_');
        stringBuilder.append((int) ch);
        stringBuilder.append('_');
      }

      ch = iterator.next();
    }

  }

  /**
   * Field name encoder
   * 
   * @param rawFieldName unescaped field name
   * @return escaped field name
   * @deprecated use {@link #convertFieldName2CVName(String) convertFieldName2CVName} instead
   */
  @Deprecated
  public static String escapeFieldName(String rawFieldName) throws FederatedSearchException {

    StringBuilder stringBuilder = new StringBuilder();
    escapeFieldName(rawFieldName, stringBuilder);
    return stringBuilder.toString();

  }

  /**
   * Field name encoder
   * 
   * @param rawFieldName unescaped field name
   * @param toLowerCase boolean to transform the input string to lowercase before escaping
   * @return escaped field name
   * @deprecated use {@link #convertFieldName2CVName(String) convertFieldName2CVName} instead
   */
  @Deprecated
  public static String escapeFieldName(String rawFieldName, boolean toLowerCase)
      throws FederatedSearchException {
    // Locale.ROOT keeps the lowercasing independent of the default locale.
    return toLowerCase ? escapeFieldName(rawFieldName.toLowerCase(Locale.ROOT))
        : escapeFieldName(rawFieldName);
  }

  /**
   * Facet value encoder
   */
  private static void escapeFacetValue(String rawFacetValue, StringBuilder stringBuilder) {
    // Only '/' and '_' are escaped; every other character, non-ASCII included, is copied. Example:
    // "a/b_c" gives "a_47_b_95_c".
    CharacterIterator iterator = new StringCharacterIterator(rawFacetValue);
    char ch = iterator.first();
    while (ch != StringCharacterIterator.DONE) {
      if (ch == '/' || ch == '_') {
        stringBuilder.append('_');
        stringBuilder.append((int) ch);
        stringBuilder.append('_');
      } else {
        stringBuilder.append(ch);
      }

      ch = iterator.next();
    }

  }

  /**
   * Facet value encoder<br>
   * Each slash or underscore character is replaced by <code>_n_</code> where n is the ascii
   * code of the escaped character (ex: <code>_95_</code> for underscore)
   * 
   * @param rawFacetValue unescaped facet value
   * @return escaped facet value
   */
  public static String escapeFacetValue(String rawFacetValue) {

    StringBuilder stringBuilder = new StringBuilder();
    escapeFacetValue(rawFacetValue, stringBuilder);
    return stringBuilder.toString();

  }

  /**
   * Escapes the field name and converts the result to lowercase to get the CV name.
   */
  public static String convertFieldName2CVName(String tagName)
      throws FederatedSearchException {
    // Escapes hold only digits and underscores, so lowercasing after escaping only affects kept
    // letters: "My.Tag" gives "my_46_tag".
    return escapeFieldName(tagName).toLowerCase(Locale.ROOT);
  }

  public static abstract class MappingProcessor {
    protected String tokenBegin = "[";
    protected String tokenEnd = "]";


    /**
     * Verifies if the query contains {@link #tokenBegin} at the given index followed later by {@link #tokenEnd},
     * and if so calls {@link #addAttribute(String, int, int)}
     * 
     * @param query the user query
     * @param i the index in the query to start the search
     * @return true if the query starts with {@link #tokenBegin} and ends with {@link #tokenEnd}
     * @throws FederatedSearchException
     */
    public boolean checkMapping(String query, int i)
        throws FederatedSearchException {
      int j = 0;
      while (i + j < query.length() && j < tokenBegin.length()
          && query.charAt(i + j) == tokenBegin.charAt(j)) {
        ++j;
      }
      if (j == tokenBegin.length()) {
        // The end token is searched after the begin token, so "[]" gives an empty name. Without an
        // end token nothing is mapped and the text is copied as is.
        int idx = query.indexOf(tokenEnd, i + j);
        if (idx >= 0) {
          addAttribute(query, i, idx);
          return true;
        }
      }
      return false;
    }

    protected abstract void addAttribute(String query, int i, int j)
        throws FederatedSearchException;

    protected abstract void registerIdxToReplace(int idx);

    public void close(String query) {}
  }

  public static class QueryMappingProcessor extends MappingProcessor {
    protected StringBuilder queryBuilder;
    protected int last = 0;
    protected List<Integer> indexesToReplace = new ArrayList<Integer>();

    public QueryMappingProcessor() {
      this.queryBuilder = new StringBuilder(2048);
    }

    public void setStringBuilder(StringBuilder queryBuilder) {
      this.queryBuilder = queryBuilder;
    }

    /**
     * Appends to {@link #queryBuilder} the query part preceding the attribute, followed by the attribute name
     * converted with {@link NameMapping#convertFieldName2CVName(String)}.
     * If {@link #tokenBegin} or {@link #tokenEnd} are set to other values than "[" and "]" the transformation should be
     * handled by the inheriting class.
     * 
     * @param query the user query
     * @param i the index in the query to start the attribute name
     * @param j the index in the query to end the attribute name
     */
    @Override
    public void addAttribute(String query, int i, int j)
        throws FederatedSearchException {
      assert "[".equals(tokenBegin) && "]".equals(tokenEnd);
      // last is where the previous attribute ended. A begin token before it means nested brackets,
      // as in "[a[b]]", where the inner '[' is visited after "[a[b]" was already mapped.
      if (last > i) {
        throw new InvalidQueryException(InvalidQueryException.Type.INVALID_QUERY,
            query + " is not a valid query. Check []");
      }
      String cvName = convertFieldName2CVName(query.substring(i + tokenBegin.length(), j));
      // Copies the text between the previous attribute and this one, then the converted name: "x
      // [My Tag] y" gives "x my_32_tag y".
      queryBuilder.append(query.substring(last, i)).append(cvName);
      last = j + tokenEnd.length();
    }

    @Override
    public void close(String query) {
      // Append the remaining part of the query
      if (last < query.length()) {
        queryBuilder.append(query.substring(last));
      }
      // Replace escaped brackets, each replacement shifting the following indexes by one
      int correction = 0;
      for (Integer i : indexesToReplace) {
        correction += i;
        // The two characters "\[" become "[". With indexes 3 and 7, the replacements happen at 3
        // and then at 6.
        queryBuilder.replace(correction, correction + 2, "[");
        correction -= i + 1;
      }
    }

    public String getQuery() {
      return queryBuilder.toString();
    }

    /**
     * last and the registered indexes refer to the previous query, so they must be cleared before
     * reuse.
     */
    public void clear() {
      queryBuilder.setLength(0);
      last = 0;
      indexesToReplace.clear();
    }

    @Override
    protected void registerIdxToReplace(int idx) {
      // idx is in the query; close works on queryBuilder, where the text from last on is not
      // copied yet, so the index is moved by what the mapped attributes before it have changed.
      indexesToReplace.add(idx - last + queryBuilder.length());
    }
  }

  /**
   * For each {@code [} bracket detected in the user query which is not enclosed by {@code "} quotes and not
   * preceded by a {@code \} escape symbol,
   * {@link MappingProcessor#checkMapping(String, int) MappingProcessor.checkMapping(query, i)} is called. <br>
   * Escaped quotes inside quotes are skipped.<br>
   * {@link MappingProcessor#registerIdxToReplace(int) registerIdxToReplace(i - 1)} is called each time an escape symbol
   * is detected just before the bracket.
   * {@link MappingProcessor#close(String) close(query)} is called to terminate the processing.
   * Nothing is done when the query is null.
   * 
   * @param query
   * @param mappingProcessor
   * @throws FederatedSearchException
   */
  public static void mapping(String query, MappingProcessor mappingProcessor)
      throws FederatedSearchException {
    if (query == null) {
      return;
    }
    boolean inQuotes = false;

    int queryLength = query.length();

    for (int i = 0; i < queryLength; ++i) {
      final char c = query.charAt(i);
      // The quote state toggles on every unescaped quote, and brackets inside quotes are never
      // mapped.
      if (c == '"') {
        inQuotes = !inQuotes;
      } else if (inQuotes && (c == '\\') && i != queryLength - 1) {
        if (query.charAt(i + 1) == '"') {
          i++;
        }
      } else {
        if (!inQuotes && c == '[') {
          if (i > 0 && query.charAt(i - 1) == '\\') {
            // Index of the backslash, which close later drops.
            mappingProcessor.registerIdxToReplace(i - 1);
          } else {
            // Called for every unescaped '[', including ones already inside a mapped attribute.
            mappingProcessor.checkMapping(query, i);
          }
        }
      }
    }
    // Runs for an empty query too, so the processor always flushes; a null query has returned
    // before this.
    mappingProcessor.close(query);
  }
}
