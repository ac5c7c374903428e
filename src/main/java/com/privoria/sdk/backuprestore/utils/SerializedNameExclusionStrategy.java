/*
 * Gson exclusion strategy under which a field is serialized and deserialized only when it carries
 * a SerializedName annotation.
 */
package com.privoria.sdk.backuprestore.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

class SerializedNameExclusionStrategy implements ExclusionStrategy {

    /**
     * No class is excluded as a whole; filtering happens per field.
     */
    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(final FieldAttributes field) {
        final SerializedName serializedName = field.getAnnotation(SerializedName.class);
        return serializedName == null;
    }
}
