/*
 * Collects files to download, giving each added file an id from 1 by position and keeping a
 * running size total; both fields are serialized with Gson.
 */
package com.privoria.phone2phone.model

import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class DownloadList(files: MutableList<FileFactory> = ArrayList()) {

    @Expose
    @SerializedName("totalSizeToDownload")
    var totalSizeToDownload: Long = 0

    @Expose
    @SerializedName("DOWNLOAD_LIST")
    var files: MutableList<FileFactory> = ArrayList()

    init {
        this.files = files
    }

    /**
     * Ajoute un fichier en lui donnant le prochain id et cumule sa taille
     * */
    fun add(file: FileFactory) {
        // The id is the file's position after adding, starting at 1; files passed to the
        // constructor are neither renumbered nor counted in totalSizeToDownload.
        file.idFile = files.size + 1
        files.add(file)
        totalSizeToDownload += file.size
    }
}
