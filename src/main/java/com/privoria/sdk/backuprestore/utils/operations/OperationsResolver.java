/*
 * Both methods return the string they are given unchanged, null included.
 */
package com.privoria.sdk.backuprestore.utils.operations;

public class OperationsResolver {

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
