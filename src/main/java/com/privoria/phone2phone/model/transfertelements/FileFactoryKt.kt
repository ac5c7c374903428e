@file:JvmName("FileFactoryKt")

package com.privoria.phone2phone.model.transfertelements

import com.privoria.sdk.backuprestore.CategoryType

/**
 * From related CategoryType to FileType
 * We need check the file name to differentiate Mms type from others
 */
fun CategoryType.toFileType(name : String = ""): FileFactory.FileType {

    return when (this) {
        CategoryType.IMAGES -> FileFactory.FileType.PHOTOS
        CategoryType.MMS ->{
            // Only the exact name "mms.json" is the message list; every other MMS-category file is
            // treated as an attachment.
            if (name == "mms.json"){
                FileFactory.FileType.MMS
            }else{
                FileFactory.FileType.ELEMENTS_MMS
            }
        }
        CategoryType.CALENDARS -> FileFactory.FileType.CALENDAR
        CategoryType.MUSICS -> FileFactory.FileType.MUSICS
        CategoryType.SMS -> FileFactory.FileType.SMS
        CategoryType.CONTACT -> FileFactory.FileType.CONTACTS
        CategoryType.VIDEOS -> FileFactory.FileType.VIDEOS
        CategoryType.CALL -> FileFactory.FileType.CALL_LOGS
        CategoryType.WALLPAPER -> FileFactory.FileType.WALLPAPER
        CategoryType.RINGTONES -> FileFactory.FileType.RINGTONE

        else -> FileFactory.FileType.WALLPAPER
    }
}


/**
 * check if the category type is a content file type
 */
fun CategoryType.isContentFileType(): Boolean {
    return when (this) {
        CategoryType.CONTACT,
        CategoryType.SMS,
        CategoryType.CALL,
        CategoryType.CALENDARS -> true
        else -> false
    }
}


/**
 * Media categories map to types whose files are never deleted and are placed under public media
 * directories.
 */
fun CategoryType.isMediaFileType(): Boolean {
    return when (this) {
        CategoryType.IMAGES,
        CategoryType.VIDEOS,
        CategoryType.MUSICS -> true
        else -> false
    }
}
