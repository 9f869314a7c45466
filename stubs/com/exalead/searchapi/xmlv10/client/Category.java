/*
 * Stand-in for the search server's client class of the same name, which no registry serves. It
 * only holds the data of an answer, with the members this project calls and a constructor to fill
 * them; the project's own code does the work.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.List;
import java.util.Map;

public class Category {

    private final String title;
    private final List<Category> categories;
    private final Map<String, String> infos;
    private final long hitCount;

    public Category(String title, List<Category> categories, Map<String, String> infos, long hitCount) {
        this.title = title;
        this.categories = categories;
        this.infos = infos;
        this.hitCount = hitCount;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Child categories; empty for a leaf.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public Map<String, String> getInfos() {
        return infos;
    }

    public long getHitCount() {
        return hitCount;
    }
}
