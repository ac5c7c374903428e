/*
 * Marker type shared by category filter operands and the operators that combine them.
 */
package com.privoria.sdk.backuprestore.filter;

public interface FilterCriteria {
}
