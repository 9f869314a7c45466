/*
 * A non-recursive order that names one primitive by id. linkOrder resolves it from the param's
 * primitive map. getLastPrimitive returns it, or null until linked or when no primitive has that
 * id.
 */
package com.lanvebex.federated_search.navigate_utils;

public class ParsedNavigatePrimitiveOrder extends ParsedNavigateOrder {

	public ParsedNavigatePrimitive primitive = null;

	ParsedNavigatePrimitiveOrder(Integer id, Integer iter, NavigateInformation info) {
		super(id, iter, false, false, info);
	}

	@Override
	public void linkOrder(ParsedNavigateParam param) {
		if (id != null) {
			this.primitive = param.primitives.get(id);
		}
	}

	@Override
	public ParsedNavigatePrimitive getLastPrimitive() {
		return this.primitive;
	}
}
