package com.privoria.sdk.backuprestore.filter;

public abstract class FilterOperator implements FilterCriteria {
    protected FilterCriteria filterCriteria;

    public FilterCriteria getFilterCriteria() {
        return this.filterCriteria;
    }
}
