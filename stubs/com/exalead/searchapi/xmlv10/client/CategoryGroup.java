/*
 * Stand-in for the search server's client class of the same name, which no registry serves. It
 * only holds the data of an answer, with the members this project calls and a constructor to fill
 * them; the project's own code does the work.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.List;

public class CategoryGroup {

    private final String root;
    private final List<Category> categories;

    /**
     * @param root       path of the group's root, segments separated by '/'
     * @param categories top-level categories under the root
     */
    public CategoryGroup(String root, List<Category> categories) {
        this.root = root;
        this.categories = categories;
    }

    public String getRoot() {
        return root;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
