/*
 * Like the complex order, but built with iter fixed at -1 and the fourth constructor flag true;
 * linkOrder loads the list for id from param.complexOrders and links each member.
 */
package com.lanvebex.federated_search.navigate_utils;

import java.util.List;

/**
 * Parsed complex order recursive
 */
public class ParsedNavigateComplexOrderRec extends ParsedNavigateOrder {

    ParsedNavigateComplexOrderRec(Integer id, NavigateInformation navigateInfo) {
        super(id, -1, true, true, navigateInfo);
    }

    @Override
    public void linkOrder(ParsedNavigateParam param) {
        simpleOrders = param.complexOrders.get(id);
        for(ParsedNavigateOrder order : simpleOrders) {
            order.linkOrder(param);
        }
    }
    @Override
    public ParsedNavigatePrimitive getLastPrimitive() {
        // Needs linkOrder to have run; a null or empty simpleOrders makes this throw.
        return simpleOrders.get(simpleOrders.size()-1).getLastPrimitive();
    }

    public List<ParsedNavigateOrder> simpleOrders;
}
