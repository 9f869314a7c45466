package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonParser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Stack;

/**
 * Parse parameter send by fedsearch
 *
 */
public class SearchSourceParamParser {
  /**
   * Top-level key whose object holds one entry per source.
   */
  public static final String specific_source_parameter = "specific_source_parameter";
  /**
   * Key recognised inside a source's object; its value goes to SpecificQueryFedSearch instead of
   * the rebuilt query.
   */
  public static final String additional_query = "additional_query";

  /**
   * Structure represent/send by federated_search to this adapter
   *
   */
  public static final class SpecificQueryFedSearch {
    private String additionalQuery = "";

    /**
     * Additional query given for this source.
     *
     * @return additional query, empty when not set
     */
    public String getAdditionalQuery() {
      return additionalQuery;
    }

    /**
     * Null or empty input is ignored, so the value stays "" or keeps the last non-empty one.
     */
    public void setAdditionalQuery(String additionalQuery) {
      if (additionalQuery == null || additionalQuery.isEmpty()) return;

      this.additionalQuery = additionalQuery;
    }
  }

  public static final class SpecificQuery {
    private final String source;
    private JsonObject query;
    private final SpecificQueryFedSearch specificQueryFedSearch;

    public SpecificQuery(String source) {
      this.source = source;
      this.specificQueryFedSearch = new SpecificQueryFedSearch();
    }

    public String getSource() {
      return source;
    }

    public JsonObject getQuery() {
      return query;
    }

    /**
     * Null is ignored, so an existing query is never cleared.
     */
    public void setQuery(JsonObject query) {
      if (query == null) return;
      this.query = query;
    }

    public SpecificQueryFedSearch getSpecificQueryFedSearch() {
      return specificQueryFedSearch;
    }
  }

  /**
   * Parse JsonObject associated to specific source and store parameter understable by FedSerach as
   * SpecificQueryFedSearch
   *
   */
  public static final class ParserSearchSourceParameter implements JSONUtils.ParserObject {
    final String sourceString;
    final SpecificQuery sourceSpecificQuery;

    public ParserSearchSourceParameter(String source, SpecificQuery sourceSpecificQuery) {
      this.sourceString = source;
      this.sourceSpecificQuery = sourceSpecificQuery;
    }

    /**
     * Parse JsonObject associated to specific source parameter
     *
     * @param key name associate to specific source parameter provide by feds2 and query representing query to parse
     * @param parser {@link JsonParser} used to parse specific source query
     * @param parserSpecificQuery object storing parameters understood by FedSearch
     *
     * @return true when parameter is understood by FedSearch
     *
     * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or {@link JsonParsingException}
     */
    private static boolean parseSpecificParameterUnderstoodByFedSearch(
        JsonParser parser, SpecificQueryFedSearch parserSpecificQuery, String key)
        throws ParsingException {
      // Any other key returns false, so the caller copies it into the rebuilt query.
      switch (key) {
        case additional_query:
          parserSpecificQuery.setAdditionalQuery(JSONUtils.parseString(parser, additional_query));
          return true;
        default:
          return false;
      }
    }

    /**
     * Parse JsonObject associated to specific source parameter
     *
     * @param parser {@link JsonParser} parsing feds2 specific source query
     * @param key name associate to specific source parameter provide by feds2 and query representing query to parse
     *
     * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or {@link JsonParsingException}
     */
    @Override
    public void parse(JsonParser parser, String key) throws ParsingException {
      // With no events, the query is left null.
      if (!parser.hasNext()) {
        return;
      }
      // Represent JsonObject, JsonArray
      Stack<JsonObjectBuilder> stack_object = new Stack<>();
      Stack<JsonArrayBuilder> stack_array = new Stack<>();

      // Pending member names. A name is popped when its value is added, so each pushed key must be
      // matched by exactly one value.
      Stack<String> json_name = new Stack<>();
      // The top entry is true while inside an array and false while inside an object.
      Stack<Boolean> array_flag = new Stack<>();

      // Init values
      JsonParser.Event event;
      // The root builder is named after the source, so the result has the shape {source: {...}}.
      json_name.push(sourceString);
      stack_object.add(Json.createObjectBuilder());

      // Rebuilds the source's JSON under the source name, e.g. {"a":1,"b":[],"c":{}} for source S
      // gives {"S":{"a":1}}. The loop stops once the source's own object closes and only the root
      // builder is left. Later events stay with the caller.
      do {
        event = parser.next();
        switch (event) {
          case START_OBJECT:
            {
              array_flag.add(false);

              // '{'
              stack_object.add(Json.createObjectBuilder());
              break;
            }
          case END_OBJECT:
            {
              array_flag.pop();

              // '}'
              JsonObjectBuilder builder = stack_object.pop();

              // Add JsonObject to his parent
              if (!array_flag.empty() && array_flag.peek() == true) {
                // Inside an array the object is added even when empty.
                stack_array.peek().add(builder);
              } else if (!stack_object.empty()) {
                JsonObject object = builder.build();
                final String json_object_name = json_name.pop();
                // Empty objects and arrays under a key are dropped along with their name.
                if (!object.isEmpty()) {
                  stack_object.peek().add(json_object_name, object);
                }
              }
              break;
            }
          case START_ARRAY:
            {
              // '['
              array_flag.add(true);
              stack_array.add(Json.createArrayBuilder());
              break;
            }
          case END_ARRAY:
            {
              array_flag.pop();

              // ']'
              JsonArrayBuilder array = stack_array.pop();

              // Add JsonArray to his parent
              if (!array_flag.empty() && array_flag.peek() == true) {
                stack_array.peek().add(array);
              } else if (!stack_object.empty()) {
                JsonArray json_array = array.build();
                final String json_object_name = json_name.pop();
                if (!json_array.isEmpty()) {
                  stack_object.peek().add(json_object_name, json_array);
                }
              }
              break;
            }
          case KEY_NAME:
            {
              // Every key is checked at any depth, so additional_query is taken out even when
              // nested. A recognised key reads its value and pushes no name, so the value never
              // reaches the rebuilt query.
              if (!parseSpecificParameterUnderstoodByFedSearch(
                  parser, sourceSpecificQuery.getSpecificQueryFedSearch(), parser.getString())) {
                json_name.push(parser.getString());
              }
              break;
            }
          case VALUE_TRUE:
            {
              // Scalars go to the enclosing array, or into the object under the name pushed by the
              // preceding key.
              if (array_flag.peek() == true) {
                stack_array.peek().add(true);
              } else {
                stack_object.peek().add(json_name.pop(), true);
              }

              break;
            }
          case VALUE_FALSE:
            {
              if (array_flag.peek() == true) {
                stack_array.peek().add(false);
              } else {
                stack_object.peek().add(json_name.pop(), false);
              }
              break;
            }
          case VALUE_NULL:
            {
              if (array_flag.peek() == true) {
                stack_array.peek().add(JsonValue.NULL);
              } else {
                stack_object.peek().add(json_name.pop(), JsonValue.NULL);
              }
              break;
            }
          case VALUE_NUMBER:
            {
              if (array_flag.peek() == true) {
                // Kept as BigDecimal, so the value is not rounded.
                stack_array.peek().add(parser.getBigDecimal());
              } else {
                stack_object.peek().add(json_name.pop(), parser.getBigDecimal());
              }
              break;
            }
          case VALUE_STRING:
            {
              if (array_flag.peek() == true) {
                stack_array.peek().add(parser.getString());
              } else {
                stack_object.peek().add(json_name.pop(), parser.getString());
              }
              break;
            }
          default:
            {
              break;
            }
        }
      } while (parser.hasNext()
          && (stack_object.size() != 1 || event != JsonParser.Event.END_OBJECT));
      sourceSpecificQuery.setQuery(stack_object.peek().build());
    }
  }

  /**
   * Parse Json Specific source parameter
   *
   */
  public static final class ParserSearchSpecificParameter implements JSONUtils.ParserObject {

    /**
     * One entry per source name; a repeated source replaces the earlier entry.
     */
    private final HashMap<String, SpecificQuery> specificQuery = new HashMap<>();

    /**
     * Null when no entry was parsed for that source.
     */
    public SpecificQuery getSpecificQuery(String sourceName) {
      return specificQuery.get(sourceName);
    }

    public Collection<SpecificQuery> getSpecificQueries() {
      return Collections.unmodifiableCollection(specificQuery.values());
    }

    @Override
    public void parse(JsonParser parser, String parameterName) throws ParsingException {
      // The current event is the key naming the source, so its string is used as the source name.
      final String internalSourceName = parser.getString();

      // Create specific source query
      SpecificQuery current = new SpecificQuery(internalSourceName);

      // Parse query
      ParserSearchSourceParameter parserSpecificFedSearch =
          new ParserSearchSourceParameter(internalSourceName, current);
      // ParserSearchSourceParameter.parse does not use this key.
      parserSpecificFedSearch.parse(parser, parameterName + "_" + internalSourceName);

      // Add Query
      specificQuery.put(internalSourceName, current);
    }
  }

  /**
   * @param parser current parser
   * @param object where is saved information
   * @param key name associate to specific source parameter provide by feds2 and query representing query to parse
   *
   * @return true when parameter is specific source parameter
   * @throws ParsingException raise when parser managed to throw {@link NumberFormatException} or {@link JsonParsingException}
   */
  public static boolean parseSearchSourceParameter(JsonParser parser, JSONUtils.ParserObject object, String key)
      throws ParsingException {
    // Only specific_source_parameter is handled, and its object is handed to JSONUtils.parseObject
    // with object.
    if (specific_source_parameter.equals(key)) {
      JSONUtils.parseObject(parser, specific_source_parameter, object);
      return true;
    }
    return false;
  }
}
