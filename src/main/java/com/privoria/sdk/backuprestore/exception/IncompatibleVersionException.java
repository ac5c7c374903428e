/*
 * A checked exception whose message comes from passing an empty string to ContextUtils.decode.
 */
package com.privoria.sdk.backuprestore.exception;

import com.privoria.sdk.backuprestore.utils.ContextUtils;

public class IncompatibleVersionException extends Exception
{
    public IncompatibleVersionException() {
        super(ContextUtils.decode(""));
    }
}
