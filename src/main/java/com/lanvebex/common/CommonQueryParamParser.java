/*
 * Parses a JSON refine specification into RefineTagger objects and groups them by their sixw value
 * in a map the caller supplies. parseRefineMap accepts either an object whose keys give the sixw
 * of each group, or an array of refine objects that each name their own sixw. Both forms pass
 * through parseRefines, which accepts one object or an array of objects, and then through
 * parseRefine, which reads one object's keys, fills in defaults and validates the result. The
 * string constants serve both as the accepted JSON key names and as suffixes added to the context
 * string used in error messages.
 */
package com.lanvebex.common;

import com.lanvebex.federated_search.ParserUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.search_utils.query.RefineTagger;
import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.StringUtils;

import jakarta.json.stream.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class CommonQueryParamParser {
    public static final String sixw     = "sixw";
    public static final String object   = "object";
    public static final String type     = "type";
    public static final String field    = "field";
    public static final String excluded = "excluded";
    public static final String disptext = "disptext";

    /**
     * Reads the keys of one refine object whose START_OBJECT has already been consumed, stopping
     * when ParserUtils.parseNextKey returns null. The sixw parameter is the map key in object form
     * and null in array form.
     */
    private static RefineTagger parseRefine(String sixw, JsonParser jp, String context, Logger logger) throws ParsingException {
        String type = "";
        List<String> objects = null;
        boolean excluded = false;
        List<String> fields = null;

        String key;
        while ((key = ParserUtils.parseNextKey(jp, context)) != null) {
            switch (key) {
                case CommonQueryParamParser.sixw:
                    // A sixw given by the enclosing map key cannot be replaced by a sixw key
                    // inside the object. A second sixw key in the same object also throws here,
                    // because the first one has already set the parameter.
                    if (sixw != null) throw new ParsingException(context + " - Can't overload sixw: " + type + "," + fields + "," + objects);
                    sixw = ParserUtils.parseString(jp, context + "_" + CommonQueryParamParser.sixw, logger);
                    break;
                case object:
                    objects = ParserUtils.parseListString(jp, context + "_" + CommonQueryParamParser.object, logger);
                    break;
                case CommonQueryParamParser.type:
                    type = ParserUtils.parseString(jp, context + "_" + CommonQueryParamParser.type, logger);
                    break;
                case field:
                    fields = ParserUtils.parseListString(jp, context + "_" + CommonQueryParamParser.field, logger);
                    break;
                case CommonQueryParamParser.excluded:
                    excluded = ParserUtils.parseBool(jp, context + "_" + CommonQueryParamParser.excluded, logger);
                    break;
                case disptext:
                    // The disptext value is read and discarded, and takes no part in the
                    // RefineTagger.
                    ParserUtils.skipNext(jp, null);
                    break;
                default:
                    // skip value
                    ParserUtils.skipUnknownKey(jp, context, key, logger);
            }
        }

        // A refine must end up with a sixw, either from the map key or from its own key; a blank
        // value counts as missing.
        if (StringUtils.isNullOrBlank(sixw)) throw new ParsingException(
            context + " - Anonymous refine: " + type + "," + fields + "," + objects);

        // When no field list is given, the default depends on the sixw: one without a slash gets
        // EXPLICIT_FIELD, and one containing a slash, such as "a/b", gets IMPLICIT_FIELD.
        if (CollectionUtils.isEmpty(fields)) {
            if (sixw != null && sixw.indexOf('/') == -1) {
                fields = RefineTagger.EXPLICIT_FIELD;
            } else {
                fields = RefineTagger.IMPLICIT_FIELD;
            }
        }

        // A date refine with exactly one object string is split on '/', so "x/y" becomes the two
        // bounds [x, y]. The list built by Arrays.asList has a fixed size.
        if ("date".equalsIgnoreCase(type) && objects != null && objects.size() == 1) {
            // date range
            objects = Arrays.asList(objects.get(0).split("/"));
        }

        final RefineTagger refine = new RefineTagger(sixw, objects, type, fields, excluded);
        // Whether a refine is valid is decided by RefineTagger.isValid. An invalid refine throws,
        // and the message carries every parsed value.
        if (!refine.isValid()) throw new ParsingException(
            context + " - Invalid refine: " + sixw + "," + type + "," + fields + "," + objects);
        return refine;
    }


    /**
     * Dispatches on the event the caller has already read. An array is walked element by element
     * with a recursive call for each START_OBJECT, and any other event throws. The same list and
     * sixw are passed to every element, so all refines under one map key end up in one list.
     */
    private static <LIST extends List<RefineTagger>> LIST parseRefines(LIST list, String sixw, final JsonParser jp, JsonParser.Event event, final String context,
        Logger logger) throws ParsingException {
        if (event == JsonParser.Event.START_ARRAY) {
            while ((event = jp.next()) == JsonParser.Event.START_OBJECT) {
                parseRefines(list, sixw, jp, event, context, logger);
            }
            // The loop stops at the first event that is not an object, so an array holding a
            // scalar or a nested array fails here instead of being skipped. An empty array adds
            // nothing.
            if (event != JsonParser.Event.END_ARRAY) {
                throw new ParsingException(context);
            }
        }
        else if (event == JsonParser.Event.START_OBJECT) {
            list.add(parseRefine(sixw, jp, context, logger));
        } else {
            throw new ParsingException(context);
        }
        return list;
    }

    /**
     * Reads the next event itself, so the parser must be positioned just before the refine value.
     */
    public static <MAP extends Map<String, List<RefineTagger>>> MAP parseRefineMap(MAP map, final JsonParser jp, final String context, Logger logger)
        throws ParsingException {
        JsonParser.Event event = jp.next();
        String key;
        if (event == JsonParser.Event.START_OBJECT) {
            while ((key = ParserUtils.parseNextKey(jp, context)) != null) {
                // In object form, each key is the sixw for its refines, and the key's value may be
                // a single refine object or an array of them. A repeated key replaces the earlier
                // list in the map.
                map.put(key, parseRefines(new ArrayList<>(), key, jp, jp.next(), context + "_" + key, logger));
            }
        } else if (event == JsonParser.Event.START_ARRAY) {
            // The index serves only to label the context in error messages, for example context_0
            // for the first element.
            int index = 0;
            while ((event = jp.next()) == JsonParser.Event.START_OBJECT) {
                // the START_OBJECT just read opens the refine itself
                for (RefineTagger refine : parseRefines(new ArrayList<>(), null, jp, event, context + "_" + (index++), logger)) {
                    // In array form, refines are grouped by their own sixw, so two entries with
                    // the same sixw share one list in the order they were read.
                    map.computeIfAbsent(refine.getSixw(), k -> new ArrayList<>()).add(refine);
                }
            }
            // A non-object element ends the loop and throws, unless it is the closing bracket.
            if (event != JsonParser.Event.END_ARRAY) {
                throw new ParsingException(context);
            }
        } else {
            throw new ParsingException(context);
        }
        return map;
    }
}
