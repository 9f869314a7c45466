/*
 * Holds the JSON key strings that the answer parser uses as switch case labels, along with a
 * shared hit prepared for deletion. The keys are grouped by the part of a search answer they name:
 * top-level sections, info and per-source fields, hit attributes, text segments, sort data and
 * facets. Several keys share one string. sourceTime and time are both "time"; hitAttrType,
 * hitTextType and facetType are all "type"; hitAttribute equals attributes. These keys can only be
 * told apart by the object they are read inside. The nested interfaces list value vocabularies for
 * attribute types, attribute formats and internal attribute names.
 */
package com.lanvebex.federated_search.search_utils.answer;

public interface SearchAnswerConstant
{
	final String VERSION = "1.1";
	//top level tags (Infos/Results/Facets)
	static final String infos = "infos";
	static final String results = "results";
	static final String attributes = "attributes";
	static final String csls = "csls";
	static final String facets = "facets";
	static final String entries = "entries";
	
	//Infos tags
	static final String nresults = "nresults";
	static final String nhits = "nhits";
	static final String nmatches = "nmatches";
	static final String estimated = "estimated";
	
	static final String version = "version";
	static final String next_start = "next_start";
	
	static final String sources = "sources";
	/**
	 * Same string as hitAttrName; the parser reads it as a source name only while inside an infos
	 * or sources object.
	 */
	static final String sourceName = "name";
	static final String sourceUrl = "url";
	static final String serviceName = "service";
	static final String sourceStatus = "status";
	static final String sourceTime = "time";
	static final String sourceTimestamp = "timestamp";
	static final String sourceIndexingDate = "indexingDate";
	static final String vault = "vault";
	/**
	 * Used for the "time" key inside a timestamp object, while sourceTime is matched directly on
	 * an infos or source object.
	 */
	static final String time = "time";
	static final String unixtime = "unixtime";
	
	static final String sourceTimeLimit = "timelimit";
	static final String error = "error";
	static final String errorCode = "errorCode";
	static final String errorMessage = "errorMessage";
	
	static class JSONHIT
	{
		/**
		 * A single instance created when JSONHIT is first initialised. The static block below
		 * gives its sort the "#DELETE#" marker (the same string as TypeName.DELETE) with an empty
		 * second argument.
		 */
		public static final JSONHit DELETE = new JSONHit();
		static { DELETE.addSort( "#DELETE#", ""); }
	}
	
	//Attributes tags
	static final String hitAttribute = "attributes";
	static final String hitSort = "sort";
	static final String hitAttrName = "name";
	static final String hitAttrFormat = "format";
	static final String hitAttrType = "type";
	static final String hitAttrField = "field";
	static final String hitAttrValue = "value";
	static final String hitAttrText = "text";
	static final String hitAttrDispValue = "dispValue";
	
	//Text tags
	static final String hitTextType = "type";
	static final String hitTextContent = "content";
	static final String hitTextHighlighted = "highlighted";
	
	//Sort tags
	static final String hitSortType = "sortType";
	static final String hitSortValue = "sortValue";
	
	//Facet tags
	static final String facetSixw = "sixw";
	static final String facetType = "type";
	static final String facetField = "field";
	static final String facetObject = "object";
	static final String facetSources = "sources";
	static final String facetDispValue = "dispValue";
	static final String facetCount = "count";
	static final String facetGlobalCount = "globalCount";
	
	static final String pertinencyScore = "pertinencyScore";

	
	/** used to quickly convert javaScript base in a java equivalent string. */
	interface TypeName
	{
		static public final String TEXT = "text";
		static public final String STRING = "string";
		static public final String DATE = "date";
		static public final String INTEGER = "integer";
		static public final String BOOLEAN = "boolean";
		static public final String DOUBLE = "double";
		static public final String UOM = "uom";		
		
		/**
		 * Marker string, identical to the sort entry placed on JSONHIT.DELETE.
		 */
		static public final String DELETE = "#DELETE#";		
	}
	
	interface AttributeFormat
	{
		static public final String INTERNAL = "internal";	
		static public final String ATTRIBUTE = "attribute";
		static public final String DS6W_FACET = "ds6w_facet";
		static public final String SNIPPET = "snippet";
	}
	
	interface InternalName
	{
		static public final String SOURCEID  = "sourceid";
		static public final String RESOURCEID  = "resourceid";
		static public final String SHOWONLY  = "showonly";
		static public final String ICON  = "type_icon_url";
		static public final String THUMBNAIL2D  = "preview_url";
	}	
	
	
}
