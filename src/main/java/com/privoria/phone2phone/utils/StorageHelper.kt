package com.privoria.phone2phone.utils

import android.content.Context
import java.io.File

/**
 * The storages the phone mounts, found from the app's own folder on each of them.
 */
object StorageHelper {

    /**
     * @return the root path of every storage: the primary one first, then removable ones
     */
    fun getStoragesFallback(context: Context): List<String> {
        // For example, "/storage/emulated/0/Android/data/pkg/files" gives "/storage/emulated/0".
        // Null entries (storage not available) and paths without the marker are dropped.
        val marker = File.separator + "Android" + File.separator
        return context.getExternalFilesDirs(null).filterNotNull()
            .filter { it.path.contains(marker) }
            .map { it.path.substring(0, it.path.indexOf(marker)) }
    }
}
