package com.privoria.sdk.backuprestore.listener;

/**
 * Actions an operation waits for the user to take.
 */
public enum ActionUserType {
    /**
     * The user is to change which app is the default SMS app.
     */
    CHANGE_DEFAULT_SMS_APP
}
