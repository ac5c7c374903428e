/*
 * Holds at most one filter criteria per category type in an EnumMap. Every access is synchronized
 * on the manager, so put, remove and lookup can come from different threads, and a put replaces
 * the previous criteria of that type.
 */
package com.privoria.sdk.backuprestore.filter;

import com.privoria.sdk.backuprestore.CategoryType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The filter of each category type.
 */
public class FilterManager {
    private final Map<CategoryType, FilterCriteria> filters = new EnumMap<>(CategoryType.class);

    public synchronized void put(CategoryType categoryType, FilterCriteria filterCriteria) {
        filters.put(categoryType, filterCriteria);
    }

    public synchronized void remove(CategoryType categoryType) {
        filters.remove(categoryType);
    }

    /**
     * Returns null when no criteria was put for the type.
     */
    public synchronized FilterCriteria getFilterCriteriaByCategoryType(CategoryType categoryType) {
        return filters.get(categoryType);
    }
}
