package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.ParserUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParamParser;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParser.Event;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Static class to parse Navigate queries.
 */
public class NavigateParser {

	/**
	 * Parses a JSON query and returns the ParsedNavigateParam built
	 * 
	 * @param parser the JSON parser
	 * @param logger logger used
	 * @return the built ParsedNavigateParam
	 * @throws ParsingException if a parsing error occurred
	 */
	public static ParsedNavigateParam parseJSON(JsonParser parser, Logger logger) throws ParsingException {
		ParsedNavigateParam param = new ParsedNavigateParam();
		// The query must be a JSON object; any other first token is rejected before a single key
		// is read.
		if (parser.next() != Event.START_OBJECT) {
			throw new ParsingException("");
		}
		String key;
		// Keys may come in any order. A repeated key overwrites the earlier value, except "flags"
		// and "attributes", whose lists accumulate.
		while ((key = ParserUtils.parseNextKey(parser, "")) != null) {
			switch (key) {
			case "input_physical_ids":
				param.inputIds = ParserUtils.parseListString(parser, "input_physical_ids", logger);
				break;
			case "primitives":
				// The value's first event is read here because parsePrimitives takes it as an
				// argument, so it can recurse into the elements of an array.
				parsePrimitives(param, parser.next(), parser, logger);
				break;
			case "orders":
				parseOrders(param, parser, logger);
				break;
			case "patterns":
				parsePatterns(param, parser, logger);
				break;
			case "flags":
				parseFlags(param, parser, logger);
				break;
			case "version":
				parseVersion(param, parser);
				break;
			case "label":
				param.label = ParserUtils.parseString(parser, "label", logger);
				break;
			case "redirectQueryToSGI":
				param.redirectQueryToSGI = ParserUtils.parseBool(parser, "redirectQueryToSGI", logger);
				break;
			case "attributes":
				parseAttributes(param, parser, logger);
				break;
			case "fileAttributes":
				parseFileAttributes(param, parser, logger);
				break;
			case "select_unit":
				SearchQueryParamParser.parseUnit(param.selectUnit, parser);
				break;
			case "patternTypeFilters":
				parsePatternTypeFilters(param, parser, logger);
				break;
			case "patternFlags":
				parsePatternFlags(param, parser, logger);
				break;
			case "enable_mono_sixw":
				param.enableMonoSixw = ParserUtils.parseBool(parser, "enable_mono_sixw", logger);
				break;
			case "select_synthesis":
				param.selectSynthesis = ParserUtils.parseListString(parser, "select_synthesis", logger);
				break;
			case "select_csl":
				param.selectCSL = ParserUtils.parseListString(parser, "select_csl", logger);
				break;
			case "with_synthesis":
				param.withSynthesis = ParserUtils.parseBool(parser, "with_synthesis", logger);
				break;
			case "with_synthesis_attribute":
				param.withSynthesisAttribute = ParserUtils.parseBool(parser, "with_synthesis_attribute", logger);
				break;
			case "with_ghost_objects":
				param.withGhostObjects = ParserUtils.parseBool(parser, "with_ghost_objects", logger);
				break;
			case "with_synthesis_hierarchical":
				param.withSynthesisHierarchical = ParserUtils.parseBool(parser, "with_synthesis_hierarchical", logger);
				break;
			case "start":
				param.start = ParserUtils.parseInteger(parser, "start", logger);
				break;
			case "max_fetched_hits":
				param.max_fetch = ParserUtils.parseInteger(parser, "max_fetched_hits", logger);
				break;
			default:
				ParserUtils.skipUnknownKey(parser, "ParsedNavigateParam", key, logger);
			}
		}

		// Link patterns together
		ParsedNavigatePattern.linkPatterns(param);

		// Link complexOrders together
		for(List<ParsedNavigateOrder> orders : param.complexOrders.values()) {
			// Linking runs only after the whole object has been read. Orders can reference
			// complexOrders entries by id that appear later in the document, so every list must
			// already be in the map.
			ParsedNavigateOrder.linkOrders(orders,param);
		}
		return param;
	}

	/**
	 * Parses a list of (simple or complex) order and returns the list of orders.
	 * 
	 * @param param   parsed search parameters
	 * @param parser  the JSON parser
	 * @param logger  logger used to log data
	 * @return a list of orders
	 * @throws ParsingException if a parsing error occurred
	 */
	private static List<ParsedNavigateOrder> parseSimpleOrComplexOrderList(ParsedNavigateParam param, JsonParser parser, Logger logger)
			throws ParsingException {
		// A value that is not an array yields an empty list.
		List<ParsedNavigateOrder> list = new ArrayList<>();

		Event ev = parser.next();
		if (ev == Event.START_ARRAY) {
			while (ev != Event.END_ARRAY) {
				ev = parser.next();
				// Array elements that are not objects are skipped.
				if (ev == Event.START_OBJECT) {
					Integer id = null;
					Integer iter = null;
					boolean isComplex = false;

					// Only "orderid", "id" and "iter" are read. Any other key is passed over while
					// scanning for END_OBJECT.
					while (ev != Event.END_OBJECT) {
						ev = parser.next();
						if (ev == Event.KEY_NAME) {
							switch (parser.getString()) {
							// "orderid" marks the entry as a reference to a complex order, then
							// falls through so its integer is stored as the id. For example,
							// {"orderid": 3} builds a complex order with id 3.
							case "orderid":
								isComplex = true;	
								//$FALL-THROUGH$
							case "id":
								// The value is logged under "id" even when the key was "orderid".
								id = ParserUtils.parseInteger(parser, "id", logger);
								break;
							case "iter":
								iter = ParserUtils.parseInteger(parser, "iter", logger);
								break;
							}
						}
					}

					// Iter can be null
					list.add(ParsedNavigateOrder.buildOrder(id, iter, isComplex, param));
				}
			}
		}
		return list;
	}

	/**
	 * Parses the "orders" JSON array within a navigate query
	 * 
	 * @param param   parsed search parameters
	 * @param parser  the JSON parser
	 * @param logger  the logger used to log data
	 * @throws ParsingException if a parsing error occurred
	 */
	private static void parseOrders(ParsedNavigateParam param, JsonParser parser, Logger logger) throws ParsingException {
		Event ev = parser.next();
		if (ev == Event.START_OBJECT) {
			while (ev != Event.END_OBJECT) {
				ev = parser.next();
				if (ev == Event.KEY_NAME) {
					// Keys of "orders" are read as decimal integers, e.g. "2" gives 2. A
					// non-numeric key throws ParsingException.
					int id;
					try {
						id = Integer.parseInt(parser.getString());
					} catch (NumberFormatException e) {
						throw new ParsingException("orders");
					}
					// A repeated id replaces the previously parsed list.
					param.complexOrders.put(id,parseSimpleOrComplexOrderList(param, parser, logger));
				}
			}
		} else {
			throw new ParsingException("orders");
		}
	}

	/**
	 * Parses the "patterns" JSON array
	 * 
	 * @param param   parsed search parameters
	 * @param parser  the JSON parser
	 * @param logger  the logger used to log data
	 * @throws ParsingException if a parsing error occurred
	 */
	private static void parsePatterns(ParsedNavigateParam param, JsonParser parser, Logger logger) throws ParsingException {
		Event ev = parser.next();
		if (ev == Event.START_OBJECT) {
			List<ParsedNavigatePattern> patterns = new ArrayList<>();
			// n counts every pattern seen, including ignored ones. A kept pattern's index is its
			// position among all patterns.
			int n = 0;
			while (ev != Event.END_OBJECT) {
				ev = parser.next();
				if (ev == Event.KEY_NAME) {
					String id = parser.getString();
					// Each pattern's list is parsed even when the pattern will be dropped, so the
					// parser stays positioned on the next key.
					ParsedNavigatePattern pattern = new ParsedNavigatePattern(id, parseSimpleOrComplexOrderList(param, parser, logger), n);
					n++;
					// MAX_PATTERNS_NUMBER is Integer.SIZE - 1 = 31. Only the first 31 patterns
					// (indices 0 to 30) are kept.
					if (n <= MAX_PATTERNS_NUMBER) {
						// Ids must be unique among kept patterns. Patterns past the cap are not
						// checked for duplicates.
						if (!patterns.stream().allMatch(keptPattern -> !id.equals(keptPattern.id))) {
							throw new ParsingException("patterns");
						}
						patterns.add(pattern);
					}
				}
			}
			// Exceeding the cap is not an error. A single warning is recorded, whatever the number
			// of extra patterns.
			if (n > MAX_PATTERNS_NUMBER) {
				param.info.warnings.put("patterns", "### Warning ### Too many patterns passed. Please pass no more than "  + Integer.toString(MAX_PATTERNS_NUMBER) + " patterns. Additional patterns will be ignored.");
			}
			param.patterns = patterns;
		} else {
			throw new ParsingException("patterns");
		}
	}

	private static void parseVersion(ParsedNavigateParam param, JsonParser parser) throws ParsingException {
		Event ev = parser.next();
		if (ev == Event.VALUE_NUMBER) {
			BigDecimal v = parser.getBigDecimal();
			// The stored value is the sign of the comparison: -1, 0 or 1. BigDecimal.compareTo
			// ignores scale, so 2.0 and 2.00 compare as 0.
			param.isVersionAheadOfClient = v.compareTo(NavigateConstants.SERVER_VERSION);
		} else {
			throw new ParsingException("Missing or incorrect : version");
		}
	}

	private static void parseFlags(ParsedNavigateParam param, JsonParser parser, Logger logger) throws ParsingException {
		// Appends to the existing list, so repeated "flags" keys accumulate.
		param.flags.addAll(ParserUtils.parseListString(parser, "flags", logger));
	}

	private static void parseAttributes(ParsedNavigateParam param, JsonParser parser, Logger logger) throws ParsingException {
		param.attributes.addAll(ParserUtils.parseListString(parser, "attributes", logger));
	}

	private static void parseFileAttributes(ParsedNavigateParam param, JsonParser parser, Logger logger) throws ParsingException {
		// Replaces the list, unlike flags and attributes.
		param.fileAttributes = ParserUtils.parseListString(parser, "fileAttributes", logger);
	}

	/**
	 * ev is the value's first event, already consumed. The value is either one object or an array
	 * of objects. An empty array adds nothing; any other array element throws.
	 */
	private static void parsePrimitives(ParsedNavigateParam param, Event ev, JsonParser parser, Logger logger) throws ParsingException {
		if (ev == Event.START_ARRAY) {
			while ((ev = parser.next()) == Event.START_OBJECT) {
				parsePrimitives(param, ev, parser, logger);
			}
			if (ev != Event.END_ARRAY) {
				throw new ParsingException("primitives");
			}
		} else if (ev == Event.START_OBJECT) {
			String key;
			while ((key = ParserUtils.parseNextKey(parser, "primitives")) != null) {
				switch (key) {
				case "navigate_to_rel":
					// All four primitive kinds share one map keyed by id, so an id must be unique
					// across kinds as well as within one kind.
					parseNavigateRel(param, parser, param.primitives, "to", logger);
					break;
				case "navigate_from_rel":
					parseNavigateRel(param, parser, param.primitives, "from", logger);
					break;
				case "navigate_to_sr":
					parseNavigateToSR(param, parser, param.primitives, logger);
					break;
				case "navigate_from_sr":
					parseNavigateFromSR(param, parser, param.primitives, logger);
					break;
				default:
					ParserUtils.skipUnknownKey(parser, "ParsedNavigateParam.primitive", key, logger);
				}
			}
		} else {
			throw new ParsingException("primitives");
		}
	}

	/**
	 * Parses the navigate_to_rel or navigate_from_rel field. Information is fetched and store in the
	 * "primitives" map
	 * 
	 * @param param      the ParsedNavigateParam being parsed
	 * @param parser     the JSON parser
	 * @param primitives the primitive map
	 * @param direction  the direction ("to" or "from")
	 * @param logger     the logger
	 * @throws ParsingException if a parsing error occurred
	 */
	private static void parseNavigateRel(ParsedNavigateParam param, JsonParser parser, Map<Integer, ParsedNavigatePrimitive> primitives, String direction,
			Logger logger) throws ParsingException {
		if (parser.next() != Event.START_OBJECT) {
			throw new ParsingException(direction);
		}
		String key; 
		// Defaults to the shared empty filter when no "filter" key is given.
		ParsedNavigateFilter filter = ParsedNavigateFilter.empty();
		Integer id = null;
		String mode = null;
		boolean navigate_rel_rel = false;
		while ((key = ParserUtils.parseNextKey(parser, direction)) != null) {
			switch (key) {
			case "id":
				id = ParserUtils.parseInteger(parser, "id", logger);
				break;
			case "filter":
				filter = ParsedNavigateFilter.parse(parser, logger);
				break;
			case "mode":
				mode = ParserUtils.parseString(parser, "mode", logger);
				break;            
			case "navigate_rel_rel":
				navigate_rel_rel = ParserUtils.parseBool(parser, "navigate_rel_rel", logger);
				break;
			default:
				ParserUtils.skipUnknownKey(parser, "ParsedNavigateParam.rel", key, logger);
				break;
			}
		}
		// A second primitive with the same id is rejected instead of replacing the first.
		if (!primitives.containsKey(id)) {
			primitives.put(id, new ParsedNavigateRelationship(id, direction, mode, filter, navigate_rel_rel));
		} else {
			throw new ParsingException("Duplicate navigation id.");
		}
	}

	/**
	 * Parses patternTypeFilters and adds it to the parsed query parameters
	 * 
	 * @param param   parsed search parameters
	 * @param parser  the JSON parser
	 * @param logger  the logger used to log data
	 * @throws ParsingException if a parsing error occurred
	 */
	private static void parsePatternTypeFilters(ParsedNavigateParam param, JsonParser parser, Logger logger) throws ParsingException {
		Map<String, ParsedPatternTypeFilter> patternTypeFilters = param.patternTypeFilters;
		// The value must be an object; entries are read until the END_OBJECT that closes it.
		if (parser.next() != Event.START_OBJECT) {
			throw new ParsingException("patternTypeFilters");
		}
		for(Event e = parser.next(); e != Event.END_OBJECT; e = parser.next()) {
			if (e == Event.KEY_NAME) {
				final String name = parser.getString();
				List<String> typesToReturn = new ArrayList<>();
				List<String> typesToNotReturn = new ArrayList<>();
				boolean isNotReturnPreferred = false;
				// Defaults apply to every field the entry omits, and to entries whose value is not
				// an object.
				String filterLinksOn = "owner";
				Event event = parser.next();
				if (event == Event.START_OBJECT) {
					while (event != Event.END_OBJECT) {
						event = parser.next();
						if (event == Event.KEY_NAME) {
							switch (parser.getString()) {
							case "typesToReturn":
								typesToReturn = ParserUtils.parseListString(parser, "typesToReturn", logger);
								break;
							case "typesToNotReturn":
								typesToNotReturn = ParserUtils.parseListString(parser, "typesToNotReturn", logger);
								break;
							case "isNotReturnPreferred":
								isNotReturnPreferred = ParserUtils.parseBool(parser, "isNotReturnPreferred", logger);
								break;
							case "filterLinksOn":
								filterLinksOn = ParserUtils.parseString(parser, "filterLinksOn", logger);
								break;
							}
						}
					}
				}
				// A repeated pattern name replaces the earlier filter.
				patternTypeFilters.put(name, new ParsedPatternTypeFilter(typesToReturn, typesToNotReturn, isNotReturnPreferred, filterLinksOn));
			}
		}

	}

	/**
	 * Parses patternFlags and adds it to the parsed query parameters
	 * 
	 * @param param   parsed search parameters
	 * @param parser  the JSON parser
	 * @param logger  the logger used to log data
	 * @throws ParsingException if a parsing error occurred
	 */
	private static void parsePatternFlags(ParsedNavigateParam param, JsonParser parser, Logger logger) throws ParsingException {
		Map<String, PatternFlags> patternFlags = param.patternFlags;
		if (parser.next() != Event.START_OBJECT) {
			throw new ParsingException("patternFlags");
		}
		for(Event e = parser.next(); e != Event.END_OBJECT; e = parser.next()) {
			if (e == Event.KEY_NAME) {
				final String name = parser.getString();
				// Stays null when the entry has no "flags" key, so the map can hold null values.
				PatternFlags flags = null;
				Event event = parser.next();
				if (event == Event.START_OBJECT) {
					while (event != Event.END_OBJECT) {
						event = parser.next();
						if (event == Event.KEY_NAME) {
							switch (parser.getString()) {
							case "flags":
								flags = new PatternFlags(ParserUtils.parseListString(parser, "flags", logger));
								break;
							}
						}
					}
				}
				// A repeated pattern name replaces the earlier flags.
				patternFlags.put(name, flags);
			}
		}
	}

	/**
	 * Parses the navigate_to_sr primitive
	 * 
	 * @param param  the ParsedNavigateParam being parsed
	 * @param parser the JSON parser
	 * @param logger the logger
	 * @throws ParsingException if a parsing error occurred
	 */
	private static void parseNavigateToSR(ParsedNavigateParam param, JsonParser parser, Map<Integer, ParsedNavigatePrimitive> primitives, Logger logger)
			throws ParsingException {
		// Same structure as parseNavigateFromSR, differing only in the primitive class built and
		// the names used in errors and logs.
		if (parser.next() != Event.START_OBJECT) {
			throw new ParsingException("navigate_to_sr");
		}

		String key;
		ParsedNavigateFilter filter = ParsedNavigateFilter.empty();
		Integer id = null;
		String type = null;
		String mode = null;

		while ((key = ParserUtils.parseNextKey(parser, "navigate_to_sr")) != null) {
			switch (key) {
			case "id":
				id = ParserUtils.parseInteger(parser, "id", logger);
				break;
			case "type":
				type = ParserUtils.parseString(parser, "type", logger);
				break;
			case "filter":
				filter = ParsedNavigateFilter.parse(parser, logger);
				break;
			case "mode":
				mode = ParserUtils.parseString(parser, "mode", logger);
				break;
			default:
				ParserUtils.skipUnknownKey(parser, "ParsedNavigateParam.tosr", key, logger);
			}
		}
		// The id shares the primitives map with the other kinds, so duplicates are rejected across
		// kinds.
		if (!primitives.containsKey(id)) {
			primitives.put(id, new ParsedNavigateToSR(id, mode, filter, type));
		} else {
			throw new ParsingException("Duplicate navigation id.");
		}
	}

	/**
	 * Parses the navigate_from_sr primitive
	 * 
	 * @param param  the ParsedNavigateParam being parsed
	 * @param parser the JSON parser
	 * @param logger the logger
	 * @throws ParsingException if a parsing error occurred
	 */
	private static void parseNavigateFromSR(ParsedNavigateParam param, JsonParser parser, Map<Integer, ParsedNavigatePrimitive> primitives, Logger logger)
			throws ParsingException {
		if (parser.next() != Event.START_OBJECT) {
			throw new ParsingException("navigate_from_sr");
		}

		String key;
		ParsedNavigateFilter filter = ParsedNavigateFilter.empty();
		Integer id = null;
		String type = null;
		String mode = null;

		while ((key = ParserUtils.parseNextKey(parser, "navigate_from_sr")) != null) {
			switch (key) {
			case "id":
				id = ParserUtils.parseInteger(parser, "id", logger);
				break;
			case "type":
				type = ParserUtils.parseString(parser, "type", logger);
				break;
			case "filter":
				filter = ParsedNavigateFilter.parse(parser, logger);
				break;
			case "mode":
				mode = ParserUtils.parseString(parser, "mode", logger);
				break;
			default:
				ParserUtils.skipUnknownKey(parser, "ParsedNavigateParam.fromsr", key, logger);
			}
		}
		if (!primitives.containsKey(id)) {
			primitives.put(id, new ParsedNavigateFromSR(id, mode, filter, type));
		} else {
			throw new ParsingException("Duplicate navigation id.");
		}
	}	
	
	/**
	 * Maximum number of patterns accepted in a query
	 */
	public static final int MAX_PATTERNS_NUMBER = Integer.SIZE - 1;
}
