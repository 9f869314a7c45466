/*
 * Carries a folder-filter request: a root folder id, the products to filter, a label and four
 * optional type filter lists. The id, products and label are fixed at construction and validated
 * by check(). The filter lists start as a shared empty list and their setters ignore null, so
 * their getters never return null.
 */
package com.lanvebex.federated_search.filter_folder_content_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import java.util.Collections;
import java.util.List;

public class FilterFolderContentQueryParam {

	private final String root_physicalid;
	private final List<String> products;
	private final String label;

	/**
	 * Collections.emptyList() is immutable, so a list returned by a filter getter before its
	 * setter runs cannot be modified.
	 */
	protected final static List<String> EMPTY_LIST_STRING = Collections.emptyList();

	private List<String> type_filter_bo = EMPTY_LIST_STRING;
	private List<String> no_type_filter_bo = EMPTY_LIST_STRING;
	private List<String> type_filter_rel = EMPTY_LIST_STRING;
	private List<String> no_type_filter_rel = EMPTY_LIST_STRING;

	public FilterFolderContentQueryParam(String root_physicalid, List<String> products, String label) {
		this.root_physicalid = root_physicalid;
		this.products = products;
		this.label = label;
	}

	@Deprecated
	public FilterFolderContentQueryParam(String root_physicalid, List<String> products) {
		// Uses the label "filterfolder", which passes the label check.
		this(root_physicalid, products, "filterfolder");
	}

	public String getFolder() {
		return root_physicalid;
	}

	public List<String> getProducts() {
		// A null list reads as empty here, although check() still rejects it.
		if (products == null) {
			return Collections.emptyList();
		}
		return products;
	}

	public String getLabel() {
		return label;
	}

	public void check() throws InvalidQueryException {
		// Only the length is checked: a root id must be exactly 32 characters, and null fails
		// first because of the short-circuit.
		if (root_physicalid == null || root_physicalid.length() != 32) {
			throw new InvalidQueryException("Invalid root_physicalid");
		}

		if (products == null || products.isEmpty())
			throw new InvalidQueryException("Invalid products");

		if (label == null || label.isEmpty()) {
			throw new InvalidQueryException("Invalid label");
		}
	}

	public void setTypeFilterBo(List<String> typefilterbo) {
		if (typefilterbo != null) {
			type_filter_bo = typefilterbo;
		}
	}

	public void setTypeFilterRel(List<String> typefilterrel) {
		if (typefilterrel != null) {
			type_filter_rel = typefilterrel;
		}
	}

	public void setNoTypeFilterBo(List<String> nottypefilterbo) {
		if (nottypefilterbo != null) {
			no_type_filter_bo = nottypefilterbo;
		}
	}

	public void setNoTypeFilterRel(List<String> nottypefilterrel) {
		if (nottypefilterrel != null) {
			no_type_filter_rel = nottypefilterrel;
		}
	}

	public List<String> getTypeFilterBo() {
		return type_filter_bo;
	}

	public List<String> getTypeFilterRel() {
		return type_filter_rel;
	}

	public List<String> getNoTypeFilterBo() {
		return no_type_filter_bo;
	}

	public List<String> getNoTypeFilterRel() {
		return no_type_filter_rel;
	}
}
