/*
 * Builds a new Gson on each call whose exclusion strategy keeps only fields annotated with
 * SerializedName.
 */
package com.privoria.sdk.backuprestore.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    private GsonUtils() {
    }

    public static Gson getGsonBuilder() {
        return new GsonBuilder()
                .setExclusionStrategies(new SerializedNameExclusionStrategy())
                .create();
    }
}
