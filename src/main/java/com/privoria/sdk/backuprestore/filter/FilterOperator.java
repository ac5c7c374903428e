/*
 * Holds two criteria for an operator to combine, and either one may itself be an operator.
 */
package com.privoria.sdk.backuprestore.filter;

public abstract class FilterOperator implements FilterCriteria {
    protected FilterCriteria filterCriteria;
    protected FilterCriteria otherFilterCriteria;

    public FilterCriteria getFilterCriteria() {
        return this.filterCriteria;
    }

    public FilterCriteria getOtherFilterCriteria() {
        return this.otherFilterCriteria;
    }
}
