/*
 * Recursive counterpart of the primitive order, fixed at iter -1. It resolves its primitive by id
 * the same way. That iter makes checkOrderList refuse a path- or rel-returning primitive here.
 */
package com.lanvebex.federated_search.navigate_utils;

public class ParsedNavigatePrimitiveOrderRec extends ParsedNavigateOrder {

	public ParsedNavigatePrimitive primitive = null;

	ParsedNavigatePrimitiveOrderRec(Integer id, NavigateInformation info) {
		super(id, -1, false, true, info);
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
