package com.privoria.sdk.backuprestore;

/**
 * State of a category or an element through backup and restore.
 */
public enum State {
    /**
     * A new Category starts at NOT_DEFINED until a newInstance method sets ORIGINAL or TO_RESTORE.
     */
    ORIGINAL,
    ON_GOING_BACKUP,
    BACKED_UP,
    ERROR_BACKUP,
    ERROR_DELIVERY_BACKUP,
    TO_RESTORE,
    RESTORED,
    ERROR_TO_RESTORE,
    NOT_DEFINED
}
