package com.lanvebex.federated_search.suggest_utils;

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
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class SuggestParser {
  private static final Logger logger = Log.getLogger(SuggestParser.class);

  public static final String query = "query";
  public static final String field = "field";
  public static final String tenant = "tenant";
  public static final String security_context = "SecurityContext";

  /**
   * Returns false for keys other than query, field and tenant, so login parsing can try them next.
   */
  private static boolean parseJSONQuery(JsonParser parser, SuggestContentParam param, String key) throws ParsingException {
    switch (key) {
      case query:
        param.setQuery(JSONUtils.parseString(parser, query));
        break;
      case field:
        param.setField(JSONUtils.parseString(parser, field));
        break;
      case tenant:
        param.setTenant(JSONUtils.parseString(parser, tenant));
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * Parse a json file to search query object
   *
   * @param s json string
   * @return search query
   * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or
   *     {@link JsonParsingException}
   */
  public static SuggestContentParam parseJSON(String s) throws ParsingException {
    ByteArrayInputStream input = new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    // Parses without source login parameters; the parser is closed on exit.
    try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(input)) {
      return parseJSON(parser, null);
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  /**
   * Parse a json file to search query object
   *
   * @param input input stream of json file
   * @return search query
   * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or
   *     {@link JsonParsingException}
   */
  public static SuggestContentParam parseJSON(InputStream input) throws ParsingException {
    // Closing the parser also closes the stream given.
    try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(input)) {
      return parseJSON(parser, null);
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  public static SuggestContentParam parseJSON(String s, Map<String, Set<String>> sourceLoginParameter) throws ParsingException {
    ByteArrayInputStream input = new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(input)) {
      return parseJSON(parser, sourceLoginParameter);
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  /**
   * Every KEY_NAME event at any depth is tried, so a nested key named query or field also sets the
   * value. A later non-blank one overwrites an earlier one.
   */
  public static SuggestContentParam parseJSON(JsonParser parser, Map<String, Set<String>> sourceLoginParameter) throws ParsingException {
    // Parser errors and bad numbers are rethrown as ParsingException.
    try {
      SuggestContentParam query = new SuggestContentParam();
      while (parser.hasNext()) {
        switch (parser.next()) {
          case KEY_NAME:
            String curr = parser.getString();
            if (!parseJSONQuery(parser, query, curr)
                && !LoginParamParser.parseLoginParameter(parser, query, sourceLoginParameter, curr)) {
              // Unknown keys are only logged, and parsing continues.
              logger.debug("Json Parsing, unknown parameter: {}", curr);
            }
            break;
          default:
            break;
        }
      }
      return query;
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  /**
   * Parse a json file to search query object
   *
   * @param input input stream of json file
   * @param sourceLoginParameter the login parameter names allowed for each source
   * @return search query
   * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or
   *     {@link JsonParsingException}
   */
  public static SuggestContentParam parseJSON(InputStream input, Map<String, Set<String>> sourceLoginParameter)
      throws ParsingException {
    try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(input)) {
      return parseJSON(parser, sourceLoginParameter);
    } catch (NumberFormatException | JsonParsingException e) {
      throw new ParsingException(e);
    }
  }

  /**
   * Login parameters are tried first. Only names they don't take are read as query or field, using
   * the first value only; other names are ignored.
   */
  public static SuggestContentParam parseParameters(Map<String, String[]> parameters)
      throws ParsingException {
    SuggestContentParam query = new SuggestContentParam();
    for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
      String curr = entry.getKey();
      String[] params = entry.getValue();
      // Receives a new list copy of the values.
      if (!LoginParamParser.parseParameters(query, curr, params, new ArrayList<String>(Arrays.asList(params)))) {
        switch (curr) {
          case SuggestParser.query:
            query.setQuery(params[0]);
            break;
          case SuggestParser.field:
            query.setField(params[0]);
            break;
          default:
            break;
        }
      }
    }
    return query;
  }
}
