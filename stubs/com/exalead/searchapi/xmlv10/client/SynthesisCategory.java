/*
 * Stand-in for the search server's client class of the same name, which no registry serves. It
 * only holds the data of an answer, with the members this project calls and a constructor to fill
 * them; the project's own code does the work.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.List;

public class SynthesisCategory {

    private final String title;
    private final List<SynthesisCategory> categories;

    public SynthesisCategory(String title, List<SynthesisCategory> categories) {
        this.title = title;
        this.categories = categories;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Child categories; empty for a leaf.
     */
    public List<SynthesisCategory> getCategories() {
        return categories;
    }
}
