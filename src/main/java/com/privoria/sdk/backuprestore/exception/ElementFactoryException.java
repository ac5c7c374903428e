package com.privoria.sdk.backuprestore.exception;

/**
 * A factory could not read or write the elements of a category.
 */
public class ElementFactoryException extends Exception {
    public ElementFactoryException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message is the cause's toString(), as in Throwable(Throwable).
     */
    public ElementFactoryException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
