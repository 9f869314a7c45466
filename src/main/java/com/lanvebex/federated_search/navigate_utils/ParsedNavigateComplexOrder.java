/*
 * Stands for an order whose id names an entry of param.complexOrders; linkOrder swaps that id for
 * the stored order list and links each member, so it must run before getLastPrimitive.
 */
package com.lanvebex.federated_search.navigate_utils;

import java.util.List;

/**
 * Parsed complex order
 */
public class ParsedNavigateComplexOrder extends ParsedNavigateOrder {

    ParsedNavigateComplexOrder(Integer id, Integer iter, NavigateInformation navigateInfos) {
        super(id, iter, true, false, navigateInfos);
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
        // Returns the last member's last primitive; an empty list makes get throw
        // IndexOutOfBoundsException.
        return simpleOrders.get(simpleOrders.size()-1).getLastPrimitive();
    }

    public List<ParsedNavigateOrder> simpleOrders;
}
