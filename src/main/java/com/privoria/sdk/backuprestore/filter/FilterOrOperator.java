package com.privoria.sdk.backuprestore.filter;

/**
 * Keeps the elements that either of two criteria keep.
 */
public class FilterOrOperator extends FilterOperator {
    /**
     * Both criteria are stored as passed, in this order.
     */
    public FilterOrOperator(FilterCriteria filterCriteria, FilterCriteria otherFilterCriteria) {
        this.filterCriteria = filterCriteria;
        this.otherFilterCriteria = otherFilterCriteria;
    }
}
