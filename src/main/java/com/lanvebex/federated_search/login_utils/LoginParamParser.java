/*
 * Builds LoginParam objects from JSON or from request parameter maps. The JSON path reads key
 * events one by one: tenant, source and with_external_sources go straight to setters. A login
 * object is walked source by source, and for each source only the parameter names allowed by the
 * caller's map are kept. The string and stream overloads open and close the parser themselves, and
 * those without a map pass null, so any login block records nothing. Parameter maps go through
 * parseParameters, which recognises the same three plain keys but not login.
 */
package com.lanvebex.federated_search.login_utils;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.utils.Log;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParsingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class LoginParamParser {
	private static final Logger logger = Log.getLogger(LoginParamParser.class);

	public final static String tenant = "tenant";
	public final static String source = "source";
	public final static String login = "login";
	public final static String with_external_sources = "with_external_sources";

	/**
	 * Handles each entry of the login object: the current string is taken as a source name. Its
	 * nested object is parsed only when the allowed-parameter map has that source, and the
	 * collected pairs are then stored on the LoginParam.
	 */
	public static class ParserLoginParameter implements JSONUtils.ParserObject {

		final Map<String, Set<String>> sourceLoginParameter;
		final LoginParam param;

		public ParserLoginParameter(Map<String, Set<String>> sourceLoginParameter, LoginParam param) {
			this.sourceLoginParameter = sourceLoginParameter;
			this.param = param;
		}

		@Override
		public void parse(JsonParser jsonParser, String key) throws ParsingException {
			String source = jsonParser.getString();
			if (sourceLoginParameter != null && sourceLoginParameter.containsKey(source)) {
				ParserSourceLoginParameter parser = new ParserSourceLoginParameter(
						sourceLoginParameter.get(source));
				JSONUtils.parseObject(jsonParser, source, parser);
				param.setLoginParameter(source, parser.loginParameter);
			}

		}

	}

	/**
	 * Collects name-value pairs for one source into a fresh map, keeping only names in the allowed
	 * set.
	 */
	public static class ParserSourceLoginParameter implements JSONUtils.ParserObject {

		private final Set<String> defaultParameter;
		public final Map<String, String> loginParameter;

		public ParserSourceLoginParameter(Set<String> defaultParameters) {
			this.defaultParameter = defaultParameters;
			this.loginParameter = new HashMap<>();
		}

		@Override
		public void parse(JsonParser jsonParser, String key) throws ParsingException {
			parseSourceLoginParameter(jsonParser, key, defaultParameter, loginParameter);
		}

	}

	public static void parseSourceLoginParameter(JsonParser jsonParser, String sourceFilter,
			Set<String> defaultParameter, Map<String, String> loginParameter) throws ParsingException {
		String key = jsonParser.getString();
		// The allowed set must be non-null. The value is read under a label joining source and
		// name; for example, source s1 and name client_id give s1_client_id.
		if (defaultParameter.contains(key)) {
			loginParameter.put(key, JSONUtils.parseString(jsonParser, sourceFilter + "_" + key));
		} else {
			logger.debug("Json Parsing {}, unknown parameter: {}", sourceFilter, key);
		}
	}

	public static boolean parseJSONQuery(JsonParser parser, LoginParam queryParam, String key) throws ParsingException {
		switch (key) {
		case tenant:
			queryParam.setTenant(JSONUtils.parseString(parser, tenant));
			return true;
		case source:
			queryParam.setSource(JSONUtils.parseListString(parser, source));
			return true;

		case with_external_sources:
			queryParam.setWithExternalSources(JSONUtils.parseBool(parser, with_external_sources));
			return true;
		}
		return false;
	}

	public static boolean parseLoginParameter(JsonParser parser, LoginParam queryParam, Map<String, Set<String>> sourceLoginParameter,
			String key) throws ParsingException {
		if (parseJSONQuery(parser, queryParam, key)) {
			return true;
		}
		if (login.equals(key)) {
			JSONUtils.parseObject(parser, key, new ParserLoginParameter(sourceLoginParameter, queryParam));
			return true;
		}
		return false;
	}

	public static LoginParamInterface parseJSON(String jsonQuery, Map<String, Set<String>> sourceLoginParameter) throws ParsingException {
		InputStream is = new ByteArrayInputStream(jsonQuery.getBytes(StandardCharsets.UTF_8));
		try (JsonParser toBeClosed = JSONUtils.PARSER_FACTORY.createParser(is)) {
			return parseJSON(toBeClosed, sourceLoginParameter);
		}
	}

	public static LoginParamInterface parseJSON(JsonParser jsonParser,
			Map<String, Set<String>> sourceLoginParameter)
			throws ParsingException {
		// NumberFormatException and JsonParsingException are rethrown as ParsingException, so
		// callers handle one checked type.
		try {
			LoginParam queryParam = new LoginParam();
			while (jsonParser.hasNext()) {
				JsonParser.Event event = jsonParser.next();
				switch (event) {
				case KEY_NAME:
					String key = jsonParser.getString();
					if (parseLoginParameter(jsonParser, queryParam, sourceLoginParameter, key) == false) {
						logger.debug("Json Parsing, unknown parameter: {}", key);
					}
					break;
				// Value and structure events are consumed by the key handlers or skipped here.
				default:

				}
			}
			return queryParam;
		} catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}

	public static LoginParamInterface parseJSON(InputStream is, Map<String, Set<String>> sourceLoginParameter)
			throws ParsingException {
		try (JsonParser toBeClosed = JSONUtils.PARSER_FACTORY.createParser(is)) {
			return parseJSON(toBeClosed, sourceLoginParameter);
		}
	}

	public static LoginParamInterface parseJSON(String jsonQuery) throws ParsingException {
		InputStream is = new ByteArrayInputStream(jsonQuery.getBytes(StandardCharsets.UTF_8));
		try (JsonParser toBeClosed = JSONUtils.PARSER_FACTORY.createParser(is)) {
			return parseJSON(toBeClosed, null);
		}
	}

	public static LoginParamInterface parseJSON(InputStream is) throws ParsingException {
		try (JsonParser toBeClosed = JSONUtils.PARSER_FACTORY.createParser(is)) {
			return parseJSON(toBeClosed, null);
		}
	}

	public static boolean parseParameters(LoginParam queryParam, String key, String[] value,
			List<String> values) {
		switch (key) {
		case tenant:
			// Only the first value counts for tenant and for the flag, so each array is expected
			// to hold at least one element.
			queryParam.setTenant(value[0]);
			return true;
		case source:
			queryParam.setSource(values);
			return true;

		case with_external_sources:
			// Boolean.valueOf gives true only for "true" in any letter case; anything else gives
			// false.
			queryParam.setWithExternalSources(Boolean.valueOf(value[0]));
			return true;
		}
		return false;
	}

	public static LoginParamInterface parseParameters(Map<String, String[]> parameterMap) {
		LoginParam queryParam = new LoginParam();
		// Unrecognised keys are ignored without logging, and each value array is copied into a new
		// mutable list for source.
		for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
			String value[] = entry.getValue();
			parseParameters(queryParam, entry.getKey(), value, new ArrayList<>(Arrays.asList(value)));
		}
		return queryParam;
	}

}
