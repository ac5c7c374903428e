/*
 * A checked exception that carries an empty message.
 */
package com.privoria.sdk.backuprestore.exception;

public class ChangeSMSAppException extends Exception
{
    public ChangeSMSAppException() {
        super("");
    }
}
