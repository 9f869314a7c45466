package com.lanvebex.federated_search.debug_utils;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.login_utils.LoginParamParser;
import com.lanvebex.federated_search.utils.Log;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParser.Event;
import jakarta.json.stream.JsonParsingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Parses debug query parameters from a JSON body or a GET parameter map. Login parameters are
 * always tried first, so only keys LoginParamParser does not handle can set the label.
 */
public class DebugQueryParser {

	/**
	 * For Logs
	 */
	private static final Logger logger = Log.getLogger(DebugQueryParser.class);

	public static final String label = "label";

	/**
	 * Returns true only when the key was handled and its value consumed; false tells the caller
	 * the key is unknown.
	 */
	private static boolean parseJSONQuery(JsonParser parser, DebugQueryParam param, final String key)
			throws ParsingException {
		switch (key) {
		//
		// QUERY PARAMS
		//
		case label:
			param.setLabel(JSONUtils.parseString(parser, label));
			return true;
		default:
			return false; // key wasn't processed
		}
	}

	/**
	 * Parse query parameters coming from a POST of Json data
	 * 
	 * @param data
	 * @return
	 * @throws ParsingException
	 */
	public static DebugQueryParam parseJSON(final String data) throws ParsingException {
		// Encodes as UTF-8 so the parser sees the same bytes whatever the platform default charset
		// is.
		ByteArrayInputStream input = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
		try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(input);) {
			return parseJSON(parser, null);
		} catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}

	public static DebugQueryParam parseJSON(final InputStream data) throws ParsingException {
		try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(data);) {
			return parseJSON(parser, null);
		} catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}

	/**
	 * Parse query parameters coming from a POST of Json data, matching parameter
	 * name mappings will be handled
	 * 
	 * @param data the Json data
	 * @param sourceLoginParameter the login parameter names allowed for each source
	 * @return
	 * @throws ParsingException
	 */
	public static DebugQueryParam parseJSON(final String data, final Map<String, Set<String>> sourceLoginParameter)
			throws ParsingException {
		ByteArrayInputStream input = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
		try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(input);) {
			return parseJSON(parser, sourceLoginParameter);
		} catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}

	public static DebugQueryParam parseJSON(final InputStream data, final Map<String, Set<String>> sourceLoginParameter)
			throws ParsingException {
		try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(data);) {
			return parseJSON(parser, sourceLoginParameter);
		} catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}

	/**
	 * Parse query parameters coming from a {@link JsonParser}, matching parameter
	 * name mappings will be handled
	 * 
	 * @param parser
	 * @return
	 * @throws ParsingException
	 */
	public static DebugQueryParam parseJSON(final JsonParser parser, final Map<String, Set<String>> sourceLoginParameter)
			throws ParsingException {
		try {
			DebugQueryParam param = new DebugQueryParam();
			// Only KEY_NAME events are acted on; the matching handler reads the value that follows
			// the key.
			while (parser.hasNext()) {
				Event event = parser.next();
				if (event == Event.KEY_NAME) {
					final String key = parser.getString();
					// The short-circuit order matters: a key taken by the login parser never
					// reaches parseJSONQuery.
					if (!LoginParamParser.parseLoginParameter(parser, param, sourceLoginParameter, key)
							&& !parseJSONQuery(parser, param, key)) {
						// invalid key
						logger.debug("Json Parsing, unknown parameter: {}", key);
					}
				}
			}
			// Input with no known keys gives a DebugQueryParam with nothing set rather than an
			// error.
			return param;
		} catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}

	/**
	 * Parse query parameters coming from a http GET request
	 * 
	 * @param params
	 * @return
	 * @throws ParsingException
	 */
	public static DebugQueryParam parseParameter(final Map<String, String[]> params) throws ParsingException {
		DebugQueryParam param = new DebugQueryParam();
		Iterator<Map.Entry<String, String[]>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String[]> entry = it.next();
			final String key = entry.getKey();
			final String[] values = entry.getValue();
			List<String> valuesList = new ArrayList<>(Arrays.asList(values));
			// Login parameters get first pick here too; only keys they do not take fall through to
			// the switch.
			if (!LoginParamParser.parseParameters(param, key, values, valuesList)) {
				switch (key) {
				case label:
					// Both a repeated label (label=a&label=b) and an empty value array are
					// rejected.
					if (values.length != 1) {
						throw new ParsingException("There should be only one label parameter!");
					}
					param.setLabel(values[0]);
					break;
				// Unknown GET keys are dropped silently, unlike the JSON path, which logs them at
				// debug level.
				default:
					// invalid key
					break;
				}
			}
		}
		return param;
	}

}
