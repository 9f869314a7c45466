package com.lanvebex.federated_search.search_utils;

import com.lanvebex.federated_search.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A ds6w tag split into a sixw path, a field (implicit or explicit), an xsd type and an object
 * path.
 */
public class Tag6w {
  @Deprecated
  static public final String dispValue = null;
  static public final String IMPLICIT = "implicit";
  static public final String EXPLICIT = "explicit";

  /**
   * Sorts the given list in place and returns it, so the list must be modifiable; a null sixw
   * throws NullPointerException.
   */
  public static <T extends Tag6w, L extends List<T>> L sortBySixw(L l) {
    Collections.sort(l, new Comparator<T>() {
      @Override
      public int compare(T o1, T o2) {
        return o1.sixw.compareTo(o2.sixw);
      }
    });
    return l;
  }

  public String sixw;
  public String type;
  public String field;
  /**
   * String constructors append to this list; the four-argument constructor replaces it and may set
   * null.
   */
  public List<String> object = new ArrayList<>();
  public boolean excluded = false;
  private List<String> dispValues = new ArrayList<>();

  public Tag6w(String stringHit) {
    parse6wToHit(stringHit);
  }

  public Tag6w(String[] values) {
    parse6wToHit(values);
  }

  public Tag6w(String sixw, String type, String field, List<String> object, boolean excluded) {
    this(sixw, type, field, object);
    this.excluded = excluded;
  }

  public Tag6w(String sixw, String type, String field, List<String> object) {
    this.sixw = sixw;
    this.type = type;
    this.field = field;
    this.object = object;
  }

  public String getSixw() {
    return sixw;
  }

  public boolean hasSixw() {
    return sixw != null && !sixw.isEmpty();
  }

  public String getType() {
    return type;
  }

  public boolean hasType() {
    return type != null && !type.isEmpty();
  }

  public List<String> getObject() {
    if (object != null)
      return object;
    else
      return Collections.emptyList();
  }

  /** this wrapper avoids to parse the String */
  public boolean isObjectHierarchical() {
    // True only for two or more object segments.
    return object != null && object.size() > 1;
  }

  public boolean hasObject() {
    return object != null && !object.isEmpty();
  }

  /**
   * To avoid tricky split('/') parsing of the String object, use this method to get back the full String object, instead of getObject() and iterate each
   * string inside the List
   * 
   * @return a String containing the concatenation of each each String of the List, separated by a '/'.
   */
  public String getConcatenateObject() {
    // Asserts run only with -ea; an empty list returns "", and ["a","b"] gives "a/b".
    assert object != null && !object.isEmpty();
    final StringBuilder builder = new StringBuilder();
    for (final String s : object) {
      builder.append(s);
      builder.append('/');
    }
    // A single empty segment leaves "/" of length 1, which is kept as is.
    if (builder.length() > 1)
      builder.setLength(builder.length() - 1);
    return builder.toString();
  }

  public String getField() {
    return field;
  }

  public boolean hasField() {
    return field != null && !field.isEmpty();
  }

  // return the last display value
  @Deprecated
  public String getDispValue() {
    return CollectionUtils.last(dispValues);
  }

  @Deprecated
  public List<String> getDispValueHierarchical() {
    return dispValues;
  }

  @Deprecated
  public void setDispValue(String dispValue) {
    // Arrays.asList gives a fixed-size list.
    setDispValue(Arrays.asList(dispValue));
  }

  @Deprecated
  public void setDispValue(List<String> dispValue) {
    if (dispValue != null)
      this.dispValues = dispValue;
  }

  public boolean isExcluded() {
    return excluded;
  }

  /**
   * This wrapper avoids to parse the String piece together dispValue.
   * 
   * @return If there is at least one display value
   */
  @Deprecated
  public boolean isDispValueHierarchical() {
    return !CollectionUtils.isEmpty(dispValues);
  }

  @Deprecated
  public boolean hasDispValue() {
    return !CollectionUtils.isEmpty(dispValues);
  }

  /**
   * Generate the ENOVIA RefineId String as following: <br>
   * <table>
   * <tr>
   * <td>6w</td>
   * <td>'/'</td>
   * <td>field</td>
   * <td>'/xsd:'</td>
   * <td>type</td>
   * <td>'/'</td>
   * <td>object[0]</td>
   * <td>'/'</td>
   * <td>...</td>
   * <td>'/'</td>
   * <td>object[n-1]</td>
   * </tr>
   * </table>
   * 
   * @return The RefineId
   */
  public String getENOVIARefineId() {
    // Example: sixw "obj/document", field "explicit", type "string", object ["Test-01"] gives
    // "obj/document/explicit/xsd:string/Test-01".
    assert sixw != null && !sixw.isEmpty();
    assert field != null && !field.isEmpty();
    assert type != null && !type.isEmpty();
    assert object != null && !object.isEmpty();

    final StringBuilder builder = new StringBuilder();
    // add sixw + field + type
    builder.append(sixw);
    builder.append('/');
    builder.append(field);
    builder.append("/xsd:");
    builder.append(type);
    builder.append('/');
    // add the path
    for (final String obj : object) {
      builder.append(obj);
      builder.append('/');
    }
    // remove the last '/' character
    builder.setLength(builder.length() - 1);
    return builder.toString();
  }

  /**
   * Generic function to parse a String with a split character '/'
   * 
   * @param stringHit
   *          The stringHit to parse.
   */
  private void parse6wToHit(String stringHit) {
    // split drops trailing empty strings, so a trailing slash adds no empty object segment.
    parse6wToHit(stringHit.split("/"));
  }

  /**
   * Generic function to parse a String array as following :
   * 
   * <pre>
   *   .../ds6w/sixw.../implicit OR explicit/xsd:type/name1/name2/...
   * </pre>
   * 
   * <p>
   * + the tokens up to and including 'ds6w' are skipped.
   * <p>
   * + the following tokens up to the implicit OR explicit token are the 6w.
   * <p>
   * + the implicit OR explicit token is the field.
   * <p>
   * + the next token, with the prefix xsd:, is the 6w.type (example : `ds6w/obj/document/Title/explicit/xsd:string/Test-01`).
   * <p>
   * + the rest of the tokens is the 6w.object (name1, name2, name3, etc.).
   * 
   * 
   * @param token
   *          The array of the stringHit already split by the character '/'.
   */
  private void parse6wToHit(String[] token) {
    // Example: "ds6w/obj/document/Title/explicit/xsd:string/Test-01" gives sixw
    // "obj/document/Title", field "explicit", type "string", object ["Test-01"].
    int i = 0;
    // + beginning of the string that contains the SIXW
    // use some hard coded constant value to avoid tricky string parsing
    // get sixw
    while (i < token.length && !token[i].equals("ds6w"))
      i++;

    // sixw
    ++i;
    // Without a "ds6w" token the index runs past the end, and sixw, field and type all become "".
    StringBuilder temp = new StringBuilder(256);
    // sixw stops at the first implicit or explicit token; without one, every remaining token goes
    // into sixw.
    while (i < token.length && !token[i].equals(IMPLICIT) && !token[i].equals(EXPLICIT)) {
      temp.append(token[i]);
      temp.append('/');
      ++i;
    }
    if (temp.length() > 0)
      temp.setLength(temp.length() - 1);
    // The type token loses its first four characters unchecked; a token shorter than four
    // characters throws StringIndexOutOfBoundsException.
    sixw = temp.toString();
    // FIELD
    field = ((i < token.length) ? token[i] : "");

    // get xsdType, skip xsd: prefix
    type = (++i < token.length ? token[i].substring(4) : "");

    // get object
    ++i;
    // Every token after the type is an object segment, in order.
    for (int j = i; j < token.length; ++j)
      object.add(token[j]);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (obj == this)
      return true;
    if (!(obj instanceof Tag6w))
      return false;

    Tag6w other = (Tag6w) obj;

    // A null sixw, field or type on this side makes the tags unequal unless both are the same
    // instance.
    if (sixw == null || !sixw.equals(other.sixw))
      return false;
    if (field == null || !field.equals(other.field))
      return false;
    if (type == null || !type.equals(other.type))
      return false;

    // Tags are unequal when exactly one object list is null.
    if (object == null ^ other.object == null)
      return false;
    else if (object == null)
      return true;
    else if (object.size() != other.object.size())
      return false;
    else {
      // Segments are compared in order.
      for (int i = 0; i < object.size(); ++i) {
        if (!object.get(i).equals(other.object.get(i)))
          return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // The refine id covers sixw, field, type and object, the same parts equals compares.
    return getENOVIARefineId().hashCode();
  }

  @Override
  public String toString() {
    return new StringBuilder().append("sixw: ").append(sixw).append("\t type: ").append(type).append("\t field: ").append(field).append("\t object: ").append(object).toString();
  }
}
