/*
 * Facet entry for search hits: a Tag6w with a hit count, ordered and merged with other facets.
 */
package com.lanvebex.federated_search.search_utils;

import java.util.ArrayList;

public class HitFacet extends Tag6w implements Comparable<HitFacet>
{
    public long count;
    public HitFacet() {
        super(null, null, null, new ArrayList<String>());
        count = 0;
    }
    public HitFacet(String name,long count) {
        super(name);
        this.count = count;
    }
    public HitFacet(String[] path,long count) {
        super(path);
        this.count = count;
    }
    public int compareTo(HitFacet b) {
        // Orders first by sixw, then by the object path joined with "/", so paths a/b and a/c
        // compare as "a/b" < "a/c".
        int cmp = sixw.compareTo(b.sixw);
        if (cmp == 0)
            cmp = String.join("/", object).compareTo(String.join("/", b.object));
        return cmp;
    }
    public HitFacet merge(HitFacet b) {
        // Builds a new facet whose count is the sum, for example 3 and 5 give 8, and whose other
        // fields are taken from this facet alone; b only adds its count, and the object list is
        // shared by reference.
        HitFacet merged = new HitFacet();
        merged.count = count + b.count;
        merged.type = type;
        merged.object = object;
        merged.field = field;
        merged.sixw = sixw;
        return merged;
    }
}
