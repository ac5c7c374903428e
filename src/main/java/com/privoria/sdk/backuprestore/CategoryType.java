/*
 * Lists the data types with the Android permissions each one asks for. NO_TYPE asks for none, and
 * the varargs constructor gives it an empty array.
 */
package com.privoria.sdk.backuprestore;

import android.Manifest;

/**
 * Types of data the SDK backs up and restores, with the runtime permissions each needs.
 */
public enum CategoryType {
    NO_TYPE(),
    CONTACT(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
    SMS(Manifest.permission.READ_SMS),
    MMS(Manifest.permission.READ_SMS),
    /**
     * Category.getFactory has no case for this type and returns null for it.
     */
    ELEMNTS_MMS(Manifest.permission.READ_SMS),
    CALL(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG),
    CALENDARS(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
    IMAGES(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    VIDEOS(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    MUSICS(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    WALLPAPER(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    RINGTONES(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    APPLICATIONS(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String[] permissions;

    CategoryType(String... permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns the enum's own array, which is shared by every caller, so changing it changes it for
     * all of them.
     */
    public String[] getPermissions() {
        return permissions;
    }
}
