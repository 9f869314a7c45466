/*
 * Base of the four kinds of navigation order, built through buildOrder, which picks complex or
 * primitive and recursive or not. Each order is then linked through linkOrder against the maps
 * held by a ParsedNavigateParam. Only after that can getLastPrimitive report what the order ends
 * with.
 */
package com.lanvebex.federated_search.navigate_utils;

import com.lanvebex.federated_search.exceptions.InvalidQueryException;

import java.util.List;

public abstract class ParsedNavigateOrder {

	protected final static int DEFAULT_ITER = 1;

	public final Integer id;
	public final Integer iter;

	public final boolean isComplex;
	public final boolean isRec;
	public final NavigateInformation info;
	protected Integer nCalled;
	protected boolean dead;

	public static ParsedNavigateOrder buildOrder(Integer id, Integer iter, boolean isComplex, ParsedNavigateParam param) {
		// an iteration count of -1 requests a recursive order
		boolean isRec = iter != null && iter.equals(-1);
		// Example: iter -1 with isComplex false gives a ParsedNavigatePrimitiveOrderRec. iter null
		// or 3 with isComplex true gives a ParsedNavigateComplexOrder.
		if (isComplex) {
			if (isRec) {
				return new ParsedNavigateComplexOrderRec(id, param.info);
			} else {
				return new ParsedNavigateComplexOrder(id, iter, param.info);
			}
		} else {
			if (isRec) {
				return new ParsedNavigatePrimitiveOrderRec(id, param.info);
			} else {
				return new ParsedNavigatePrimitiveOrder(id, iter, param.info);
			}
		}
	}

	public static void linkOrders(List<ParsedNavigateOrder> orders, ParsedNavigateParam param) {
		for (ParsedNavigateOrder o : orders) {
			o.linkOrder(param);
		}
	}

	ParsedNavigateOrder(Integer id, Integer iter, boolean isComplex, boolean isRec, NavigateInformation info) {
		this.id = id;
		// A missing count means one run, so later checks comparing iter to 1 accept an unset
		// count.
		this.iter = iter != null ? iter.intValue() : DEFAULT_ITER;
		this.isComplex = isComplex;
		this.isRec = isRec;
		this.info = info;
	}

	public abstract void linkOrder(ParsedNavigateParam param);

	public abstract ParsedNavigatePrimitive getLastPrimitive();

	public void checkParameters() throws InvalidQueryException {
		if (id == null) {
			throw new InvalidQueryException("Missing \"id\" parameter for navigation order!");
		}
	}

}
