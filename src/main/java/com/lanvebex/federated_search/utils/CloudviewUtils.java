/*
 * Reads named metas from search-API hits and rewrites slashes in string lists. Every getter falls
 * back to a caller-supplied default when the hit or the meta is absent, so callers need no null
 * checks of their own.
 */
package com.lanvebex.federated_search.utils;

import com.exalead.searchapi.xmlv10.client.Hit;
import com.exalead.searchapi.xmlv10.client.Meta;
import com.exalead.searchapi.xmlv10.client.MetaValue;

import java.util.List;
import java.util.ListIterator;

public class CloudviewUtils {

    public static final String SIXW = "ds6w";

    public static final String SLASH_ESCAPE = "_47_";

    /**
     * Rewrites the caller's list in place through its ListIterator and returns that same list, so
     * the list must support set and a null element throws. For example "a/b" becomes "a_47_b".
     */
    public static List<String> escapeSlash(final List<String> values) {
        for (ListIterator<String> iterator = values.listIterator(); iterator.hasNext(); ) {
            String value = iterator.next();
            iterator.set(value.replaceAll("/", SLASH_ESCAPE));
        }
        return values;
    }

    public static String[] getMetas(final Hit hit, final String metaName) {
        return getMetas(hit, metaName, new String[]{});
    }

    /**
     * Returns all string values of the meta as a new array; the default covers only a missing hit
     * or meta, not a meta with zero values.
     */
    public static String[] getMetas(final Hit hit, final String metaName, final String[] defaultValue) {
        if (hit == null) {
            return defaultValue;
        }
        Meta meta = hit.getMeta(metaName);
        if (meta == null) {
            return defaultValue;
        }
        return meta.getStringValues().toArray(new String[0]);
    }

    /**
     * A meta with zero or several values also yields the default, so only a single-valued meta
     * returns its string.
     */
    public static String getMeta(final Hit hit, final String metaName, final String defaultValue) {
        if (hit == null) {
            return defaultValue;
        }
        Meta meta = hit.getMeta(metaName);
        if (meta == null) {
            return defaultValue;
        }
        List<MetaValue> values = meta.getValues();
        if (values.size() != 1) {
            return defaultValue;
        }
        return values.get(0).getStringValue();
    }

    public static String getMeta(Hit hit, final String metaName) {
        return getMeta(hit, metaName, null);
    }


}
