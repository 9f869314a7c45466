package com.lanvebex.federated_search.filter_folder_content_utils;

import java.util.List;

/**
 * <b>FilterFolderContentAnswer</b> is an object used to parse server's response to a /filterfolder operation.
 * 
 */
public class FilterFolderContentAnswer {

	/**
	 * Kept as given, without copying. It is null until setProducts is called.
	 */
	private List<String> product;

	public FilterFolderContentAnswer() {
	}

	public void setProducts(List<String> products) {
		this.product = products;
	}

	public List<String> getProducts() {
		return product;
	}
}
