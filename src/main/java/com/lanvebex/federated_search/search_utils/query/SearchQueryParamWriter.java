/*
 * Serialises a SearchQueryParamInterface back into the JSON request shape that
 * SearchQueryParamParser reads, using the same member-name constants. writeSearchQueryParam opens
 * the root object, writes the shared fields through writeQuery, then adds paging, refine, login
 * and source members before closing and flushing. The protected helpers write into an object the
 * caller has already opened, and writeQuery can also combine a source-specific query and label
 * suffix.
 */
package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.JSONUtils;
import com.lanvebex.federated_search.login_utils.LoginParamInterface;
import com.lanvebex.federated_search.utils.StringUtils;

import jakarta.json.stream.JsonGenerator;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SearchQueryParamWriter
{
	/**
	 * Joins label and suffix with an underscore. For example, "search" and "src" give
	 * "search_src", while a null or empty label gives "" even with a suffix, and an empty suffix
	 * leaves the label unchanged.
	 */
	public static String buildLabel(String label, String suffix)
	{
		StringBuilder sb = new StringBuilder(StringUtils.safeString(label).length() + StringUtils.safeString(suffix).length());
		sb.append(StringUtils.safeString(label));
		// The suffix is only appended after a non-empty label, so a result never starts with an
		// underscore.
		if(sb.length() != 0 && suffix != null && !suffix.isEmpty())
			sb.append('_').append(StringUtils.safeString(suffix));
		return sb.toString();
	}
	
	/**
	 * Combines the main query with a source query. For example, "a" and "b" give "(a) b"; if
	 * either side is null or empty, the other is returned alone with no parentheses added.
	 */
	private static String buildQuery(final String query, final String fedSearchSourceQuery)
	{
		String safeQuery = StringUtils.safeString(query);
		String safeSourceQuery = StringUtils.safeString(fedSearchSourceQuery);
		
		// no additional query to combine
		if(safeSourceQuery.isEmpty())
			return safeQuery;
		
		if(safeQuery.isEmpty())
			return safeSourceQuery;
		
		// Three extra characters cover the two parentheses and the separating space.
		StringBuilder sb = new StringBuilder(safeQuery.length() + safeSourceQuery.length() + 3);
		sb.append('(').append(safeQuery).append(") ").append(safeSourceQuery);
		return StringUtils.safeString(sb);
	}
	
	protected static void writeQuery(JsonGenerator generator, SearchQueryParamInterface param, SearchSourceParamParser.SpecificQueryFedSearch specificQuery, String label)
	{
		// The label member is omitted entirely when the combined label is empty.
		String finalLabel = buildLabel(param.getLabel(), label);
		if(!finalLabel.isEmpty())
			generator.write(SearchQueryParamParser.label, finalLabel);
		// A null specificQuery means no source query is appended, so the main query is written as
		// is.
		String specificAdditionalQuery = specificQuery == null ? "" : specificQuery.getAdditionalQuery();
		generator.write(SearchQueryParamParser.query, StringUtils.safeString(buildQuery(param.getQuery(), specificAdditionalQuery)));
		generator.write(SearchQueryParamParser.locale, StringUtils.safeString(param.getLocale()));
		JSONUtils.writeListString(generator, SearchQueryParamParser.resourceid_in, param.getResourceIdIn());
		JSONUtils.writeListString(generator, SearchQueryParamParser.resourceid_not_in, param.getResourceIdNotIn());
		JSONUtils.writeListString(generator, SearchQueryParamParser.order_field, param.getMultiOrderField(), false, true);
		JSONUtils.writeListEnum(generator, SearchQueryParamParser.order_by, param.getMultiOrderBy(), false, true);
		JSONUtils.writeListString(generator, SearchQueryParamParser.select_predicate, param.getSelectPredicate(), true);
		JSONUtils.writeListString(generator, SearchQueryParamParser.select_snippets, param.getSelectSnippets());
		JSONUtils.writeListString(generator, SearchQueryParamParser.select_synthesis, param.getSelectSynthesis());
		JSONUtils.writeListString(generator, SearchQueryParamParser.select_csl, param.getSelectCSL());
		JSONUtils.writeListString(generator, SearchQueryParamParser.select_uom, param.getSelectUOM());
		
		// Mirrors the parser: the same exclude list is written under select_exclude_synthesis_only
		// when the only-flag is set, so a read-then-write round trip keeps the flag.
		if (!param.getWithExcludeSynthesisOnly()){
			JSONUtils.writeListString(generator, SearchQueryParamParser.select_exclude_synthesis, param.getSelectExcludeSynthesis());
		}else{
			JSONUtils.writeListString(generator, SearchQueryParamParser.select_exclude_synthesis_only, param.getSelectExcludeSynthesis());
		}
		
		JSONUtils.writeListString(generator, SearchQueryParamParser.select_file, param.getSelectFile(), true);
		generator.write(SearchQueryParamParser.with_synthesis, param.getWithSynthesis());
		generator.write(SearchQueryParamParser.with_synthesis_attribute, param.getWithSynthesisAttribute());
		generator.write(SearchQueryParamParser.with_synthesis_hierarchical, param.getWithSynthesisHierarchical());
		generator.write(SearchQueryParamParser.with_indexing_date, param.getWithIndexingDate());
		generator.write(SearchQueryParamParser.with_nls, param.getWithNLS());
	}

	/**
	 * Writes nothing when there is no specific query or its query is null or empty, so the member
	 * never appears with an empty value.
	 */
	protected static void writeSpecificQuery(JsonGenerator generator, SearchSourceParamParser.SpecificQuery specificQuery)
	{
		if(specificQuery == null || specificQuery.getQuery() == null)
			return;
		
		if(!specificQuery.getQuery().isEmpty())
			generator.write("specific_source_parameter", specificQuery.getQuery());
	}

	/**
	 * The tenant member is written only when it has non-blank text.
	 */
	protected static void writeLoginParameter(JsonGenerator generator, LoginParamInterface param)
	{
		if(!StringUtils.isNullOrBlank(param.getTenant()))
			generator.write("tenant",param.getTenant());
	}
	
	/**
	 * Writes refine as an object mapping each refine name to an array of {object, type, field}
	 * entries, and skips the member when there are no refines.
	 */
	protected static void writeRefine(JsonGenerator generator, SearchQueryParamInterface param)
	{
		if(!param.getRefine().isEmpty())
		{
			generator.writeStartObject(SearchQueryParamParser.refine);
			for(Map.Entry<String, List<RefineTagger>> entry : param.getRefine().entrySet())
			{
				generator.writeStartArray(entry.getKey());
				for(RefineTagger refineTagger : entry.getValue())
				{
					generator.writeStartObject();
					JSONUtils.writeListString(generator, "object", refineTagger.getObject());
					generator.write("type", refineTagger.getType());
					JSONUtils.writeListString(generator, "field", refineTagger.getField());
					// excluded is only written when true, so readers must treat its absence as
					// false.
					if(refineTagger.isExcluded()) {
						generator.write("excluded", refineTagger.isExcluded());
					}
					generator.writeEnd();
				}
				generator.writeEnd();
			}
			generator.writeEnd();
		}
	}
	
	/**
	 * Writes one complete JSON object for param; the assert is checked only when assertions are
	 * enabled. When specificQueries is non-null, a specific_source_parameter object is always
	 * written, even if it ends up empty.
	 */
	public static void writeSearchQueryParam(JsonGenerator generator, SearchQueryParamInterface param, Collection<SearchSourceParamParser.SpecificQuery> specificQueries)
	{
		assert param != null;
		generator.writeStartObject();
		// Passing null and "" writes the param's own label and query unchanged, without any
		// source-specific combination.
		writeQuery(generator, param, null, "");
		generator.write(SearchQueryParamParser.next_start, param.getNextStart());
		generator.write(SearchQueryParamParser.start, param.getStart());
		generator.write(SearchQueryParamParser.nresults, param.getNresults());
		JSONUtils.writeListString(generator, SearchQueryParamParser.sort_facets_by_pertinency, param.getSortFacetsByPertinance(), false);
		writeRefine(generator, param);
		writeLoginParameter(generator, param);
		JSONUtils.writeListString(generator, "source", param.getSource());
		
		if(specificQueries != null)
		{
			generator.writeStartObject("specific_source_parameter");
			// getQuery() is already keyed by the source name, so its members are written as they are.
			for(SearchSourceParamParser.SpecificQuery specificQuery : specificQueries)
				specificQuery.getQuery().forEach(generator::write);
			generator.writeEnd();
		}
		generator.writeEnd();
		// Flushes so the whole object reaches the underlying output even if the caller keeps the
		// generator open.
		generator.flush();
	}
}
