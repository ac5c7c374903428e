/*
 * Reads, writes and deletes files under the device's primary external storage, saves download
 * lists as JSON, and copies matching assets into the app's external files directory. To save a
 * download list, saveDownloadListByFileType picks a folder under Phone2Phone by file type and
 * hands the JSON to saveFile, which creates the folder before writing. copyAssets streams each
 * matching asset through copyFile. The methods share no state between calls.
 */
package com.privoria.phone2phone.utils

import android.content.Context
import android.os.Environment

import com.privoria.phone2phone.model.DownloadList
import com.privoria.phone2phone.model.transfertelements.FileFactory

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {
    private const val TAG = "FileUtils"

    fun getPathOfMainMemory(): String = Environment.getExternalStorageDirectory().path

    /**
     * Returns the first storage root from StorageHelper that exists and is not the primary
     * external storage directory, or null if none qualifies.
     */
    fun getSDCardPath(context: Context): String? {
        StorageHelper.getStoragesFallback(context).forEach {
            val file = File(it)
            if (file != Environment.getExternalStorageDirectory() && file.exists()) return file.path
        }
        return null
    }

    fun saveDownloadListByFileType(fileType: FileFactory.FileType, list: DownloadList): Boolean {
        var storage: String = Environment.getExternalStorageDirectory().toString() + "/Phone2Phone"
        // Only PHOTOS, MUSICS and VIDEOS get a subfolder, and any other type writes into
        // Phone2Phone itself; e.g. PHOTOS gives <external>/Phone2Phone/images/download_list.json.
        when (fileType) {
            FileFactory.FileType.PHOTOS -> storage += File.separator + "images"

            FileFactory.FileType.MUSICS -> storage += File.separator + "music"

            FileFactory.FileType.VIDEOS -> storage += File.separator + "videos"

            else ->{}
        }
        val filePath = storage + File.separator + "download_list.json"
        val jsonFile = GlobalUtils.gsonBuilder.toJson(list)
        return saveFile(storage, filePath, jsonFile)
    }

    /**
     * Removes the whole Phone2Phone folder, including every download_list.json written by
     * saveDownloadListByFileType.
     */
    fun cleanAppFolder() {
        val path = "${Environment.getExternalStorageDirectory()}/Phone2Phone"
        val appFolder: File = File(path)
        appFolder.deleteRecursively()
    }

    /**
     * dir is the folder to create if missing, and filewriter is the full file path. Returns true
     * only when the write completes. A failed mkdirs or an IOException is logged and returns
     * false. Existing content is replaced because FileWriter is opened without append.
     */
    private fun saveFile(dir: String, filewriter: String, jsonFile: String): Boolean {
        val folder = File(dir)
        var success = true
        if (!folder.exists()) {
            success = folder.mkdirs()
        }
        if (success) {
            try {
                FileWriter(filewriter).use { fw ->
                    fw.write(jsonFile)
                    fw.flush()
                }
                LogUtils().d("filewriter = $filewriter")
                return true
            } catch (e: IOException) {
                LogUtils().d("IOException ${e.message}")
            }
        } else {
            LogUtils().d("fichier non créé")
        }
        return false
    }

    fun getTimeToTransferFiles(size: Long): Double {
        // Divides the size by FILE_TRANSFER_SPEED and rounds down; e.g. a size 2.5 times the speed
        // gives 2.0.
        return Math.floor(size / Constants.GENERAL.FILE_TRANSFER_SPEED.toDouble())
    }



    @Throws(IOException::class)
    fun readFile(dir: String): String {
        // dir is appended to the storage root with no separator, so it must begin with "/". An
        // IOException while opening or reading reaches the caller.
        var storage: String = Environment.getExternalStorageDirectory().toString() + dir
        val sb = StringBuilder()
        BufferedReader(FileReader(storage)).use { br ->
            var line: String? = br.readLine()
            while (line != null) {
                sb.append(line)
                // Every line, including the last, gets a trailing newline, so the result can end
                // with one more newline than the file.
                sb.append("\n")
                line = br.readLine()
            }
        }

        return sb.toString()
    }

    fun writeIntoFile(contents: String, dir: String, fullPath: Boolean = true) {

        // With fullPath true (the default), dir is the complete path; with false it is appended to
        // the storage root. An IOException is only logged, so callers cannot tell whether the
        // write happened.
        val storage = if (!fullPath) Environment.getExternalStorageDirectory().toString() + dir else dir
        try {
            FileWriter(storage).use { fw ->
                fw.write(contents)
            }
        } catch (e: IOException) {
            LogUtils().e(TAG, e.message)
        }
    }

    fun copyAssets(context: Context, nameFile: String) {
        val assetManager = context.assets
        var files: Array<String>? = null
        try {
            // If listing fails, files stays null and nothing is copied.
            files = assetManager.list("") // fetches files from the assets root
        } catch (e: IOException) {
            LogUtils().e(TAG, "Failed to get asset file list : ${e.message}")
        }
        files?.iterator()?.forEach { filename ->
            if (filename.contains(nameFile)) {
                var inputStream: InputStream? = null
                var out: OutputStream? = null
                try {
                    inputStream = assetManager.open(filename)
                    // Each copy keeps the asset's own name in the app-specific external directory
                    // and replaces any earlier copy.
                    val outFile = File(context.getExternalFilesDir(null), filename)
                    out = FileOutputStream(outFile)
                    copyFile(inputStream, out)
                } catch (e: IOException) {
                    LogUtils().e(TAG, "Failed to copy asset file $filename : ${e.message}")
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output close.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        // NOOP
                    }
                    try {
                        out?.close()
                    } catch (e: IOException) {
                        // NOOP
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun copyFile(inputStream: InputStream, out: OutputStream) {
        // Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are
        // written, so a short last chunk adds nothing extra. The caller closes both streams.
        val buffer = ByteArray(1024)
        var read = inputStream.read(buffer)
        while (read != -1) {
            out.write(buffer, 0, read)
            read = inputStream.read(buffer)
        }
    }
}
