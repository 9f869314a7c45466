/*
 * Collects every parameter of a navigate query, with defaults for paging, attributes and synthesis
 * options, and validates them once they are filled. checkParameters supplies default attribute
 * lists first, then requires input ids, primitives, a label and a version. It then checks each
 * primitive, each complex order list and each pattern. checkOrderList needs linked orders, so
 * linking must run before checkParameters, or every order fails as having no primitive.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;
import com.lanvebex.federated_search.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParsedNavigateParam {

	public Map<String, ParsedPatternTypeFilter> patternTypeFilters = new HashMap<>();
	/**
	 * Keyed by pattern id; linkPatterns adds an empty PatternFlags for any pattern that has no
	 * entry here.
	 */
	public Map<String, PatternFlags> patternFlags = new HashMap<>();

	/**
	 * Keyed by primitive id; primitive orders find their primitive by looking up their own id
	 * here.
	 */
	public Map<Integer, ParsedNavigatePrimitive> primitives = new HashMap<>();
	public List<ParsedNavigatePattern> patterns = new ArrayList<>();
	public Map<Integer, List<ParsedNavigateOrder>> complexOrders = new HashMap<>();
	public List<String> flags = new ArrayList<>();

	public Integer isVersionAheadOfClient;
	public List<String> inputIds = null;
	public List<String> attributes = new ArrayList<>(); 
	public List<String> fileAttributes = null;
	public Map<String, String> selectUnit = new HashMap<>();
	public String label = null;

	public boolean redirectQueryToSGI = false;
	public Boolean enableMonoSixw = null;
	public boolean withSynthesis = false;
	public List<String> selectSynthesis = new ArrayList<>();
	public List<String> selectCSL = new ArrayList<>();

	public boolean withSynthesisHierarchical = false;
	public boolean withSynthesisAttribute = true;
	public boolean withGhostObjects = false;

	public Integer start = 0;
	public Integer max_fetch = -1;
	public NavigateInformation info = new NavigateInformation();
	public String jsonInput = null;

	/**
	 * A primitive that returns a path or rel must be the last order and run exactly once.
	 * Recursive orders carry iter -1, so such a primitive is rejected there too. Orders must
	 * already be linked so that getLastPrimitive() returns the primitive; an order whose id names
	 * no primitive is rejected.
	 */
	private void checkOrderList(List<ParsedNavigateOrder> orders) throws InvalidQueryException {
		for (Iterator<ParsedNavigateOrder> it = orders.iterator(); it.hasNext(); ) {
			ParsedNavigateOrder o = it.next();
			ParsedNavigatePrimitive prim = o.getLastPrimitive();
			Integer iter = o.iter;
			// isLast is read after the iterator has advanced, so it is true only for the final
			// order of the list.
			boolean isLast = !it.hasNext();
			if (prim == null) {
				throw new InvalidQueryException("Check your input : no primitive for navigation order " + o.id + "!");
			}
			if (prim.isReturnLink()) {
				if (!isLast) {
					throw new InvalidQueryException("Check your input : primitives that return a path or a rel cannot be applied in the middle of the navigation!");
				} else if (iter != 1) {
					throw new InvalidQueryException("Check your input : primitives that returns a path or a rel cannot be applied several times!");
				}
			}
		}
	}

	public void checkParameters() throws InvalidQueryException {
		// Null or empty attributes are replaced by the shared defaults. fileAttributes falls back
		// only when null, so an empty list stays empty.
		if (this.attributes == null || this.attributes.isEmpty()) {
			this.attributes = NavigateConstants.DEFAULT_ATTRIBUTES;
		}
		if (this.fileAttributes == null) {
			this.fileAttributes = NavigateConstants.DEFAULT_FILE_ATTRIBUTES;
		}
		// Only the first missing value is reported, checked in this order: input ids, primitives,
		// label, version.
		if (this.inputIds == null || this.inputIds.isEmpty()) {
			throw new InvalidQueryException("Missing \"input_physical_ids\" parameter!");
		} else if (this.primitives.isEmpty()) {
			throw new InvalidQueryException("Missing \"primitives\" parameter!");
		} else if (this.label == null || this.label.isEmpty()) {
			throw new InvalidQueryException("Missing \"label\" parameter!");
		} else if (this.isVersionAheadOfClient == null) {
			throw new InvalidQueryException("Missing \"version\" parameter!");
		}

		for (Integer id : this.primitives.keySet()) {
			this.primitives.get(id).checkParameters();
		}
		// Complex order lists get only the list check here; the per-order id check runs for
		// pattern orders below.
		for (Integer id : this.complexOrders.keySet()) {
			this.checkOrderList(this.complexOrders.get(id));
		}
		for (ParsedNavigatePattern p : this.patterns) {
			// A pattern with a null or empty order list fails before any of its orders is checked.
			if (CollectionUtils.isEmpty(p.orders)) {
				throw new InvalidQueryException("Missing \"order\" parameter!");
			}
			for (ParsedNavigateOrder o : p.orders) {
				o.checkParameters();
			}
			this.checkOrderList(p.orders);
		}
	}
}
