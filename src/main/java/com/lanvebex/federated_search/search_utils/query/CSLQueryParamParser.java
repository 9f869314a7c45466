package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.utils.Log;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParsingException;

import org.slf4j.Logger;

/**
 * Parses Json representation of CSLQueryParam.
 *
 */
public class CSLQueryParamParser {

    private static final Logger logger = Log.getLogger(CSLQueryParamParser.class);

    /**
     * These are both the JSON keys and the switch case labels, so they must stay compile-time
     * constants.
     */
    public static final String uris = "uris";
    public static final String link_types = "link_types";

    public static <Param extends CSLQueryParam> Param parseJSON(final JsonParser parser, final Param param)
            throws JsonParsingException, ParsingException {
        // Only KEY_NAME events trigger dispatch; the handlers consume the values. The value of an
        // unknown key is passed over because it is not a key event.
        while (parser.hasNext()) {
            if (parser.next() == JsonParser.Event.KEY_NAME) {
                final String key = parser.getString();
                if (!parseJSONQuery(parser, param, key)) {
                    logger.debug("Json Parsing, unknown parameter: {}", key);// NOSONAR
                }// NOSONAR
            }
        }

        return param;
    }

    /**
     * Parse search query.
     * @param parser Parser positioned on the search query.
     * @param param Param to fill with json object.
     * @param key Current json key.
     * @return true if search query has been parsed.
     * @throws ParsingException
     */
    public static boolean parseJSONQuery(final JsonParser parser, final CSLQueryParam param,
            final String key) throws ParsingException {
        // The generic search keys are tried first, so a CSL key with the same name would never be
        // reached.
        if (SearchQueryParamParser.parseJSONQuery(parser, param, key)) {
            return true;
        }
        switch (key) {
            case uris:
                param.setURIs(JSONUtils.parseListString(parser, uris));
                return true;

            case link_types:
                param.setSelectedCSLType(JSONUtils.parseListString(parser, link_types));
                return true;

            default:
                return false;
        }
    }
}
