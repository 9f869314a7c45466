/*
 * Stand-in for the search server's client class of the same name, which no registry serves. It
 * only holds the data of an answer, with the members this project calls and a constructor to fill
 * them; the project's own code does the work.
 */
package com.exalead.searchapi.xmlv10.client;

import java.util.ArrayList;
import java.util.List;

public class Meta {

    private final List<MetaValue> values;

    public Meta(List<MetaValue> values) {
        this.values = values;
    }

    public List<MetaValue> getValues() {
        return values;
    }

    public List<String> getStringValues() {
        List<String> strings = new ArrayList<>(values.size());
        for (MetaValue value : values) {
            strings.add(value.getStringValue());
        }
        return strings;
    }
}
