/*
 * Shared base of the semantic-relation primitives; it stores the type, using SemanticRelation in
 * place of null or empty.
 */
package com.lanvebex.federated_search.navigate_utils;

public abstract class ParsedNavigatePrimitiveSR extends ParsedNavigatePrimitive {

	public final String type;

	protected ParsedNavigatePrimitiveSR(Integer id, ParsedNavigateFilter filter, String type,
			String name) {
		super(id, filter, name);
		this.type = typeOrDefault(type);
	}

	/**
	 * Static so subclass constructors can call it while building the name they pass to super.
	 */
	protected static String typeOrDefault(String type) {
		if (type != null && !type.isEmpty()) {
			return type;
		} else {
			return "SemanticRelation";
		}
	}

}
