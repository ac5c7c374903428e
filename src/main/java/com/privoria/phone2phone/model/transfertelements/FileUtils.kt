/*
 * Resolves storage locations through Android's Environment: the external storage root and the
 * public Music, DCIM, Pictures and Movies directories. Each is returned as a plain path string,
 * and the video path comes from the Movies directory.
 */
package com.privoria.phone2phone.model.transfertelements

import android.os.Environment

object FileUtils {


    fun getPathOfMainMemory(): String {
        return Environment.getExternalStorageDirectory().path
    }

    fun getPathOfMusics(): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path
    }

    fun getPathOfDCIM(): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
    }

    fun getPathOfPictures(): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
    }

    fun getPathOfVideos(): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).path
    }
}
