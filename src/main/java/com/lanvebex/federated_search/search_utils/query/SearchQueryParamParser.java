/*
 * Turns a search request into a SearchQueryParam, either from a JSON body read event by event or
 * from a map of form parameters. For JSON, parseJSON walks the stream and offers each member name
 * in turn to parseJSONQuery, then to LoginParamParser, then to SearchSourceParamParser when a
 * ParserObject is given. It skips the value when none of them claims the name. The parseJSON
 * overloads differ only in where the parser comes from and which param object is filled, and each
 * wraps NumberFormatException and JsonParsingException in ParsingException. Form input goes
 * through parseParameters, which accepts fewer keys and throws on unknown ones instead of skipping
 * them.
 */
package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.common.CommonQueryParamParser;
import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.login_utils.LoginParamParser;
import com.lanvebex.federated_search.utils.StringUtils;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParsingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchQueryParamParser
{
	/**
	 * Member names accepted in JSON and, for a subset, as form parameters; SearchQueryParamWriter
	 * writes with the same constants, so renaming one changes both accepted input and produced
	 * output.
	 */
	public static final String query						= "query";
	public static final String resourceid_in				= "resourceid_in";
	public static final String resourceid_not_in			= "resourceid_not_in";
	public static final String order_by					= "order_by";
	public static final String order_field				= "order_field";
	public static final String refine					= "refine";
	public static final String locale					= "locale";
	public static final String select_predicate		= "select_predicate";
	public static final String select_snippets			= "select_snippets";
	public static final String select_synthesis			= "select_synthesis";
	public static final String select_exclude_synthesis	= "select_exclude_synthesis";
	public static final String select_exclude_synthesis_only	= "select_exclude_synthesis_only";
	public static final String unescape_slashes_in_attribute_values					= "unescape_slashes_in_attribute_values";
	public static final String select_file				= "select_file";
	public static final String select_unit				= "select_unit";
	public static final String with_synthesis			= "with_synthesis";
	public static final String with_synthesis_hierarchical			= "with_synthesis_hierarchical";
	public static final String with_synthesis_attribute			= "with_synthesis_attribute";
	public static final String with_synthesis_refine	= "with_synthesis_refine";
	public static final String with_indexing_date			= "with_indexing_date";
	public static final String with_nls					= "with_nls";
	public static final String start					= "start";
	public static final String nresults				= "nresults";
	public static final String next_start				= "next_start";
	public static final String with_external_sources	= "with_external_sources";
	public static final String select_csl				= "select_csl";
	public static final String select_uom				= "select_uom";
	public static final String sort_facets_by_pertinency	= "sort_facets_by_pertinency";
	public static final String label					= "label";

	
	/**
	 * Fills the given map from a JSON object of string values. The parser must be positioned just
	 * before that object. Because map.put is used, a repeated key keeps its last value.
	 */
	public static void parseUnit(Map<String, String> unit, JsonParser parser) throws ParsingException
	{
		// The value must be an object; an array or scalar here is reported as a ParsingException
		// naming select_unit.
		if (parser.next() != JsonParser.Event.START_OBJECT)
			throw new ParsingException(select_unit);

		String key = null;
		// Reads name/value pairs until parseNextKey returns null, and each value must parse as a
		// string.
		while ((key = JSONUtils.parseNextKey(parser, select_unit)) != null) {
			unit.put(key, JSONUtils.parseString(parser, select_unit));
		}
	}

	/**
	 * Returns true only when key is one of the query members, after its value has been consumed
	 * into param. On false nothing is read, so the caller can offer the same key and value to
	 * another parser without losing position in the stream.
	 */
	public static boolean parseJSONQuery(JsonParser parser, SearchQueryParam param, String key) throws ParsingException
	{
		switch (key) {
			case query:
				param.setQuery(JSONUtils.parseString(parser, query));
				break;
			case order_by:
				param.setMultiOrderBy(JSONUtils.parseListEnum(Order.class, parser, order_by));
				break;
			case order_field:
				param.setMultiOrderField(JSONUtils.parseListString(parser, order_field));
				break;
			case locale:
				param.setLocale(JSONUtils.parseString(parser, locale));
				break;
			case select_predicate:
				param.setSelectPredicate(JSONUtils.parseListString(parser, select_predicate));
				break;
			case select_snippets:
				param.setSelectSnippets(JSONUtils.parseListString(parser, select_snippets));
				break;
			case select_synthesis:
				param.setSelectSynthesis(JSONUtils.parseListString(parser, select_synthesis));
				break;
			case select_exclude_synthesis:
				param.setSelectExcludeSynthesis(JSONUtils.parseListString(parser, select_exclude_synthesis));
				break;
			// Shares the exclude list with select_exclude_synthesis but also sets the only-flag.
			// If both keys appear, the later list wins while the flag, once set, stays true.
			case select_exclude_synthesis_only:
				param.setSelectExcludeSynthesis(JSONUtils.parseListString(parser, select_exclude_synthesis_only));
				param.setWithExcludeSynthesisOnly(true);
				break;
			case with_synthesis:
				param.setWithSynthesis(JSONUtils.parseBool(parser, with_synthesis));
				break;
			case with_synthesis_hierarchical:
				param.setWithSynthesisHierarchical(JSONUtils.parseBool(parser, with_synthesis_hierarchical));
				break;
			case with_synthesis_attribute:
				param.setWithSynthesisAttribute(JSONUtils.parseBool(parser, with_synthesis_attribute));
				break;
			case with_synthesis_refine:
				param.setWithSynthesisRefine(JSONUtils.parseBool(parser, with_synthesis_refine));
				break;
			case unescape_slashes_in_attribute_values:
				param.setUnescapeSlashesInAttributeValues(JSONUtils.parseBool(parser, unescape_slashes_in_attribute_values));
				break;
			case select_file:
				param.setSelectFile(JSONUtils.parseListString(parser, select_file));
				break;
			case select_unit:
				// A new map per occurrence, so a repeated select_unit replaces the earlier one
				// rather than merging with it.
				HashMap<String, String> selectUnit = new HashMap<String, String>();
				parseUnit(selectUnit, parser);
				param.setSelectUnit(selectUnit);
				break;
			case with_indexing_date:
				param.setWithIndexingDate(JSONUtils.parseBool(parser, with_indexing_date));
				break;
			case with_nls:
				param.setWithNLS(JSONUtils.parseBool(parser, with_nls));
				break;
			case start:
				param.setStart(JSONUtils.parseInteger(parser, start));
				break;
			case nresults:
				param.setNresults(JSONUtils.parseInteger(parser, nresults));
				break;
			case next_start:
				param.setNextStart(JSONUtils.parseString(parser, next_start));
				break;
			case refine:
				// The fresh LinkedHashMap keeps refine names in the order they were inserted while
				// parsing.
				param.addRefines(CommonQueryParamParser.parseRefineMap(new LinkedHashMap<String, List<RefineTagger>>(), parser, refine, JSONUtils.logger));
				break;
			case label:
				param.setLabel(JSONUtils.parseString(parser, label));
				break;
			case resourceid_in:
				param.setResourceIdIn(JSONUtils.parseListString(parser, resourceid_in));
				break;
			case resourceid_not_in:
				param.setResourceIdNotIn(JSONUtils.parseListString(parser, resourceid_not_in));
				break;
			case sort_facets_by_pertinency:
				param.setSortFacetsByPertinency(JSONUtils.parseListString(parser, sort_facets_by_pertinency));
				break;
			case with_external_sources:
				param.setWithExternalSources(JSONUtils.parseBool(parser, with_external_sources));
				break;
			case select_csl:
				param.setSelectCSL(JSONUtils.parseListString(parser, select_csl));
				break;
			case select_uom:
				param.setSelectUOM(JSONUtils.parseListString(parser, select_uom));
				break;
			// Leaves the parser untouched so the value is still available to the next handler.
			default:
				return false;
		}
		return true;
	}

	/**
	 * Fills and returns the caller's param, which lets subclasses of SearchQueryParam be parsed.
	 * Only KEY_NAME events drive the loop; values are consumed by whichever handler claims the
	 * key, and other events such as object boundaries pass through the switch unhandled.
	 */
	public static <Param extends SearchQueryParam> Param parseJSON(JsonParser parser, Param param, Map<String, Set<String>> sourceLoginParameter, JSONUtils.ParserObject parserObject) throws ParsingException
	{
		try
		{
			while (parser.hasNext()) {
				switch (parser.next()) {
					case KEY_NAME:
						final String key = parser.getString();
						// Handlers are tried in a fixed order: query keys, then login keys, then
						// source keys. A name known to an earlier handler is never seen by a later
						// one, and source keys are not tried at all when parserObject is null.
						if (!parseJSONQuery(parser, param, key) && !LoginParamParser.parseLoginParameter(parser, param, sourceLoginParameter, key)
								&& (parserObject == null || !SearchSourceParamParser.parseSearchSourceParameter(parser, parserObject, key))) {
							// Consumes the unclaimed value so the next event read is the following
							// member name.
							JSONUtils.skipUnknownKey(parser, "", key);
						}
						break;
				}
			}
		}
		catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
		return param;
	}
	
	/**
	 * Same as the parser-based version but creates and closes its own parser over the stream.
	 */
	protected static <Param extends SearchQueryParam> Param parseJSON(InputStream in, Param param, Map<String, Set<String>> sourceLoginParameter, JSONUtils.ParserObject parserObject) throws ParsingException
	{
		try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(in))
		{
			return parseJSON(parser, param, sourceLoginParameter, parserObject);
		}
		catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}
	
	public static SearchQueryParamInterface parseJSON(JsonParser parser, Map<String, Set<String>> sourceLoginParameter, JSONUtils.ParserObject parserObject) throws ParsingException
	{
		return parseJSON(parser, new SearchQueryParam(), sourceLoginParameter, parserObject);
	}
	
	public static SearchQueryParamInterface parseJSON(InputStream in, Map<String, Set<String>> sourceLoginParameter, JSONUtils.ParserObject parserObject) throws ParsingException
	{
		try(JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(in))
		{
			return parseJSON(parser, new SearchQueryParam(), sourceLoginParameter, parserObject);
		}
		catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}
	
	public static SearchQueryParamInterface parseJSON(String in, Map<String, Set<String>> sourceLoginParameter, JSONUtils.ParserObject parserObject) throws ParsingException
	{
		// The string is encoded as UTF-8 before parsing, and in must not be null since getBytes is
		// called on it directly.
		try(JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8))))
		{
			return parseJSON(parser, new SearchQueryParam(), sourceLoginParameter, parserObject);
		}
		catch (NumberFormatException | JsonParsingException e)
		{
			throw new ParsingException(e);
		}
	}
	
	/**
	 * With no sourceLoginParameter and no parserObject, source keys are not recognised and are skipped as
	 * unknown.
	 */
	public static SearchQueryParamInterface parseJSON(String in) throws ParsingException
	{
		try(JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8))))
		{
			return parseJSON(parser, new SearchQueryParam(), null, null);
		} catch (NumberFormatException | JsonParsingException e)
		{
			throw new ParsingException(e);
		}
	}
	
	public static SearchQueryParamInterface parseJSON(InputStream in) throws ParsingException
	{
		try (JsonParser parser = JSONUtils.PARSER_FACTORY.createParser(in))
		{
			return parseJSON(parser, new SearchQueryParam(), null, null);
		}
		catch (NumberFormatException | JsonParsingException e) {
			throw new ParsingException(e);
		}
	}
	
	/**
	 * Form counterpart of parseJSON. Each parameter goes first to LoginParamParser and otherwise
	 * through the switch below. Keys accepted in JSON but absent from that switch, such as refine,
	 * select_unit or resourceid_in, fall to the default and throw.
	 */
	public static <Param extends SearchQueryParam> Param parseParameters(Param param, Map<String, String[]> parameterMap) throws ParsingException
	{
		for (Map.Entry<String, String[]> parameter : parameterMap.entrySet())
		{
			String key = parameter.getKey();
			String[] values = parameter.getValue();
			// A mutable copy of the values, built once per parameter and shared by the login
			// parser and the list setters.
			List<String> valuesList = new ArrayList<String>(Arrays.asList(values));
			if (!LoginParamParser.parseParameters(param, key, values, valuesList))
				switch (key) {
					case query:
						// Single-valued fields read only the first value; any further values for
						// the same name are ignored.
						param.setQuery(values[0]);
						break;
					case order_by:
						List<Order> multiOrderBy = new ArrayList<Order>();
						// Every value must be the exact, case-sensitive name of an Order constant.
						// For example, a single bad entry among three makes the whole request fail
						// with ParsingException(order_by) instead of dropping that entry.
						for (String multiOrderName : values){
							Order result;
							try {
								result = Order.valueOf(multiOrderName);
							} catch (IllegalArgumentException e) {
								result = null;
							}
							if (result == null) {
								throw new ParsingException(order_by);
							}
							multiOrderBy.add(result);
						}
						param.setMultiOrderBy(multiOrderBy);
						break;
					case order_field:
						param.setMultiOrderField(valuesList);
						break;
					case locale:
						param.setLocale(values[0]);
						break;
					case select_predicate:
						param.setSelectPredicate(valuesList);
						break;
					case select_snippets:
						param.setSelectSnippets(valuesList);
						break;
					case select_synthesis:
						param.setSelectSynthesis(valuesList);
						break;
					case select_exclude_synthesis:
						param.setSelectExcludeSynthesis(valuesList);
						break;
					case select_exclude_synthesis_only:
						param.setWithExcludeSynthesisOnly(true);
						param.setSelectExcludeSynthesis(valuesList);
						break;
					case with_synthesis:
						// parseBoolean yields true only for "true" in any case, so "1" or "yes"
						// become false rather than failing.
						param.setWithSynthesis(Boolean.parseBoolean(values[0]));
						break;
					case with_synthesis_hierarchical:
						param.setWithSynthesisHierarchical(Boolean.parseBoolean(values[0]));
						break;
					case with_synthesis_attribute:
						param.setWithSynthesisAttribute(Boolean.parseBoolean(values[0]));
						break;
					case with_synthesis_refine:
						param.setWithSynthesisRefine(Boolean.parseBoolean(values[0]));
						break;
					case with_nls:
						param.setWithNLS(Boolean.parseBoolean(values[0]));
						break;
					case select_file:
						param.setSelectFile(valuesList);
						break;
					case with_indexing_date:
						param.setWithIndexingDate(Boolean.parseBoolean(values[0]));
						break;
					case start:
						// A non-numeric value throws NumberFormatException, which this method does
						// not catch or wrap, unlike the JSON path.
						param.setStart(Integer.parseInt(values[0]));
						break;
					case nresults:
						param.setNresults(Integer.parseInt(values[0]));
						break;
					case next_start:
						param.setNextStart(values[0]);
						break;
					case label:
						param.setLabel(values[0]);
						break;
					// Accepted and ignored so that these request fields do not hit the default
					// error.
					case "xrequestedwith":
					case "ticket":
						break;
					case with_external_sources:
						param.setWithExternalSources(Boolean.parseBoolean(values[0]));
						break;
					// Any other key is rejected, so a form request with an unexpected name fails
					// as a whole.
					default:
						throw new ParsingException("We are sorry, but fedsearch does not officially support form data as input; please stop using this API and switch to the official JSON or Java APIs unless you are part of the dev team. (Unknown param : " + key + ")");
				}
		}
		
		// A missing or empty label becomes "debug-get", so every form request carries a label.
		if(StringUtils.isNullOrEmpty(param.getLabel()))
			param.setLabel("debug-get");
		return param;
	}
	
	public static SearchQueryParamInterface parseParameters(Map<String, String[]> parameterMap) throws ParsingException
	{
		return parseParameters(new SearchQueryParam(), parameterMap);
	}
}
