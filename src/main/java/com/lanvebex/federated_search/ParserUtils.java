/*
 * Helpers that read single values from a streaming jakarta.json JsonParser, turning any event the
 * caller did not expect into a ParsingException carrying the key being read. Most methods pull the
 * next event themselves, while overloads that take an event let a caller that has already called
 * next() hand it in. Failures are logged at debug with logError before being rethrown, and unknown
 * keys are logged and then skipped whole so the parser stands after their value.
 */
package com.lanvebex.federated_search;

import com.lanvebex.federated_search.exceptions.ParsingException;

import jakarta.json.stream.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

public final class ParserUtils {
  public static final String logError = "Json Parsing {}, error: {}";

  /**
   * Returns null on END_OBJECT so a caller can loop until an object's keys run out; any event
   * other than a key name throws with the given key.
   */
  public static String parseNextKey(JsonParser parser, String key) throws ParsingException {
    final JsonParser.Event nxt = parser.next();
    if (nxt == JsonParser.Event.END_OBJECT) {
      return null;
    }
    if (nxt != JsonParser.Event.KEY_NAME) {
      throw new ParsingException(key);
    }
    return parser.getString();
  }

  /**
   * Takes either a lone string or an array; arrays recurse once per element, so nested arrays are
   * flattened into the one collection, e.g. ["a",["b"]] yields a then b. The passed collection is
   * filled and returned, letting the caller pick a list or a set.
   */
  public static <COL extends Collection<String>> COL parseListString(
      final COL collection,
      final JsonParser parser,
      final JsonParser.Event nxt,
      final String log,
      final Logger logger) throws ParsingException {

    if (nxt != JsonParser.Event.START_ARRAY) {
      collection.add(parseString(parser, nxt, log));
    } else {
      try {
        JsonParser.Event e;
        while ((e = parser.next()) != JsonParser.Event.END_ARRAY) {
          parseListString(collection, parser, e, log, logger);
        }
      } catch (final ParsingException ex) {
        logger.debug(logError, log, "VALUE_ARRAY_STRING failed");
        throw ex;
      }
    }

    return collection;
  }

  public static List<String> parseListString(
      final JsonParser parser,
      final String log,
      final Logger logger) throws ParsingException {
    return parseListString(new ArrayList<>(), parser, parser.next(), log, logger);
  }

  public static String parseString(
      final JsonParser parser,
      final JsonParser.Event nxt,
      final String key) throws ParsingException {
    if (nxt == JsonParser.Event.VALUE_STRING) {
      return parser.getString();
    }
    throw new ParsingException(key);
  }

  public static String parseString(
      final JsonParser parser,
      final String key,
      final Logger logger) throws ParsingException {
    try {
      return parseString(parser, parser.next(), key);
    } catch (final ParsingException ex) {
      logger.debug(logError, key, "VALUE_STRING failed");
      throw ex;
    }
  }


  public static boolean parseBool(final JsonParser parser, final String key, final Logger logger)
      throws ParsingException {
    final JsonParser.Event nxt = parser.next();
    if (nxt == JsonParser.Event.VALUE_TRUE) {
      return true;
    }
    if (nxt == JsonParser.Event.VALUE_FALSE) {
      return false;
    }
    // A string value is accepted too, but Boolean.parseBoolean gives true only for "true" in any
    // case, so "yes" or "1" read as false without an error.
    if (nxt == JsonParser.Event.VALUE_STRING) {
      return Boolean.parseBoolean(parser.getString());
    }
    logger.debug(logError, key, "Not a boolean");
    throw new ParsingException(key);
  }

  public static void skipUnknownKey(final JsonParser parser,
      final String context,
      final String key,
      final Logger logger) throws ParsingException {
    skipUnknownKey(parser, context, key, null, logger);
  }

  public static void skipUnknownKey(final JsonParser parser,
      final String context,
      final String key,
      final JsonParser.Event toSkip,
      final Logger logger) throws ParsingException {
    if (logger.isTraceEnabled()) {
      logger.info("malformed {}, unknown parameter: {}",
          context,
          key,
          new ParsingException("malformed " + context + ", unknown parameter: " + key));
    } else {
      logger.info("malformed {}, unknown parameter: {}",
          context,
          key);
    }
    skipNext(parser, toSkip);
  }

  public static void skipNext(final JsonParser parser,
      final JsonParser.Event toSkip) throws ParsingException {
    // Reads events until toSkip; with toSkip null the body runs once and the break below ends the
    // loop, so exactly one whole value is consumed. A nested array or object is consumed by a
    // recursive call up to its own end event, so an END_ARRAY or END_OBJECT inside it is never
    // taken for the one being waited on, and a KEY_NAME inside an object makes the following value
    // be skipped.
    for (JsonParser.Event e = parser.next();
        e != toSkip;
        e = parser.next()) {
      switch (e) {
        case KEY_NAME:
          skipNext(parser, null);
          break;
        case START_ARRAY:
          skipNext(parser, JsonParser.Event.END_ARRAY);
          break;
        case START_OBJECT:
          skipNext(parser, JsonParser.Event.END_OBJECT);
          break;
        default:
          break;
      }
      if (toSkip == null) {
        break;
      }
    }
  }

  public static int parseInteger(
      final JsonParser parser,
      final String key,
      final Logger logger) throws ParsingException {
    try {
      return parseInteger(parser, parser.next(), key, logger);
    } catch (final ParsingException ex) {
      logger.debug(logError, key, "VALUE_NUMBER failed");
      throw ex;
    }
  }

  public static int parseInteger(
      final JsonParser parser,
      final JsonParser.Event nxt,
      final String key,
      final Logger logger) throws ParsingException {
    if (nxt == JsonParser.Event.VALUE_NUMBER) {
      return parser.getInt();
    }
    // Strings go through Integer.decode, so "42" gives 42, "0x10" and "#10" give 16, and a leading
    // zero means octal, "010" giving 8.
    if (nxt == JsonParser.Event.VALUE_STRING) {
      try {
        return Integer.decode(parser.getString());
      } catch (final NumberFormatException e) {
        logger.debug(logError, key, "VALUE_NUMBER - unrecognized format");
        throw new ParsingException(key);
      }
    }
    throw new ParsingException(key);
  }

}
