/*
 * Stand-in for the search server's client class of the same name, which no registry serves. It
 * only holds the data of an answer, with the members this project calls and a constructor to fill
 * them; the project's own code does the work.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.Map;

public class Hit {

    private final Map<String, Meta> metas;
    private final Map<String, CategoryGroup> categoryGroups;

    /**
     * @param metas          the hit's metas, by name
     * @param categoryGroups the hit's category groups, by name
     */
    public Hit(Map<String, Meta> metas, Map<String, CategoryGroup> categoryGroups) {
        this.metas = metas;
        this.categoryGroups = categoryGroups;
    }

    /**
     * Null when the hit has no meta of that name.
     */
    public Meta getMeta(String name) {
        return metas.get(name);
    }

    /**
     * Null when the hit has no group of that name.
     */
    public CategoryGroup getCategoryGroup(String name) {
        return categoryGroups.get(name);
    }
}
