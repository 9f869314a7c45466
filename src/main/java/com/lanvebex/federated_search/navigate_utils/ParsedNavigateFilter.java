/*
 * Holds the filter of a navigate primitive: string lists for bo_type, rel_type, semantics, role,
 * sr_id and app_index, plus lists of attribute name/value sets. parse reads the JSON object after
 * a "filter" key from the stream, fills one list per known key and skips unknown keys. Attribute
 * sets come from parseFilterAttrs, which accepts one object or an array of objects. empty() hands
 * out one shared instance whose lists are all empty.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.ParserUtils;
import com.lanvebex.federated_search.exceptions.ParsingException;
import com.lanvebex.federated_search.utils.CloudviewUtils;

import jakarta.json.stream.JsonParser;
import jakarta.json.stream.JsonParser.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * Class used to bundle navigation filters
 */
public class ParsedNavigateFilter {
	/**
	 * One attribute set, kept as two parallel lists where index i of attrNames pairs with index i
	 * of attrValues.
	 */
	public static class Attributes {
		public final int size() { return attrNames.size(); }
		public final String attrName(int i) {  return attrNames.get(i); }
		public final String attrValue(int i) {  return attrValues.get(i); }

		/**
		 * A name already present is rejected and the first value kept, e.g. {"a":"1","a":"2"}
		 * keeps a=1; parseFilterAttrs ignores the returned flag.
		 */
		private boolean append(String name, String value) {
			if (attrNames.contains(name))
				return false;
			attrNames.add(name);
			attrValues.add(value);
			return true;
		}

		public final ArrayList<String> attrNames  = new ArrayList<>();
		public final ArrayList<String> attrValues = new ArrayList<>();

		/**
		 * Hashing on values only stays consistent with equals, since equal sets always have equal
		 * value lists.
		 */
		@Override
		public int hashCode() { return attrValues.hashCode(); }

		@Override
		public boolean equals(Object o) {
			return (o instanceof Attributes)
					&& attrNames.equals(((Attributes) o).attrNames)
					&& attrValues.equals(((Attributes) o).attrValues);
		}
	}

	public ParsedNavigateFilter(List<String> bo_type, List<Attributes> bo_attrs, List<String> rel_type, List<Attributes> rel_attrs,
			List<String> semantics, List<String> role, List<String> sr_id, List<String> app_index) {
		this.bo_type = bo_type;
		this.bo_attrs = bo_attrs;
		this.rel_type = rel_type;
		this.rel_attrs = rel_attrs;
		this.semantics = semantics;
		this.role = role;
		this.sr_id = sr_id;
		this.appindex = app_index;
	}

	/**
	 * Shared by every caller of empty(); its lists come from Collections.emptyList, so adding to
	 * them throws UnsupportedOperationException.
	 */
	private static ParsedNavigateFilter empty = new ParsedNavigateFilter(
			Collections.emptyList(), Collections.emptyList(),
			Collections.emptyList(), Collections.emptyList(),
			Collections.emptyList(), Collections.emptyList(),
			Collections.emptyList(), Collections.emptyList());

	public static ParsedNavigateFilter empty() {
		return empty;
	}

	/**
	 * Parses the filter attributes
	 * 
	 * @param parser parser
	 * @param key key
	 * @param start_ev first event
	 * @param filterList list that will be filled
	 * @return the list built
	 * @throws ParsingException if a parsing error occurred
	 */
	private static List<Attributes> parseFilterAttrs(JsonParser parser, String key, Event start_ev, List<Attributes> filterList, Logger logger) throws ParsingException {
		// An array may hold only objects: each object recurses into the same filterList, and any
		// event other than START_OBJECT or END_ARRAY throws, so [[...]] or ["x"] is rejected.
		if (start_ev == Event.START_ARRAY) {
			Event ev;
			while ((ev = parser.next()) == Event.START_OBJECT) {
				parseFilterAttrs(parser, key, ev, filterList, logger);
			}
			if (ev != Event.END_ARRAY) {
				throw new ParsingException(key);
			}
		} else if (start_ev == Event.START_OBJECT) {
			Attributes attributes = new Attributes();
			String name;
			while((name = ParserUtils.parseNextKey(parser, key)) != null) {
				// Each value is read as a string under a label such as "bo_attrs_color" for key
				// bo_attrs and name color.
				attributes.append(name, ParserUtils.parseString(parser, key + '_' + name, logger));
			}
			// An empty object adds nothing, so [{"a":"1"},{}] yields one set.
			if (attributes.size() > 0)
				filterList.add(attributes);
		} else {
			throw new ParsingException(key);
		}

		return filterList;
	}

	/**
	 * Parses a navigate filter
	 * 
	 * @param parser the JSON parser
	 * @param logger the logger
	 * @return a filter
	 * @throws ParsingException if a parsing error occurred
	 */
	public static ParsedNavigateFilter parse(JsonParser parser, Logger logger) throws ParsingException {
		// Keys absent from the JSON keep these empty lists, so fields are never null after parse.
		List<String> bo_type = Collections.emptyList(), rel_type = Collections.emptyList(), semantics = Collections.emptyList(), role = Collections.emptyList(), sr_id = Collections.emptyList(), appindex = Collections.emptyList();
		List<Attributes> bo_attrs = Collections.emptyList(), rel_attrs = Collections.emptyList();

		if (parser.next() == Event.START_OBJECT) {
			final String key = "filter";
			String k;
			while (null != (k = ParserUtils.parseNextKey(parser, key))) {
				switch (k) {
				case "bo_type":
					// Only bo_type and rel_type pass through escapeSlash; the other string lists
					// are stored as read.
					bo_type = CloudviewUtils.escapeSlash(ParserUtils.parseListString(parser, "bo_type", logger));
					break;
				case "bo_attrs":
					// The next event is passed in so parseFilterAttrs can branch on object versus
					// array; a fresh list is built per key.
					bo_attrs = parseFilterAttrs(parser, "bo_attrs", parser.next(), new ArrayList<>(), logger);
					break;
				case "rel_type":
					rel_type = CloudviewUtils.escapeSlash(ParserUtils.parseListString(parser, "rel_type", logger));
					break;
				case "rel_attrs":
					rel_attrs = parseFilterAttrs(parser, "rel_attrs", parser.next(), new ArrayList<>(), logger);
					break;
				case "semantics":
					semantics = ParserUtils.parseListString(parser, "semantics", logger);
					break;    	
				case "role":
					role = ParserUtils.parseListString(parser, "role", logger);
					break;    	
				case "sr_id":
					sr_id = ParserUtils.parseListString(parser, "sr_id", logger);
					break;
				case "app_index":
					appindex = ParserUtils.parseListString(parser, "app_index", logger);
					break;
				default:
					ParserUtils.skipUnknownKey(parser, "navigatefilter", k, logger);
					break;
				}
			}
		} else {
			// The value after "filter" must be an object; anything else throws with the label
			// "filter".
			throw new ParsingException("filter");
		}

		return new ParsedNavigateFilter(bo_type, bo_attrs, rel_type, rel_attrs, semantics, role, sr_id, appindex);
	}

	final public List<String> bo_type, rel_type;
	final public List<Attributes> bo_attrs, rel_attrs;
	final public List<String> semantics,role,sr_id,appindex;
}
