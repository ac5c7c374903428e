package com.privoria.sdk.backuprestore.filter;

/**
 * Keeps the elements that both of two criteria keep.
 */
public class FilterAndOperator extends FilterOperator {
    /**
     * Both criteria are stored as passed, in this order.
     */
    public FilterAndOperator(FilterCriteria filterCriteria, FilterCriteria otherFilterCriteria) {
        this.filterCriteria = filterCriteria;
        this.otherFilterCriteria = otherFilterCriteria;
    }
}
