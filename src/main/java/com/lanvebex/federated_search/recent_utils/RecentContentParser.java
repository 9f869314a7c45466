/*
 * Builds a RecentContentParam from either a JSON body or a map of request parameters. The JSON
 * path walks every event. For each key name it first tries the recent-content keys in
 * parseJSONQuery, then the login keys through LoginParamParser, and logs any key that neither
 * recognises at debug level. The string and stream overloads wrap the parser and turn
 * NumberFormatException and JsonParsingException into ParsingException. The map path lets
 * LoginParamParser handle a key first, and otherwise reads the single-valued and list keys.
 * Neither path calls setDefaultParameter or the checks.
 */
package com.lanvebex.federated_search.recent_utils;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.login_utils.LoginParamParser;
import com.lanvebex.federated_search.utils.Log;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParsingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class RecentContentParser {
  private static final Logger logger = Log.getLogger(RecentContentParser.class);

  /**
   * Most of these key names are matched by the switch statements below, which requires them to be
   * compile-time constants.
   */
  public static final String tenant = "tenant";
  public static final String mode = "mode";
  public static final String security_context = "SecurityContext";
  public static final String locale = "locale";
  public static final String delta_time_interval = "delta_time_interval";
  public static final String select_predicate = "select_predicate";
  public static final String select_type = "select_type";
  public static final String version = "version";
  public static final String with_indexing_date = "with_indexing_date";
  public static final String label = "label";

  /**
   * For a recognised key, reads the value that follows and stores it on the query, then returns
   * true; for any other key it reads nothing and returns false, so the caller can offer the key to
   * the login parser.
   */
  private static boolean parseJSONQuery(final JsonParser parser, final RecentContentParam query, final String keyName)
      throws ParsingException {
    switch (keyName) {
    case tenant:
      query.setTenant(JSONUtils.parseString(parser, tenant));
      break;
    case mode:
      query.setMode(JSONUtils.parseString(parser, mode));
      break;
    case locale:
      query.setLocale(JSONUtils.parseString(parser, locale));
      break;
    case select_predicate:
      query.setSelectPredicate(JSONUtils.parseListString(parser, select_predicate));
      break;
    case select_type:
      query.setSelectType(JSONUtils.parseListString(parser, select_type));
      break;
    case delta_time_interval:
      query.setDeltaTimeIntervalInSec(JSONUtils.parseInteger(parser, delta_time_interval));
      break;
    case version:
      query.setVersion(JSONUtils.parseInteger(parser, version));
      break;
    case with_indexing_date:
      query.setWithIndexingDate(JSONUtils.parseBool(parser, with_indexing_date));
      break;
    case label:
      query.setLabel(JSONUtils.parseString(parser, label));
      break;
    default:
      return false;
    }
    return true;
  }

  /**
   * @deprecated : use the overload with the Map parameter.
   */
  @Deprecated
  public static RecentContentParam parseJSON(String string) throws ParsingException {
    final InputStream stream = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
    try (JsonParser reader = JSONUtils.PARSER_FACTORY.createParser(stream)) {
      // Null means no source login parameters are passed on to login parsing.
      return parseJSON(reader, null);
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  /**
   * @deprecated
   */
  @Deprecated
  public static RecentContentParam parseJSON(InputStream stream) throws ParsingException {
    try (JsonParser reader = JSONUtils.PARSER_FACTORY.createParser(stream)) {
      return parseJSON(reader, null);
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  public static RecentContentParam parseJSON(String string, Map<String, Set<String>> sourceLoginParameter)
      throws ParsingException {
    final InputStream stream = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
    try (JsonParser reader = JSONUtils.PARSER_FACTORY.createParser(stream)) {
      return parseJSON(reader, sourceLoginParameter);
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  /**
   * The loop runs until the parser has no more events, so key names inside nested objects also
   * arrive here, and a known key at any depth is applied. When a key repeats, the last value wins,
   * except where a setter ignores null.
   */
  public static RecentContentParam parseJSON(JsonParser parser, Map<String, Set<String>> sourceLoginParameter)
      throws JsonParsingException, ParsingException {

    final RecentContentParam query = new RecentContentParam();
    // Loop : next element
    while (parser.hasNext()) {
      // Parse the full json
      final JsonParser.Event event = parser.next();
      // For each key name, parse the value
      if (event == JsonParser.Event.KEY_NAME) {
        final String keyName = parser.getString();
        // The short-circuit order means a recent-content key is never passed to the login parser,
        // and a key is logged only after both parsers decline it.
        if (!parseJSONQuery(parser, query, keyName) && !LoginParamParser.parseLoginParameter(parser, query, sourceLoginParameter, keyName))
          logger.debug("Json Parsing, unknown parameter: {}", keyName);
      }
    }
    return query;
  }

  public static RecentContentParam parseParameter(final Map<String, String[]> parameters) throws ParsingException {
    final RecentContentParam query = new RecentContentParam();
    // Loop: parameter
    for (final Map.Entry<String, String[]> entry : parameters.entrySet()) {
      final String keyName = entry.getKey();
      final String[] values = entry.getValue();
      // The mutable copy handed to the select setters is independent of the request's array.
      final List<String> list = new ArrayList<String>(Arrays.asList(values));
      if (!LoginParamParser.parseParameters(query, keyName, values, list)) {
        // Only these keys are read from request parameters; version and with_indexing_date are
        // handled only in JSON, so on this path they keep their constructor defaults.
        switch (keyName) {
        case delta_time_interval:
          // Single-valued keys reject repeats: for example,
          // delta_time_interval=60&delta_time_interval=120 throws ParsingException instead of
          // picking one value.
          if (values.length != 1)
            throw new ParsingException("There should be only one delta_time_interval parameter!");
          query.setDeltaTimeIntervalInSec(Integer.parseInt(values[0]));
          break;
        case locale:
          if (values.length != 1)
            throw new ParsingException("There should be only one locale parameter!");
          query.setLocale(values[0]);
          break;
        case select_predicate:
          query.setSelectPredicate(list);
          break;
        case select_type:
          query.setSelectType(list);
          break;
        case mode:
          if (values.length != 1)
            throw new ParsingException("There should be only one mode parameter!");
          query.setMode(values[0]);
          break;
        case label:
          if (values.length != 1)
            throw new ParsingException("There should be only one label parameter!");
          query.setLabel(values[0]);
          break;
        // Unknown keys are skipped silently here, while the JSON path logs them.
        default:
        }
      }
    }
    return query;
  }
}
