package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.exceptions.ParsingException;

import jakarta.json.stream.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * Each entry point fixes the type to SuggestResultQueryParam and delegates to
 * SearchQueryParamParser, always passing null as the last argument.
 */
public final class SuggestResultQueryParamParser {

  /**
   * Fills and returns the instance given, so callers can pass a subclass.
   */
  public static <Param extends SuggestResultQueryParam> Param parseJSON(JsonParser parser, Param p, Map<String, Set<String>> sourceLoginParameter) throws ParsingException {
    return SearchQueryParamParser.parseJSON(parser, p, sourceLoginParameter, null);
  }

   /**
   * Parse a json file to search query object
   *
   * @param parser parser use to read json file
   * @return search query
   * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or
   *     {@link JsonParsingException}
   */
  public static SuggestResultQueryParam parseJSON(JsonParser parser, Map<String, Set<String>> sourceLoginParameter) throws ParsingException {
    return SearchQueryParamParser.parseJSON(parser, new SuggestResultQueryParam(), sourceLoginParameter, null);
  }

  /**
   * Parse a json file to search query object
   *
   * @param input input stream of json file
   * @return search query
   * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or
   *     {@link JsonParsingException}
   */
  public static SuggestResultQueryParam parseJSON(InputStream input, Map<String, Set<String>> sourceLoginParameter)
      throws ParsingException {
    return SearchQueryParamParser.parseJSON(
            input,
            new SuggestResultQueryParam(), sourceLoginParameter, null);
  }

  public static SuggestResultQueryParam parseJSON(String json, Map<String, Set<String>> sourceLoginParameter)
      throws ParsingException {
    // The text is encoded as UTF-8 before parsing.
    return parseJSON(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), sourceLoginParameter);
  }

  /**
   * Parses without source login parameters; sourceLoginParameter ends up null.
   */
  public static SuggestResultQueryParam parseJSON(String json)
          throws ParsingException {
    return parseJSON(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
  }

  public static SuggestResultQueryParam parseJSON(InputStream input)
          throws ParsingException {
    // Passes null for sourceLoginParameter.
    return parseJSON(input, null);
  }

  public static SuggestResultQueryParam parseParameters(Map<String, String[]> map) throws ParsingException {
    return SearchQueryParamParser.parseParameters(new SuggestResultQueryParam(), map);
  }

  public static <Param extends SuggestResultQueryParam> Param parseParameters(Param p, Map<String, String[]> map) throws ParsingException {
    return SearchQueryParamParser.parseParameters(p, map);
  }
}
