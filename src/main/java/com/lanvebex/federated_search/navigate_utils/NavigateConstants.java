/*
 * Holds shared constants for navigate requests and responses: parameter names, pattern and global
 * flag keys, mode and direction values, query-building tokens and result field names. Every member
 * is public static final, so each value is fixed once the class initializes. The list constants
 * are Arrays.asList views. Several constants share one string value, such as ID and PRIMITIVE_ID,
 * so code that goes only by the string cannot tell them apart.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.utils.SelectFileEnum;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public final class NavigateConstants {
	
	public static final String		UNDERSCORE							= "_";

	public static final int			CV_MAX_REQUEST_SIZE					= 1024;

	/**
	 * new BigDecimal(double) takes the double's exact value, and 3.0 is exactly representable, so
	 * this equals new BigDecimal(3) with scale zero but not new BigDecimal("3.0"), whose scale is
	 * one; compareTo treats both as equal.
	 */
	public static final BigDecimal	SERVER_VERSION						= new BigDecimal(3.0);

	public static final String		LINK_TYPE_REL						= "rel";
	public static final String		LINK_TYPE_PATH						= "path";

	/*
	 *  Query size limit
	 */
	public static final int			QUERY_SIZE_LIMIT					= 4000000;	

	public static final int    		INPUT_IDS_SIZE_LIMIT 				= 5000;
	public static final String 		INPUT_PHYSICAL_IDS 					= "input_physical_ids"; 
	
	/*
	 * Pattern params
	 */
	public static final String		REFINE								= "refine";
	public static final String		PRIMITIVES							= "primitives";
	public static final String		MODE								= "mode";
	public static final String		ID									= "id";
	public static final String		TYPE								= "type";

	public static final String		NAVIGATE_REL_REL					= "navigate_rel_rel";
	public static final String		NAVIGATE_REL_TO						= "navigate_to_rel";
	public static final String		NAVIGATE_REL_FROM					= "navigate_from_rel";
	public static final String		NAVIGATE_TO_SR						= "navigate_to_sr";
	public static final String		NAVIGATE_FROM_SR					= "navigate_from_sr";
	public static final String		ORDERS								= "orders";
	public static final String		ORDER								= "order";				
	public static final String		PATTERNS							= "patterns";
	public static final String		ORDERID								= "orderid";

	/**
	 * Same value as ID above, so a map lookup under either constant reaches the same entry.
	 */
	public static final String		PRIMITIVE_ID						= "id";	
	public static final String		ITER								= "iter";				// "iteration" param

	public static final String		PATTERNTYPEFILTERS					= "patternTypeFilters";
	public static final String		PTF_TORETURN						= "typesToReturn";
	public static final String		PTF_TONOTRETURN						= "typesToNotReturn";
	public static final String		PTF_ISNOTPREF						= "isNotReturnPreferred";
	public static final String		PTF_LINKFILTERINGMODE				= "filterLinksOn";
	public static final String		PTF_LFM_BOTH						= "both";
	public static final String		PTF_LFM_OWNER						= "owner";
	public static final String		PTF_LFM_ELEMENTS					= "elements";

	public static final String		PATTERNFLAGS						= "patternFlags";
	public static final String		WITH_GHOST_OBJECTS					= "with_ghost_objects";
	public static final String		WITH_SYNTHESIS						= "with_synthesis";
	public static final String		SELECT_SYNTHESIS					= "select_synthesis";
	public static final String		SELECT_CSL							= "select_csl";
	/**
	 * The value is spelled enable_mono_sixw, unlike the constant name, so matching must use the
	 * value.
	 */
	public static final String		ENABLE_MONO_SIW						= "enable_mono_sixw";
	public static final String		WITH_SYNTHESIS_HIERARCHICAL			= "with_synthesis_hierarchical";
	public static final String		WITH_SYNTHESIS_ATTRIBUTE			= "with_synthesis_attribute";
	public static final String 		START								= "start";
	public static final String 		MAX_FETCHED_HITS					= "max_fetched_hits";	

	/*
	 *   Navigate pattern Flags (input)
	 */
	public static final String		PTFLGS_PATTERN_FLAGS				= "flags";
	public static final String		PTFLGS_RETURN_PATHS					= "returnPaths";
	public static final String		PTFLGS_RETURN_MATCHES				= "returnMatches";

	/**
	 * The two next-start keys differ only by pf before the trailing underscore, so a startsWith
	 * check on nextStart_ does not also match nextStartpf_, because the characters differ at index
	 * nine.
	 */
	public static final String		PTFLGS_NEXT_START					= "nextStart_";
	public static final String		PTFLGS_NEXT_START_PF				= "nextStartpf_";

	/*
	 * Global Flags (input)
	 */
	public static final String		GLOBAL_FLAGS						= "flags";
	public static final String		RETURN_MATCHES						= "returnMatches";
	public static final String		COUNT_CV_CALLS						= "countCVcalls";
	public static final String 		COUNTS_ONLY							= "countsOnly";

	public static final String		ATTRIBUTES							= "attributes";
	/**
	 * Arrays.asList gives a fixed-size list that all callers share: add or remove throws
	 * UnsupportedOperationException, while set changes the default for everyone.
	 */
	public static final List<String> DEFAULT_ATTRIBUTES					= Arrays.asList("ds6w:label", "ds6w:type", "ds6w:businessType");

	// fileAttributes param
	public static final String		FILE_ATTRIBUTES						= "fileAttributes";
	/**
	 * Built from the enum's toString when this class initializes, so these defaults follow
	 * whatever SelectFileEnum.toString returns for ICON and THUMBNAIL_2D.
	 */
	public static final List<String> DEFAULT_FILE_ATTRIBUTES			= Arrays.asList(SelectFileEnum.ICON.toString(), SelectFileEnum.THUMBNAIL_2D.toString());

	/*
	 * navigate query params values & constants
	 */
	public static final List<String> THB_ATTRIBUTES				= Arrays.asList("preview_url", "type_icon_url");
	public static final String		SECURITY_CONTEXT					= "SecurityContext";
	public static final String		TENANT								= "tenant";

	public static final String		FILTER								= "filter";
	public static final String		REL_TYPE							= "rel_type";
	public static final String		REL_ATTRS							= "rel_attrs";
	public static final String		BO_TYPE								= "bo_type";
	public static final String		BO_ATTRS							= "bo_attrs";

	public static final String		ROLE								= "role";
	public static final String		SEMANTICS							= "semantics";
	public static final String		SR_ID								= "sr_id";

	public static final String		APP_INDEX							= "app_index";
	public static final String		VERSION								= "version";
	public static final String		LABEL								= "label";

	public static final String		REDIRECT_QUERY_TO_SGI				= "redirectQueryToSGI";
	
	// nav  mode constant
	public static final String		NAV_MODE_NO_STOP					= "stop_at_bo";
	public static final String		NAV_MODE_NO_STOP_DEST				= "stop_at_destination";
	public static final String		NAV_MODE_NO_STOP_ORI				= "stop_at_origin";
	public static final String		NAV_MODE_STOP_AT_REL				= "stop_at_rel";
	public static final String		NAV_MODE_RETURN_REL					= "return_rel";
	// nav direction constant
	public static final String		NAV_DIRECTION_TO					= "to";
	public static final String		NAV_DIRECTION_FROM					= "from";
	public static final String		NAV_DIRECTION_TO_REL				= "torel";
	public static final String		NAV_DIRECTION_FROM_REL				= "fromrel";
	/**
	 * Same string path as LINK_TYPE_PATH, so an equality check cannot tell this mode value from
	 * that link type.
	 */
	public static final String		NAV_TO_SR_MODE_PATH					= "path";
	public static final String		NAV_TO_SR_MODE_LAST					= "last";
	public static final String		NAV_TO_SR_MODE_FIRST				= "first";
	public static final String		NAV_FROM_SR_BEGIN_WITH				= "starts";
	public static final String		NAV_FROM_SR_ENDS_WITH				= "ends";
	public static final String		NAV_FROM_SR_CONTAINS				= "contains";
	public static final String		NAV_FROM_SR_UNEXISTANT				= "zfxdzfwsdaddafqzagfrkggkaezea";
	public static final String		NAV_SR_DEFAULT_TYPE					= "SemanticRelation";
	

	
	
	public static final String		OPEN_CURLY							= "{";
	public static final String		CLOSE_CURLY							= "}";
	public static final String		AROBASE								= "@";
	public static final String		OPEN_PARENTHESIS					= "(";
	public static final String		CLOSE_PARENTHESIS					= ")";
	public static final String		COLON								= ":";
	public static final String		QUOTES								= "\"";
	public static final String		SLASH								= "/";
	/**
	 * Each operator has a space on either side so it can be placed straight between two terms; for
	 * example "a" + AND_OPERATOR + "b" gives a AND b.
	 */
	public static final String		OR_OPERATOR							= " OR ";
	public static final String		BOR_OPERATOR						= " BOR ";
	public static final String		AND_OPERATOR						= " AND ";
	public static final String		SPLIT_OPERATOR						= " SPLIT ";
	/**
	 * BEFORE/1 contains the SLASH character, so splitting a query string on SLASH also cuts
	 * through this operator.
	 */
	public static final String		BEFORE1_OPERATOR					= " BEFORE/1 ";
	
	/**
	 * A dotted path whose middle segment equals PATTERN_REC_META.
	 */
	public static final String		PATTERN_REC_PARAM					= "hit_meta.pattern.expr";
	public static final String		PATTERN_REC_META					= "pattern";
	public static final String		PHYSICALID							= "physicalid";
	
	public static final String			GHOST 							= "ghost";
	public static final String			ELEMENTS 						= "elements";
	public static final String			MATCHES 						= "matches";
	public static final String			PRIMITIVE 						= "primitive";
	public static final String			PATHS 							= "paths";
	public static final String			CSLS 							= "csls";
	public static final String			OUTPUTS 						= "outputs";
	public static final String			INPUT_OBJECT 					= "input_object";
	public static final String			RESULT 							= "result";
	/**
	 * OWNER and ELEMENTS repeat the strings of PTF_LFM_OWNER and PTF_LFM_ELEMENTS, but they are
	 * separate constants, so changing one pair leaves the other as it is.
	 */
	public static final String			OWNER 							= "owner";
	
	public static final String COUNT		= "count";
	public static final String FACETS		= "facets";
}
