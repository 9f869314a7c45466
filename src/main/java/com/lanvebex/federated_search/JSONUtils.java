/*
 * Wraps the jakarta.json streaming API with static helpers that read typed values and lists from a
 * JsonParser and write string or enum lists to a JsonGenerator. Many read helpers come in two
 * forms: one pulls the next event itself, and the other takes an event the caller has already
 * read, so callers can inspect the event before choosing a helper. Object and array traversal
 * hands each entry to a ParserObject or ParserArrayObject callback, and failures surface as
 * ParsingException carrying the context string. Shared parser and generator factories are built
 * once when the class loads, with parser limits taken from environment variables or system
 * properties.
 */
package com.lanvebex.federated_search;

import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.utils.Log;
import com.lanvebex.federated_search.utils.StringUtils;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;
import jakarta.json.stream.JsonGeneratorFactory;
import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * Utility class for common JSON functions for json-p implementation <em>jakarta.json</em>
 *
 */
public final class JSONUtils {
    public static final Logger logger = Log.getLogger(JSONUtils.class);

    /**
     * Looks up an int first in an environment variable and then in a system property, both named
     * from the given parts. For ("johnzon", "max-string-length") these are
     * CVSEARCH_JOHNZON_MAX_STRING_LENGTH and cvSearch.johnzon.max-string-length. A missing or
     * blank value gives the default. A malformed environment value also gives the default, without
     * the property being consulted.
     */
    private static int getInitParameter(int defaultValue, String... environmentAndProperty) {
        Integer value;
        try {
            StringBuilder env = new StringBuilder("CVSEARCH_");
            env.append(StringUtils.join("_", StringUtils.toUpperCase(environmentAndProperty)).replaceAll("-", "_"));
            StringBuilder prop = new StringBuilder("cvSearch.");
            prop.append(StringUtils.join(".", environmentAndProperty));
            String envString = System.getenv(env.toString());
            if (!StringUtils.isNullOrBlank(envString)) {
                value = Integer.parseInt(envString.trim());
            } else {
                String val = System.getProperty(prop.toString());
                value = StringUtils.isNullOrBlank(val) ? defaultValue : Integer.valueOf(val.trim());
            }
        } catch (NumberFormatException nf) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Equals 524288 characters, and applies when no positive maximum string length is configured.
     */
    public static final int DEFAULT_MAX_STRING_LENGTH = 512 * 1024;

    /**
     * Builds a parser factory with Johnzon-specific properties. A non-positive maxStringLength
     * falls back to DEFAULT_MAX_STRING_LENGTH, and a non-positive bufferSize leaves the provider's
     * own buffer default in place. Buffers may grow automatically, and comments in the input are
     * rejected.
     */
    public static JsonParserFactory initParserFactory(int maxStringLength, int bufferSize) {
        Map<String, Object> properties = new HashMap<>();
        if (maxStringLength <= 0) {
            // 0.5 Mb
            maxStringLength = DEFAULT_MAX_STRING_LENGTH;
        }
        properties.put("org.apache.johnzon.max-string-length", maxStringLength);
        if (bufferSize > 0) {
            properties.put("org.apache.johnzon.default-char-buffer", bufferSize);
        }
        properties.put("org.apache.johnzon.auto-adjust-buffer", Boolean.TRUE);
        properties.put("org.apache.johnzon.supports-comments", Boolean.FALSE);
        return Json.createParserFactory(properties);
    }

    /**
     * Created with a null configuration, so generators use the provider's defaults.
     */
    public static final JsonGeneratorFactory GENERATOR_FACTORY = Json.createGeneratorFactory(null);

    /**
     * Initialised while the class loads, with -1 meaning unset, which initParserFactory replaces
     * with its own defaults. Environment or property settings are therefore read only once, before
     * JSONUtils is first used.
     */
    public static final JsonParserFactory PARSER_FACTORY = JSONUtils.initParserFactory(getInitParameter(-1, "johnzon", "max-string-length"),
        getInitParameter(-1, "johnzon", "default-char-buffer"));

    /**
     * Called once for each key of an object, with the parser on that KEY_NAME event. It should
     * consume the key's value; otherwise the traversal loop would hand any keys inside an unread
     * nested object to it as well.
     */
    public interface ParserObject {

        public void parse(JsonParser json, String context) throws ParsingException;
    }

    /**
     * Called for each object element of an array after its START_OBJECT has been read. It must
     * read through the matching END_OBJECT, because parseArrayObject reads the next element's
     * event as soon as it returns.
     */
    public interface ParserArrayObject {

        public void parseArray(JsonParser json, String context) throws ParsingException;
    }

    // START_OBJECT must have been parsed and passed as parameter of method
    public static boolean parseObject(JsonParser json, String context, ParserObject objectParser, JsonParser.Event event) throws ParsingException {
        boolean ok = false;
        if (event == JsonParser.Event.START_OBJECT) {
            JsonParser.Event parserEvent = event;
            ok = true;
            // Keys are handed to the callback until END_OBJECT or the end of input, and other
            // events are passed over. The result is true whenever the starting event was
            // START_OBJECT, even if the input ends before the object closes.
            while (json.hasNext() && parserEvent != JsonParser.Event.END_OBJECT) {
                parserEvent = json.next();
                if (parserEvent == JsonParser.Event.KEY_NAME) {
                    objectParser.parse(json, context);
                }
            }

        }
        return ok;
    }

    /**
     * Reads the next event itself and throws unless it opens an object.
     */
    public static void parseObject(JsonParser json, String context, ParserObject objectParser) throws ParsingException {
        if (!parseObject(json, context, objectParser, json.next())) {
            logger.debug("Json Parsing {}, error: {}", context, "START_OBJECT failed");
            throw new ParsingException(context);
        }
    }


    // START_ARRAY should be already parsed and passed as parameter of method
    public static boolean parseArrayObject(JsonParser json, String context, ParserArrayObject arrayObjectParser, JsonParser.Event event) throws ParsingException {
        // Returns false without reading when event is not START_ARRAY. An empty array returns true
        // with no callback, and an element that is not an object throws.
        if (event == JsonParser.Event.START_ARRAY) {
            JsonParser.Event parserEvent = json.next();
            // The hasNext guard stops at the end of input, and true is still returned even though
            // END_ARRAY was never seen.
            while (json.hasNext() && parserEvent != JsonParser.Event.END_ARRAY) {
                if (parserEvent == JsonParser.Event.START_OBJECT) {
                    arrayObjectParser.parseArray(json, context);
                    parserEvent = json.next();
                } else {
                    throw new ParsingException(context);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static void parseArrayObject(JsonParser json, String context, ParserArrayObject arrayObjectParser) throws ParsingException {
        if (!parseArrayObject(json, context, arrayObjectParser, json.next())) {
            logger.debug("Json Parsing {}, error: {}", context, "START_ARRAY failed");
            throw new ParsingException(context);
        }
    }

    /**
     * Reads one event and routes it, so a value may be either a single object handled key by key
     * or an array of objects. Any other value throws.
     */
    public static void parseObjectOrArray(JsonParser json, ParserObject objectParser, ParserArrayObject arrayObjectParser, String context) throws ParsingException {
        boolean ok = false;
        JsonParser.Event event = json.next();
        if (event == JsonParser.Event.START_OBJECT) {
            ok = parseObject(json, context, objectParser, event);
        } else if (event == JsonParser.Event.START_ARRAY) {
            ok = parseArrayObject(json, context, arrayObjectParser, event);
        }
        if (!ok) {
            logger.debug("Json Parsing {}, error: {}", context, "START OBJECT/ARRAY failed");
            throw new ParsingException(context);
        }
    }

    public static String parseNextKey(JsonParser json, String context) throws ParsingException {
        return ParserUtils.parseNextKey(json, context);
    }

    public static void skipUnknownKey(JsonParser json, String context, String keyName) throws ParsingException {
        skipUnknownKey(json, context, keyName, null);
    }

    /**
     * Passes this class's logger so that skipped keys are logged under JSONUtils.
     */
    public static void skipUnknownKey(JsonParser json, String context, String keyName, JsonParser.Event event) throws ParsingException {
        ParserUtils.skipUnknownKey(json, context, keyName, event, logger);
    }

    public static void skipNext(JsonParser json, JsonParser.Event event) throws ParsingException {
        ParserUtils.skipNext(json, event);
    }

    public static int parseInteger(JsonParser json, String context) throws ParsingException {
        return ParserUtils.parseInteger(json, context, logger);
    }

    public static int parseInteger(JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        return ParserUtils.parseInteger(json, event, context, logger);
    }

    /**
     * Adds to the caller's collection. A non-array event is parsed as one integer, and an array
     * gets a recursive call for each element, so nested arrays are flattened: [1,[2,3]] adds 1, 2
     * and 3.
     */
    public static <COL extends Collection<Integer>> COL parseListInteger(COL list, JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        if (event != JsonParser.Event.START_ARRAY) {
            list.add(parseInteger(json, event, context));
        } else {
            JsonParser.Event eventArray;
            try {
                // Unlike parseArrayObject, this loop has no hasNext check.
                while ((eventArray = json.next()) != JsonParser.Event.END_ARRAY) {
                    parseListInteger(list, json, eventArray, context);
                }
            } catch (ParsingException e) {
                logger.debug("Json Parsing {}, error: {}", context, "VALUE_ARRAY_NUMBER failed");
                throw e;
            }
        }
        return list;
    }

    // assume current parsed event is START_ARRAY => store Integers until END_ARRAY => single value or null is promoted
    // to Collection
    public static List<Integer> parseListInteger(JsonParser json, String context) throws ParsingException {
        return parseListInteger(new ArrayList<>(), json, json.next(), context);
    }

    public static long parseLong(JsonParser json, String context) throws ParsingException {
        try {
            return parseLong(json, json.next(), context);
        } catch (ParsingException e) {
            logger.debug("Json Parsing {}, error: {}", context, "VALUE_NUMBER failed");
            throw e;

        }
    }

    /**
     * A VALUE_NUMBER is read with getLong, which drops any fractional digits as
     * BigDecimal.longValue does. A VALUE_STRING goes through Long.decode, which accepts signs and
     * hex or octal prefixes, so "0x1F" gives 31 and "010" gives 8. Any other event, JSON null
     * included, throws.
     */
    public static long parseLong(JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        if (event == JsonParser.Event.VALUE_NUMBER) {
            // ok as parser event
        } else if (event == JsonParser.Event.VALUE_STRING) {
            // decode native number String representation including: 0x,0X, # (hex), 0 (octal), etc.
            try {
                return Long.decode(json.getString());
            } catch (NumberFormatException e) {
                logger.debug("Json Parsing {}, error: {}", context, "VALUE_NUMBER - unrecognized format");
                throw new ParsingException(context);
            }
        } else {
            throw new ParsingException(context);
        }
        return json.getLong();
    }

    /**
     * Flattens nested arrays in the same way as parseListInteger, and string elements are decoded
     * too, so ["0x10", 5] adds 16 and 5.
     */
    public static <COL extends Collection<Long>> COL parseListLong(COL list, JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        if (event != JsonParser.Event.START_ARRAY) {
            list.add(parseLong(json, event, context));
        } else {
            JsonParser.Event eventArray;
            try {
                while ((eventArray = json.next()) != JsonParser.Event.END_ARRAY) {
                    parseListLong(list, json, eventArray, context);
                }
            } catch (ParsingException e) {
                logger.debug("Json Parsing {}, error: {}", context, "VALUE_ARRAY_NUMBER failed");
                throw e;
            }
        }
        return list;
    }

    // assume current parsed event is START_ARRAY => store Long until END_ARRAY => single value or null is promoted to
    // Collection
    public static List<Long> parseListLong(JsonParser json, String context) throws ParsingException {
        return parseListLong(new ArrayList<>(), json, json.next(), context);
    }


    public static boolean parseBool(JsonParser json, String context) throws ParsingException {
        return ParserUtils.parseBool(json, context, logger);
    }

    /**
     * Numbers are converted through BigDecimal and strings through Double.parseDouble, which also
     * accepts forms such as "NaN", "Infinity" or "1e3". Any other event throws.
     */
    public static double parseDouble(JsonParser json, String context) throws ParsingException {
        final JsonParser.Event event = json.next();
        if (event == JsonParser.Event.VALUE_NUMBER) {
            return json.getBigDecimal().doubleValue();
        } else if (event == JsonParser.Event.VALUE_STRING) {
            try {
                return Double.parseDouble(json.getString());
            } catch (NumberFormatException e) {
                logger.debug("Json Parsing {}, error: {}", context, "VALUE_NUMBER failed - invalid format");
                throw new ParsingException(context);
            }
        } else {
            logger.debug("Json Parsing {}, error: {}", context, "VALUE_NUMBER failed");
            throw new ParsingException(context);
        }
    }


    /**
     * Names must match a constant exactly, case included. A JSON null or an unknown name gives the
     * default, or throws ParsingException when there is none.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> clazz, Optional<E> defaultEnum, JsonParser json, JsonParser.Event event, String context)
        throws ParsingException {
        // A JSON null returns the default before any string is read. Without a default, null is
        // passed on to parseString.
        if (event == JsonParser.Event.VALUE_NULL && defaultEnum.isPresent()) {
            return defaultEnum.get();
        }
        String value;
        try {
            value = parseString(json, event, context);
        } catch (ParsingException e) {
            logger.debug("Json Parsing {}, error: {}", context, "VALUE_ENUM failed");
            throw e;
        }
        E forEnum;
        try {
            forEnum = Enum.valueOf(clazz, value);
        } catch (IllegalArgumentException e) {
            forEnum = null;
        }
        if (forEnum != null) {
            return forEnum;
        } else if (defaultEnum.isPresent()) {
            return defaultEnum.get();
        } else {
            logger.debug("Json Parsing {}, error: {}", context, "VALUE_ENUM failed - Unknown value " + value);
            throw new ParsingException(context);
        }
    }

    /**
     * Flattens nested arrays like the number lists. With a default, every unknown name or null
     * element becomes the default, so the list keeps one entry for each scalar element.
     */
    private static <E extends Enum<E>, C extends Collection<E>> C parseListEnum(Class<E> clazz, Optional<E> defaultEnum, C list, JsonParser json,
        JsonParser.Event event, String context) throws ParsingException {
        if (event != JsonParser.Event.START_ARRAY) {
            list.add(parseEnum(clazz, defaultEnum, json, event, context));
        } else {
            JsonParser.Event eventArray;
            try {
                while ((eventArray = json.next()) != JsonParser.Event.END_ARRAY) {
                    JSONUtils.parseListEnum(clazz, defaultEnum, list, json, eventArray, context);
                }
            } catch (ParsingException e) {
                logger.debug("Json Parsing {}, error: {}", context, "VALUE_ARRAY_ENUM failed");
                throw e;
            }
        }
        return list;
    }


    public static <E extends Enum<E>> List<E> parseListEnum(Class<E> clazz, JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        return parseListEnum(clazz, Optional.empty(), new ArrayList<>(), json, event, context);
    }

    // assume current parsed event is START_ARRAY => store values until END_ARRAY => single value or null is promoted to
    // Collection
    public static <E extends Enum<E>> List<E> parseListEnum(Class<E> clazz, JsonParser json, String context) throws ParsingException {
        return parseListEnum(clazz, Optional.empty(), new ArrayList<>(), json, json.next(), context);
    }

    /**
     * Uses getDeclaringClass so that a constant with its own body still resolves against its enum
     * type rather than its anonymous subclass.
     */
    public static <E extends Enum<E>> List<E> parseListEnum(E defaultEnum, JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        return parseListEnum(defaultEnum.getDeclaringClass(), Optional.of(defaultEnum), new ArrayList<>(), json, event, context);
    }

    // assume current parsed event is START_ARRAY => store values until END_ARRAY => single value or null is promoted to
    // Collection
    public static <E extends Enum<E>> List<E> parseListEnum(E defaultEnum, JsonParser json, String context) throws ParsingException {
        return parseListEnum(defaultEnum.getDeclaringClass(), Optional.of(defaultEnum), new ArrayList<>(), json, json.next(), context);
    }


    public static String parseString(JsonParser json, String context) throws ParsingException {
        return ParserUtils.parseString(json, context, logger);
    }

    public static String parseString(JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        return ParserUtils.parseString(json, event, context);
    }

    /**
     * Passes this class's logger on to ParserUtils.
     */
    public static <COL extends Collection<String>> COL parseListString(COL list, JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        return ParserUtils.parseListString(list, json, event, context, logger);
    }

    // assume current parsed event is START_ARRAY => store Strings until END_ARRAY => single value or null is promoted to
    // Collection
    public static List<String> parseListString(JsonParser json, JsonParser.Event event, String context) throws ParsingException {
        return parseListString(new ArrayList<>(), json, event, context);
    }

    // assume current parsed event is START_ARRAY => store Strings until END_ARRAY => single value or null is promoted to
    // Collection
    public static List<String> parseListString(JsonParser json, String context) throws ParsingException {
        return parseListString(new ArrayList<>(), json, json.next(), context);
    }

    // assume current parsed event is START_ARRAY => [String, String,..] collected if START_ARRAY received
    // => return list of string lists
    public static List<List<String>> parseListListString(JsonParser json, String context) throws ParsingException {
        // must be START of list for next event
        if (json.next() != JsonParser.Event.START_ARRAY) {
            logger.debug("Json Parsing {}, error: {}", context, "START_ARRAY_ARRAY_STRING failed");
            throw new ParsingException(context);
        }
        final List<List<String>> list = new ArrayList<>();
        JsonParser.Event eventArray;
        // Each element is handed with its own event to parseListString, and only non-null results
        // are kept. The hasNext check stops at the end of input and returns the lists gathered so
        // far.
        while (json.hasNext() && (eventArray = json.next()) != JsonParser.Event.END_ARRAY) {
            final List<String> inner = parseListString(json, eventArray, context);
            if (inner != null) list.add(inner);
        }
        return list;
    }


    /**
     * Writes a named member, so the generator must be inside an object. A null list writes
     * nothing. An empty list writes nothing unless emptyToNull is set, in which case an empty
     * array is written rather than a JSON null. A single value with singleToKey is written as a
     * plain string, and otherwise an array of constant names is written.
     */
    public static <E extends Enum<E>> void writeListEnum(JsonGenerator json, String key, List<E> values, boolean emptyToNull, boolean singleToKey) {
        if (values == null) return;
        if (values.isEmpty() && !emptyToNull) return;
        if (values.size() == 1 && singleToKey) {
            json.write(key, values.get(0).name());
        } else {
            json.writeStartArray(key);
            for (E value : values) {
                json.write(value.name());
            }
            json.writeEnd();
        }
    }

    /**
     * Follows the same rules as writeListEnum. Null elements inside an array are written as empty
     * strings, but a lone element written with singleToKey is passed to write(key, ...) as it is.
     */
    public static void writeListString(final JsonGenerator json, final String key, final Collection<String> values, final boolean emptyToNull,
        final boolean singleToKey) {
        if (values == null) return;
        if (values.isEmpty() && !emptyToNull) return;
        if (values.size() == 1 && singleToKey) {
            json.write(key, values.iterator().next());
        } else {
            json.writeStartArray(key);
            try {
                for (String value : values) {
                    if (value == null) {
                        json.write("");
                    } else {
                        json.write(value);
                    }
                }
            } finally {
                // Closing the array in finally keeps the generator's nesting balanced even when a
                // write throws.
                json.writeEnd();
            }
        }
    }

    /**
     * Uses singleToKey false, so a single value is still written as an array.
     */
    public static void writeListString(final JsonGenerator json, final String key, final Collection<String> values, final boolean emptyToNull) {
        writeListString(json, key, values, emptyToNull, false);
    }

    /**
     * Omits empty collections entirely and always writes an array otherwise.
     */
    public static void writeListString(final JsonGenerator json, final String key, final Collection<String> values) {
        writeListString(json, key, values, false, false);
    }
}
