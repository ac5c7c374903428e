package com.privoria.sdk.backuprestore.utils;

import com.privoria.sdk.backuprestore.CategoryType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Errors met while the elements of a category were handled, collected until the category ends.
 */
public class LogCategory {
    /**
     * One builder per category, shared by all threads; the synchronized methods guard it.
     */
    private static final Map<CategoryType, StringBuilder> errors = new EnumMap<>(CategoryType.class);

    public static synchronized void addError(CategoryType categoryType, String error) {
        StringBuilder builder = errors.get(categoryType);
        if (builder == null) {
            // String.valueOf stores a null error as the text "null"; each later error follows on a
            // new line.
            errors.put(categoryType, new StringBuilder(String.valueOf(error)));
        } else {
            builder.append('\n').append(error);
        }
    }

    /**
     * @return the errors of the category since the last call, or null when there was none
     */
    public static synchronized String getErrorFor(CategoryType categoryType) {
        // Removing the entry clears the category, so a second call returns null until new errors
        // are added.
        StringBuilder builder = errors.remove(categoryType);
        return builder == null ? null : builder.toString();
    }
}
