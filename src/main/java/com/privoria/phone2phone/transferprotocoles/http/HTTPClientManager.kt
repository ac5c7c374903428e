/*
 * Downloads shared files from the peer's HTTP server, writes them to local storage and reports
 * each step to a listener. downloadFiles queues one HTTPDownloadThread per file on a fixed pool of
 * at most four threads. Each task builds its request through the Retrofit interface made in init.
 * writeResponseBodyToDisk then picks a target path, copies the body in 8 KB chunks and fills a
 * Result. The isStop flag, set by stop, is read by the copy loop and before the final callback, so
 * stopping ends running copies and silences their completion reports.
 */
package com.privoria.phone2phone.transferprotocoles.http

import android.content.Context
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.utils.Constants
import com.privoria.phone2phone.utils.LogUtils
import ezvcard.util.IOUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.ResponseBody
import org.apache.commons.text.StringEscapeUtils
import retrofit2.Call

class HTTPClientManager(val context: Context, ip:String, val listener:HTTPClientListener) {

    /**
     * Written by stop() on the caller's thread and read by pool threads, both in the copy loop and
     * before the completion callback.
     */
    private var isStop:Boolean = false

    private val nbSimultaneousFilesByCore = 1

    private var httpInterface: HTTPClientInterface? = null
    private var threadPoolExecutor:ThreadPoolExecutor

    /**
     * Outcome passed to onFileDownloaded: isSuccess stays false unless the whole body was copied,
     * and error is set only for the UNEXPORTABLE status.
     */
    inner class Result(val file: FileFactory, var isSuccess:Boolean = false, var error: HTTP_ERRORS? = null)

    enum class HTTP_ERRORS{
        UNEXPORTABLE
    }

    init {
        httpInterface = HTTPServiceGenerator.createService<HTTPClientInterface>(HTTPClientInterface::class.java, ip)

        // Core and maximum sizes are equal and the queue is unbounded, so at most min(cores, 4)
        // files download at once and the rest wait; on an 8-core device four run and a fifth waits
        // for a free thread.
        threadPoolExecutor = ThreadPoolExecutor(getNbCores() * nbSimultaneousFilesByCore,
                getNbCores() * nbSimultaneousFilesByCore,
                60L, TimeUnit.SECONDS, LinkedBlockingQueue())
    }

    private fun getNbCores(): Int {
        var cores = Runtime.getRuntime().availableProcessors()

        // max cores = 4
        if (cores > 4)
            cores = 4

        return cores
    }

    interface HTTPClientListener{
        fun onBeginFileDownload(fileFactory: FileFactory)
        fun onFileDownloaded(fileFactory: FileFactory, result: Result)
        fun onFileProgressUpdate(fileFactory: FileFactory)
    }

    /**
     * shutdownNow drops queued downloads and interrupts running threads; isStop also makes any
     * copy in progress end at its next chunk.
     */
    fun stop(){
        isStop = true
        threadPoolExecutor.shutdownNow()
    }

    fun start() {
        if(isStop){
        }
    }

    /**
     * Returns at once; callbacks for each file arrive later from pool threads, in no fixed order
     * across files.
     */
    fun downloadFiles(files: List<FileFactory>) {
        LogUtils().d("Number of files to download " + files.size)
        for (f in files) {
            threadPoolExecutor.execute(HTTPDownloadThread(f))
        }
    }

    inner class HTTPDownloadThread(private val file: FileFactory) : Runnable {
        /**
         * Starts as a failure and is replaced only when a response body reaches
         * writeResponseBodyToDisk.
         */
        private var result: Result = Result(file)

        override fun run() {
            listener.onBeginFileDownload(file)
            var call : Call<ResponseBody>? = null

            try {
                call = httpInterface?.let {
                    // URLEncoder escapes slashes and turns spaces into '+', so both are undone for
                    // a path: "dir/my file.jpg" becomes "dir%2Fmy+file.jpg", then
                    // "dir/my%20file.jpg", a relative URL resolved against the Retrofit base URL.
                    val encodedUrl = URLEncoder.encode(file.url, "UTF-8")
                    it.downloadFile(encodedUrl.replace("%2F".toRegex(), "/").replace("+", "%20"))
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }


            try {
                // A missing call becomes an IOException so that it takes the same failure path and
                // still reaches the completion callback.
                if(call == null) throw IOException()
                val response = call.execute()

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        result = writeResponseBodyToDisk(body, file)
                    } else {
                        LogUtils().e("can't write to disk, response body is empty")
                    }
                } else {
                    LogUtils().e("Erreur response is not successful, error : code ${response.code()} : ${response.errorBody()?.string()}")
                    // Only this status code gets a typed error; other failed statuses leave error
                    // null.
                    if(response.code() == Constants.HTTP_ERROR.UNEXPORTABLE) {
                        result.error = HTTP_ERRORS.UNEXPORTABLE
                        result.isSuccess = false
                    }
                }
            } catch (e: IOException) {
                LogUtils().e("HTTPDownloadThread", e.message)
                result.isSuccess = false
            }finally {
                // Runs on every outcome, including exceptions, unless stop() was called.
                if(!isStop) listener.onFileDownloaded(result.file, result)
            }
        }
    }

    /**
     * Returns a Result whose isSuccess is true only after the copy loop ends without an exception;
     * any failure, even while preparing the path, returns the default failed Result.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody, fileFactory: FileFactory): Result {
        var result = Result(fileFactory)
        try {
            // The stored path is unescaped from HTML entities first, so "&amp;" in it becomes "&"
            // on disk.
            var receptionFile = File(StringEscapeUtils.unescapeHtml4(fileFactory.getFormattedPath()))

            // if folder doesn't exists yet, then creates it !!
            receptionFile.parentFile?.mkdirs()

            // Change file name if one with the same name already exists..
            if(!receptionFile.exists() || fileFactory.isDeletableFile()) {
                fileFactory.newPath = receptionFile.path
            } else {
                // An existing file that is not marked deletable is kept, and a free numbered name
                // is chosen and recorded on the FileFactory instead.
                receptionFile = renameFileIfNeeded(receptionFile, fileFactory)
            }

            result = Result(fileFactory)

            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var fileSizeDownloaded: Long = 0

            try {
                val buffer = ByteArray(8192)

                val fileSize = fileFactory.size

                inputStream = body.byteStream()
                outputStream = FileOutputStream(receptionFile)


                while (true) {
                    // A stop request is treated like end of stream, so the loop exits before the
                    // next read.
                    val read = when {
                        isStop -> -1
                        else -> inputStream?.read(buffer)
                    }
                    if(read == -1) break

                    outputStream?.write(buffer, 0, read!!)

                    fileSizeDownloaded += read!!.toLong()

                    // Percentage of the size declared by the FileFactory: 4096 of 8192 bytes gives
                    // 50. A negative size gives a negative value, which is not stored.
                    val progress = (fileSizeDownloaded.toDouble() / fileSize.toDouble() * 100).toInt()
                    if(progress >= 0)
                        fileFactory.percentProgress = progress

                    // sends progress to the listener only on even percentages
                    if(progress % 2 == 0) {
                        // The check runs once per chunk, so one even percentage can fire several
                        // updates. A listener exception is logged and does not interrupt the copy.
                        try {
                            listener.onFileProgressUpdate(fileFactory)
                        }catch (e:Exception){
                            LogUtils().i("Exception when attemtping to send progress to listener : " + e.message)
                            LogUtils().e(e)
                        }
                    }
                }

                result.isSuccess = true
                return result
            } catch (e: Exception) {
                LogUtils().e(e)
                return result
            } finally {
                // Both streams are closed on every path, including stop and failure.
                IOUtils.closeQuietly(inputStream)
                IOUtils.closeQuietly(outputStream)
            }

        } catch (e: Exception) {
            LogUtils().e(e)
            return result
        }
    }


    /** Renames file if needed. Returns new file created **/
    private fun renameFileIfNeeded(file: File, fileFactory: FileFactory): File {
        var returnedFile = file
        val fileName = returnedFile.name
        var name = fileName
        var extension = ""
        // The extension starts at the last dot, so "a.tar.gz" splits into "a.tar" and ".gz"; a
        // name without a dot gets no extension.
        if (fileName.contains(".")) {
            name = fileName.substring(0, fileName.lastIndexOf('.'))
            extension = fileName.substring(fileName.lastIndexOf('.'))
        }

        var newName = name
        var iteration = 1

        // checks if name "string(1)" or smtg like that
        val pattern = Pattern.compile("(.*)\\((\\d+)\\)$")
        val matcher = pattern.matcher(name)
        // A name already ending in "(n)" continues from n+1: "photo(3).jpg" gives base "photo" and
        // first tries "photo(4).jpg", while "photo.jpg" first tries "photo(1).jpg".
        if (matcher.matches()) {
            matcher.group(1)?.let { newName = it }
            matcher.group(2)?.let { iteration = Integer.parseInt(it) + 1 }
        }

        // iterates until we found a file that doesn't exists
        while (returnedFile.exists()) {
            // Each pass tries the next number and updates newPath and newName to match, so they
            // end on the first free name.
            val newFinalName = newName + "(" + iteration + ")" + extension

            returnedFile.parent?.let { dirPath ->
                returnedFile = File(dirPath + File.separator + newFinalName)

                fileFactory.newPath = dirPath + File.separator + newFinalName
                fileFactory.newName = returnedFile.name
            }

            iteration++
        }

        return returnedFile
    }

}
