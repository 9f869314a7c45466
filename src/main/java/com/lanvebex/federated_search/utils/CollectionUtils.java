package com.lanvebex.federated_search.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Null-safe collection helpers: a null list or collection reads as an empty one.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Null for a null or empty list.
     */
    public static <T> T first(List<T> list) {
        return first(list, null);
    }

    public static <T> T first(List<T> list, T defaultValue) {
        return isEmpty(list) ? defaultValue : list.get(0);
    }

    /**
     * Null for a null or empty list.
     */
    public static <T> T last(List<T> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static <T> List<T> nonNullList(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static <T> Collection<T> nonNullCollection(Collection<T> collection) {
        return collection == null ? Collections.emptyList() : collection;
    }

    /**
     * A one-element list holding value, or an empty list when value is null.
     */
    public static <T> List<T> singletonOrEmptyList(T value) {
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }
}
