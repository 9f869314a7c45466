/*
 * Reads a fetch request from a JSON event stream into a FetchQueryParam. parseJSON walks the
 * events and offers each key in turn to the shared search keys, the fetch keys, the login keys
 * and, when given, the source-parameter parser. The first one that accepts the key consumes its
 * value. Keys that none of them accepts are only logged at debug level.
 */
package com.lanvebex.federated_search.fetch_utils;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.login_utils.LoginParamParser;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParamParser;
import com.lanvebex.federated_search.search_utils.query.SearchSourceParamParser;
import com.lanvebex.federated_search.utils.Log;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParsingException;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class FetchQueryParamParser {
	private static final Logger logger = Log.getLogger(FetchQueryParamParser.class);
	// fetch param
	static final String resourceid = "resourceid";
	static final String physicalid = "physicalid";
	static final String fcs_url_mode = "fcs_url_mode";
	static final String enable_mono_sixw = "enable_mono_sixw";

	public static boolean parseJSONQuery(JsonParser jsonParser, FetchQueryParam queryParam, String key)
			throws ParsingException {
		if (SearchQueryParamParser.parseJSONQuery(jsonParser, queryParam, key)) {
			return true;
		}

		switch (key) {
		// Both key names fill the same id list, which is parsed under the physicalid label.
		case physicalid:
		case resourceid:
			queryParam.setResourceID(JSONUtils.parseListString(jsonParser, physicalid));
			return true;
		case fcs_url_mode:
			queryParam.setFCSURLMode(JSONUtils.parseString(jsonParser, fcs_url_mode));
			return true;
		case enable_mono_sixw:
			queryParam.setMono6W(JSONUtils.parseBool(jsonParser, enable_mono_sixw));
			return true;
		}

		return false;
	}

	public static <Param extends FetchQueryParam> Param parseJSON(JsonParser jsonParser, final Param queryParam,
			Map<String, Set<String>> sourceLoginParameter, JSONUtils.ParserObject parserSourceParameter)
			throws JsonParsingException, ParsingException {
		while (jsonParser.hasNext()) {
			JsonParser.Event event = jsonParser.next();
			switch (event) {
			case KEY_NAME:
				String key = jsonParser.getString();
				// The chain short-circuits, so a key claimed by an earlier parser is never offered
				// to a later one; a null parserSourceParameter just drops that last step.
				if (parseJSONQuery(jsonParser, queryParam, key) == false
						&& LoginParamParser.parseLoginParameter(jsonParser, queryParam, sourceLoginParameter, key) == false
						&& (parserSourceParameter == null
								|| SearchSourceParamParser.parseSearchSourceParameter(jsonParser, parserSourceParameter,
										key) == false)) {
					logger.debug("Json Parsing, unknown parameter: {}", key);
				}
				break;
			// Other events are skipped here; values are read by the key handlers above.
			default:

			}
		}
		return queryParam;
	}
}
