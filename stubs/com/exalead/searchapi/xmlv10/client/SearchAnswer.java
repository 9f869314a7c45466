/*
 * Stand-in for the search server's client class of the same name, which no registry serves. It
 * only holds the data of an answer, with the members this project calls and a constructor to fill
 * them; the project's own code does the work.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.Map;

public class SearchAnswer {

    private final Map<String, CategoryGroup> categoryGroups;

    /**
     * @param categoryGroups the answer's category groups, by name
     */
    public SearchAnswer(Map<String, CategoryGroup> categoryGroups) {
        this.categoryGroups = categoryGroups;
    }

    /**
     * Null when the answer has no group of that name.
     */
    public CategoryGroup getCategoryGroup(String name) {
        return categoryGroups.get(name);
    }
}
