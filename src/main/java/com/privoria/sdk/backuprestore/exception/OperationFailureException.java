/*
 * Carries, beside the message, the category whose operation failed, so a handler can tell from the
 * exception alone which category it concerns.
 */
package com.privoria.sdk.backuprestore.exception;

import com.privoria.sdk.backuprestore.CategoryType;

/**
 * The operation of a category failed.
 */
public class OperationFailureException extends Exception {
    private final CategoryType categoryType;

    public OperationFailureException(CategoryType categoryType, String message) {
        super(message);
        this.categoryType = categoryType;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }
}
