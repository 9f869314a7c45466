/*
 * Holds the parameters of one search request on top of the login parameters inherited from
 * LoginParam, and exposes them through SearchQueryParamInterface. Callers fill the fields through
 * the setters, which store values without checking them. setDefaultParameter then fills in locale,
 * select_predicate and select_file where they were left unset. checkMandatoryParameter runs the
 * parent checks first and then rejects bad query, label, paging, sort and synthesis-selection
 * values. Along the way, checkOrderField rewrites order_by so that it has exactly one entry per
 * order_field entry.
 */
package com.lanvebex.federated_search.search_utils.query;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.login_utils.LoginParam;
import com.lanvebex.federated_search.search_utils.SearchConstants;
import com.lanvebex.federated_search.utils.CollectionUtils;
import com.lanvebex.federated_search.utils.Log;
import com.lanvebex.federated_search.utils.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Mutable and unsynchronized: values set here are only checked when checkMandatoryParameter is
 * called, so a getter may return unchecked or still-defaulted data before that point.
 */
public class SearchQueryParam extends LoginParam implements SearchQueryParamInterface {

	private static final Logger logger = Log.getLogger(SearchQueryParam.class);

	protected static final int DEFAULT_START = 0;
	protected static final int DEFAULT_PAGE_SIZE= 40;
	/**
	 * Applied by setDefaultParameter when select_predicate is null or empty; the list is
	 * unmodifiable, so callers must not try to add to the returned default.
	 */
	protected static final List<String> DEFAULT_SELECT_PREDICATE = Collections.unmodifiableList(Arrays.asList("ds6w:label", "ds6w:identifier", "ds6w:description", "ds6w:modified", "ds6w:created"));
	protected static final String DEFAULT_NEXT_START ="";
	/**
	 * Applied only when select_file is null, so an explicitly empty list set by a caller is kept
	 * as is.
	 */
	protected static final List<String> DEFAULT_SELECT_FILE = Collections.unmodifiableList(Arrays.asList("icon", "thumbnail_2d"));
	private static final String DEFAULT_LOCALE = "en";

	protected String query;
	/**
	 * Both sort lists start empty; two empty lists have equal sizes, so checkOrderField accepts
	 * them and no sort is applied.
	 */
	protected List<Order> order_by = Collections.emptyList();
	protected List<String> order_field = Collections.emptyList();
	protected String locale;
	protected int start = DEFAULT_START;
	protected int nresults = DEFAULT_PAGE_SIZE;
	protected String next_start = DEFAULT_NEXT_START;
	/**
	 * Insertion-ordered, so refines keep the order in which they were added; keys are unique, and
	 * a later add for the same key replaces the earlier list.
	 */
	protected final Map<String,List<RefineTagger>> refine = new LinkedHashMap<>();

	protected List<String> select_predicate;
	protected List<String> select_snippets;
	protected List<String> select_synthesis;
	protected List<String> select_exclude_synthesis;

	/**
	 * Boxed so that null can mean never set; setMono6W only ever stores true or false.
	 */
	protected Boolean enable_mono_sixw = null;
	protected boolean with_synthesis = true;
	protected boolean unescape_slashes_in_attribute_values = false;
	protected boolean with_synthesis_hierarchical = false;
	protected boolean withSelectExcludeSynthesisOnly = false;
	protected boolean with_synthesis_attribute = true;
	protected boolean with_synthesis_refine = false;
	protected List<String> select_file;
	protected Map<String,String> select_unit;
	protected boolean with_indexing_date = false;
	protected boolean with_nls = false;
	private List<String> resourceIdIn;
	private List<String> resourceIdNotIn;
	private List<String> sortFacetsByPertinency;
	/**
	 * Unlike select_synthesis, these start as empty lists rather than null, so their getters never
	 * return null unless a caller sets null.
	 */
	protected List<String> select_csl = Collections.emptyList();
	protected List<String> select_uom = Collections.emptyList();
	private boolean withNonSearchableSearch = false;

	@Override
	protected void checkMandatoryParameter(Boolean withTenant) throws InvalidQueryException {
		super.checkMandatoryParameter(withTenant);
		// Only logs at trace level; a missing synthesis selection is not an error.
		if(with_synthesis_attribute && CollectionUtils.isEmpty(select_synthesis)) {
			logger.trace("[{}] Unpredicatable list of attributes: {}",label);
		}
		checkAllowedQuery();
		if(StringUtils.isNullOrEmpty(label)) {
			throw new InvalidQueryException(InvalidQueryException.Type.NO_LABEL,"Missing label parameter!");
		}
		checkNResultsParameter();
		// Zero is accepted, so the effective range is start >= 0.
		if(start < 0) {
			throw new InvalidQueryException(InvalidQueryException.Type.INVALID_START,"Parsing query failed: start must be positive");
		}
		checkOrderField();
		// Setting both lists non-empty is rejected, while one null and one empty list pass.
		if (select_synthesis != null && !select_synthesis.isEmpty() && select_exclude_synthesis != null && !select_exclude_synthesis.isEmpty())
		{
			throw new InvalidQueryException(InvalidQueryException.Type.INVALID_SELECT,"Invalid select_synthesis and select_exclude_synthesis are mutually exclusive.");
		}
	}

	/**
	 * Has two modes. A lone "relevance" field forces descending order: with order_by [] it becomes
	 * [desc], and [asc] throws. Otherwise a single order_by entry is widened to every field:
	 * fields ["ds6w:label","ds6w:created"] with [asc] become [asc, asc]. Any other size mismatch
	 * throws, such as 2 fields with 3 orders.
	 */
	protected void checkOrderField() throws InvalidQueryException {
		if (order_field.size() == 1 && Objects.equals(order_field.get(0), "relevance")) { // check relevance sort
			if (!order_by.isEmpty() && !Order.desc.equals(order_by.get(0))){
				throw new InvalidQueryException(InvalidQueryException.Type.INVALID_ORDER,
						"Invalid sort parameter, relevance with an order_by != \"desc\"");
			}
			// Replaces order_by even when it already started with desc and had extra entries; the
			// result is fixed-size.
			order_by = Arrays.asList(Order.desc); // ensure order is desc
		} else {
			if (order_field.size() != order_by.size()) {
				if (order_by.size() != 1) {
					throw new InvalidQueryException(InvalidQueryException.Type.INVALID_ORDER,
							"Invalid sort, order_by & order_field have incorrect sizes");
				}
				// nCopies yields an immutable list; with an empty order_field and a single order,
				// it gives an empty order_by and the loop below does nothing.
				order_by = Collections.nCopies(order_field.size(), order_by.get(0));
			}
			for (int i = 0; i < order_field.size(); i++) {
				String predicate = order_field.get(i);
				Order order = order_by.get(i);
				if ("relevance".equals(predicate)) {
					throw new InvalidQueryException(InvalidQueryException.Type.INVALID_ORDER, "Invalid sort parameter, multi-sort with relevance");
				}
				// A predicate needs a colon, so "ds6w:label" passes while "label" or a blank field
				// is rejected.
				if (StringUtils.isNullOrBlank(predicate) || !predicate.contains(":")) {
					throw new InvalidQueryException(InvalidQueryException.Type.INVALID_ORDER,
							"Invalid sort parameter, order_field(" + i + ") is not a predicate: " + predicate);
				}
				// A null entry can reach here when a caller passes a list containing null to
				// setMultiOrderBy.
				if (order == null) {
					throw new InvalidQueryException(InvalidQueryException.Type.INVALID_ORDER,
							"Invalid sort parameter, order_by(" + i + ") must be \"asc\" or \"desc\"");
				}
			}
		}
	}

	protected void checkNResultsParameter() throws InvalidQueryException {
		// Both bounds come from this check: 0 and negative values fail, and
		// SearchConstants.nresultsMax itself is allowed.
		if(nresults <= 0 || nresults > SearchConstants.nresultsMax) {
			throw new InvalidQueryException(InvalidQueryException.Type.INVALID_NRESULT, "Parsing query failed: nresults must be ranged from 1 to 1000");
		}
	}

	@Override
	protected void setDefaultParameter() {
		super.setDefaultParameter();
		if(locale == null || locale.isEmpty()) locale = DEFAULT_LOCALE;
		if(select_predicate == null || select_predicate.isEmpty()) select_predicate = DEFAULT_SELECT_PREDICATE;
		// Unlike select_predicate, an empty select_file is not replaced.
		if(select_file == null)  select_file = DEFAULT_SELECT_FILE;
	}

	/**
	 * Called from checkMandatoryParameter; a null or empty query fails before any filtering.
	 */
	protected void checkAllowedQuery() throws InvalidQueryException {
		if (StringUtils.isNullOrEmpty(query))
			throw new InvalidQueryException(InvalidQueryException.Type.NO_QUERY, "Missing query parameter!");
		// A non-empty resourceIdIn skips SearchQueryParamFilter entirely, while a null or empty
		// one does not.
		if (resourceIdIn != null && !resourceIdIn.isEmpty()) return; // query is not filtered when resource ids are given

		SearchQueryParamFilter.isValid(query);
	}

	@Override
	public String getQuery() {
		return query;
	}

	/**
	 * Null or blank input is ignored and the previous query is kept, so the query cannot be
	 * cleared through this setter.
	 */
	public void setQuery(String query) {
		if (!StringUtils.isNullOrBlank(query)) {
			this.query = query;
		}
	}

	@Override
	public List<Order> getMultiOrderBy() {
		return order_by;
	}

	/**
	 * Replaces the whole multi-sort list, so if this and setMultiOrderBy are both called,
	 * whichever ran last wins.
	 */
	public void setOrderBy(Order order) {
		setMultiOrderBy(CollectionUtils.singletonOrEmptyList(order));
	}
	@Deprecated
	public void setOrderBy(String value) {
		// Order.valueOf matches constant names exactly and case-sensitively; an unknown name
		// throws IllegalArgumentException and null throws NullPointerException.
		setMultiOrderBy(CollectionUtils.singletonOrEmptyList(Order.valueOf(value)));
	}
	/**
	 * Stored as given, without a copy; checkOrderField may later replace this reference with a
	 * normalized list.
	 */
	public void setMultiOrderBy(List<Order> order_by) {
		this.order_by = order_by;
	}

	@Override
	public List<String> getMultiOrderField() {
		return order_field;
	}

	public void setOrderField(String field) {
		setMultiOrderField(CollectionUtils.singletonOrEmptyList(field));
	}
	public void setMultiOrderField(List<String> order_field) {
		this.order_field = order_field;
	}

	@Override
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	@Override
	public int getNresults() {
		return nresults;
	}

	public void setNresults(int nresults) {
		this.nresults = nresults;
	}

	@Override
	public String getNextStart() {
		return next_start;
	}

	public void setNextStart(String next_start) {
		this.next_start = next_start;
	}

	@Override
	public Map<String, List<RefineTagger>> getRefine() {
		return Collections.unmodifiableMap(refine);
	}

	/**
	 * Overwrites any list already stored under the same key instead of merging the two.
	 */
	public void addRefine(String key, List<RefineTagger> list) {
		refine.put(key,list);
	}
	public void addRefines(Map<String, List<RefineTagger>> map) {
		// Entries in the given map overwrite existing keys, and new keys follow the existing ones
		// in iteration order.
		refine.putAll(map);
	}

	@Override
	public List<String> getSelectSnippets() {
		return select_snippets;
	}

	public void setSelectSnippets(List<String> select_snippets) {
		this.select_snippets = select_snippets;
	}

	@Override
	public List<String> getSelectPredicate() {
		return select_predicate;
	}

	public void setSelectPredicate(List<String> select_predicate) {
		this.select_predicate = select_predicate;
	}

	@Override
	public List<String> getSelectSynthesis() {
		return select_synthesis;
	}

	public void setSelectSynthesis(List<String> select_synthesis) {
		this.select_synthesis = select_synthesis;
	}

	@Override
	public List<String> getSelectExcludeSynthesis() {
		return select_exclude_synthesis;
	}

	@Override
	public boolean getWithExcludeSynthesisOnly() {
		return withSelectExcludeSynthesisOnly;
	}

	public void setWithExcludeSynthesisOnly(boolean withSelectExcludeSynthesisOnly) {
		this.withSelectExcludeSynthesisOnly = withSelectExcludeSynthesisOnly;
	}

	public void setSelectExcludeSynthesis(List<String> select_exclude_synthesis) {
		this.select_exclude_synthesis = select_exclude_synthesis;
	}

	@Override
	public Boolean isMono6W() {
		return enable_mono_sixw;
	}
	public void setMono6W(boolean enable) {
		this.enable_mono_sixw = enable;
	}

	@Override
	public boolean getWithSynthesis() {
		return with_synthesis;
	}

	public void setWithSynthesis(boolean with_synthesis) {
		this.with_synthesis = with_synthesis;
	}

	@Override
	public boolean  getWithSynthesisHierarchical(){ return with_synthesis_hierarchical;}

	public void setWithSynthesisHierarchical(boolean with_synthesis_hierarchical) {
		this.with_synthesis_hierarchical = with_synthesis_hierarchical;
	}

	@Override
	public boolean getWithSynthesisAttribute() {
		return with_synthesis_attribute;
	}

	@Override
	public boolean unescapeSlashesInAttributeValues() {
		return unescape_slashes_in_attribute_values;
	}

	public void setUnescapeSlashesInAttributeValues(boolean unescape_slashes_in_attribute_values) {
		this.unescape_slashes_in_attribute_values = unescape_slashes_in_attribute_values;
	}

	public void setWithSynthesisAttribute(boolean with_synthesis_attribute) {
		this.with_synthesis_attribute = with_synthesis_attribute;
	}

	@Override
	public boolean getWithSynthesisRefine() {
		return with_synthesis_refine;
	}

	public void setWithSynthesisRefine(boolean with_synthesis_refine) {
		this.with_synthesis_refine = with_synthesis_refine;
	}

	@Override
	public List<String> getSelectFile() {
		return select_file;
	}

	public void setSelectFile(List<String> select_file) {
		this.select_file = select_file;
	}

	@Override
	public Map<String, String> getSelectUnit() {
		return select_unit;
	}

	public void setSelectUnit(Map<String, String> select_unit){
		this.select_unit = select_unit;
	}

	@Override
	public boolean getWithIndexingDate() {
		return with_indexing_date;
	}

	public void setWithIndexingDate(boolean with_indexing_date) {
		this.with_indexing_date = with_indexing_date;
	}

	@Override
	public boolean getWithNLS() {
		return with_nls;
	}

	public void setWithNLS(boolean with_nls) {
		this.with_nls = with_nls;
	}

	@Override
	public List<String> getResourceIdIn() {
		return resourceIdIn;
	}

	public void setResourceIdIn(List<String> resourceIdIn) {
		this.resourceIdIn = resourceIdIn;
	}

	@Override
	public List<String> getResourceIdNotIn() {
		return resourceIdNotIn;
	}

	public void setResourceIdNotIn(List<String> resourceIdNotIn) {
		this.resourceIdNotIn = resourceIdNotIn;
	}

	public void setSortFacetsByPertinency(List<String> sortFacetsByPertinency) {
		this.sortFacetsByPertinency = sortFacetsByPertinency;
	}

	@Override
	public List<String> getSortFacetsByPertinance() {
		return sortFacetsByPertinency;
	}

	public void setSelectCSL(List<String> select_csl) {
		this.select_csl = select_csl;
	}

	public void setSelectUOM(List<String> select_uom) {
		this.select_uom = select_uom;
	}

	@Override
	public List<String> getSelectCSL() {
		return select_csl;
	}

	@Override
	public List<String> getSelectUOM() {
		return select_uom;
	}

	@Override
	public boolean getWithNonSearchableSearch() {
		return withNonSearchableSearch;
	}

	public void setWithNonSearchableSearch(boolean withNonSearchableSearch) {
		this.withNonSearchableSearch = withNonSearchableSearch;
	}
}
