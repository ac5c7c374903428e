/*
 * Describes one file being moved between phones: the @Expose fields are serialized, while
 * progress, state and new names are kept per device. getFormattedPath combines the FileType with
 * entireNameRenamed to choose a destination under external storage. requireInsideDirectory then
 * rejects any result that normalizes outside the storage root. FileType maps to and from the SDK's
 * CategoryType, and the top-level extensions sort categories into content or media.
 */
package com.privoria.phone2phone.model.transfertelements

import android.os.Environment
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.State
import com.google.gson.annotations.Expose
import java.io.File

class FileFactory(
    @Expose val name: String,
    @Expose val url: String,
    @Expose var entireNameRenamed: String,
    @Expose val size : Long,
    @Expose val type : FileType,
) {

    @Expose
    var idFile : Int = 0

    var percentProgress = 0

    var stateValue = State.NOT_DEFINED

    @Expose
    var path : String = url
    var newName : String = ""
    var newPath : String = ""

    /**
     * Builds the absolute path of the file on this device, depending on its type
     */
    fun getFormattedPath(): String {
        //ok for main directory and some others
        var correctPath =
            FileUtils.getPathOfMainMemory() + File.separator + entireNameRenamed

        when (type) {
            FileType.MUSICS -> {
                // Media types move to their public folder only when the name has no media
                // directory in it. With root /storage/emulated/0, "a.mp3" gives
                // /storage/emulated/0/Music/a.mp3, while "Music/a.mp3" keeps the root-based
                // default.
                if (checkDirectoryName(entireNameRenamed)) {
                    //for example here entireName contains only data.txt
                    correctPath = FileUtils.getPathOfMusics() + File.separator + entireNameRenamed
                }
            }
            FileType.PHOTOS -> {
                if (checkDirectoryName(entireNameRenamed)) {
                    correctPath = FileUtils.getPathOfDCIM() + File.separator + entireNameRenamed
                }
            }
            FileType.PICTURE -> {
                if (checkDirectoryName(entireNameRenamed)) {
                    correctPath = FileUtils.getPathOfPictures() + File.separator + entireNameRenamed
                }
            }
            FileType.VIDEOS -> {
                if (checkDirectoryName(entireNameRenamed)) {
                    correctPath = FileUtils.getPathOfVideos() + File.separator + entireNameRenamed
                }
            }
            FileType.APPLICATIONS -> {
                // No separator is added here, so "/Android/x.apk" gives
                // /storage/emulated/0/Android/x.apk.
                correctPath = FileUtils.getPathOfMainMemory() + entireNameRenamed
            }
            else -> {
                // Other types go into a Phone2Phone folder unless the name already mentions it.
                // java.io.File collapses the doubled separator, so the containment check still
                // sees a single one.
                if (!entireNameRenamed.contains("/Phone2Phone")) {
                    correctPath =
                        FileUtils.getPathOfMainMemory() + File.separator + "/Phone2Phone" + File.separator + entireNameRenamed
                }
            }
        }

        // Every branch passes through this check, so a name whose ".." segments climb above the
        // storage root throws instead of returning.
        return requireInsideDirectory(FileUtils.getPathOfMainMemory(), correctPath)

    }

    // ensures the built path does not leave the given base directory
    private fun requireInsideDirectory(base: String, path: String): String {
        // Both sides are normalized so that "." and ".." cannot hide an escape; /sdcard/../etc/x
        // becomes /etc/x and fails the prefix test.
        val baseDir = File(base).normalize()
        val target = File(path).normalize()
        // Appending the separator keeps a sibling such as /sdcard2 from passing as inside /sdcard;
        // a path equal to the base itself is accepted.
        if (target != baseDir && !target.path.startsWith(baseDir.path + File.separator)) {
            throw IllegalArgumentException("Path is outside of $base: $path")
        }
        return path
    }

    // true when the path does not already name one of the public media directories
    private fun checkDirectoryName(path: String): Boolean {
        // Matches substrings anywhere, so a folder like "OldMusic" also counts as a media
        // directory.
        if (path.contains(Environment.DIRECTORY_DCIM) ||
            path.contains(Environment.DIRECTORY_PICTURES) ||
            path.contains(Environment.DIRECTORY_MOVIES) ||
            path.contains(Environment.DIRECTORY_MUSIC)
        ) {
            return false
        }
        return true
    }

    fun isDeletableFile(): Boolean {
        //do not delete file that belongs to other category
        return when (type){
            FileType.PHOTOS, FileType.MUSICS ,
            FileType.VIDEOS , FileType.ELEMENTS_MMS-> false
            else -> true
        }
    }

    fun isDownloadFile(): Boolean {
        // Exact, case-sensitive match on the bare name; any folder prefix makes it false.
        return name == "calls.json" ||
                name == "calendars.ics" ||
                name == "mms.json"||
                name == "sms.json" ||
                name == "contacts.vcf" ||
                name == "ringtones.json"
    }

    companion object {
        /**
         * url points under /Documents but path is overridden to /Phone2Phone. DOWNLOAD_LIST falls
         * into the else branch of getFormattedPath, so the formatted path also lands in
         * Phone2Phone.
         */
        fun downloadListFileFactory() : FileFactory {
            return with(
                FileFactory(
                    "download_list.json",
                    "/Documents" + File.separator + "download_list.json",
                    "download_list.json",
                    0,
                    FileType.DOWNLOAD_LIST
                )
            ) {
                path = "/Phone2Phone" + File.separator + "download_list.json"
                this
            }
        }
    }

    enum class FileType {
        CONTACTS,
        SMS,
        MMS,
        PHOTOS,
        MUSICS,
        VIDEOS,
        WALLPAPER,
        PICTURE,
        ELEMENTS_MMS,
        DOWNLOAD_LIST,
        CALL_LOGS,
        CALENDAR,
        APPLICATIONS,
        RINGTONE;

        /**
         * Not one-to-one: PHOTOS and PICTURE both give IMAGES, and MMS and ELEMENTS_MMS both give
         * MMS. Because of this, toFileType cannot always restore the original type.
         */
        fun toCategoryType(): CategoryType {
            return when (this) {
                CONTACTS -> CategoryType.CONTACT
                SMS -> CategoryType.SMS
                PHOTOS -> CategoryType.IMAGES
                MUSICS -> CategoryType.MUSICS
                VIDEOS -> CategoryType.VIDEOS
                WALLPAPER -> CategoryType.WALLPAPER
                PICTURE -> CategoryType.IMAGES
                MMS -> CategoryType.MMS
                ELEMENTS_MMS -> CategoryType.MMS
                DOWNLOAD_LIST -> CategoryType.NO_TYPE
                CALL_LOGS -> CategoryType.CALL
                CALENDAR -> CategoryType.CALENDARS
                APPLICATIONS -> CategoryType.NO_TYPE
                RINGTONE -> CategoryType.RINGTONES
            }
        }
    }
}

/**
 * From related CategoryType to FileType
 * We need check the file name to differentiate Mms type from others
 */
fun CategoryType.toFileType(name : String = ""): FileFactory.FileType {

    // Categories without their own case, NO_TYPE included, fall back to WALLPAPER; IMAGES always
    // becomes PHOTOS.
    return when (this) {
        CategoryType.IMAGES -> FileFactory.FileType.PHOTOS
        CategoryType.MMS ->{
            // Only the exact name "mms.json" counts as MMS data; any other name, including the
            // empty default, is an attachment.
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


fun CategoryType.isMediaFileType(): Boolean {
    return when (this) {
        CategoryType.IMAGES,
        CategoryType.VIDEOS,
        CategoryType.MUSICS -> true
        else -> false
    }
}
