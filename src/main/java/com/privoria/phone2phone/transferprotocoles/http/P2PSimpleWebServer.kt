/*
 * Limits a NanoHTTPD static file server to the download list and the files that list names. serve
 * redirects one older list location and rejects any URI that is neither the list path nor one of
 * the list's urls. It hands every other request to SimpleWebServer, which resolves it against the
 * configured roots. listedUrls reparses the JSON list only when the file's modification time
 * changes.
 */
package com.privoria.phone2phone.transferprotocoles.http

import com.privoria.phone2phone.model.DownloadList
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.GlobalUtils
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.SimpleWebServer
import java.io.File

class P2PSimpleWebServer : SimpleWebServer {

    /**
     * Each constructor only forwards to SimpleWebServer; the access checks in serve apply
     * whichever one is used.
     */
    constructor(host: String?, port: Int, wwwroot: File?, quiet: Boolean, cors: String?) :
            super(host, port, wwwroot, quiet, cors)

    constructor(host: String?, port: Int, wwwroot: File?, quiet: Boolean) :
            super(host, port, wwwroot, quiet)

    constructor(host: String?, port: Int, wwwroots: List<File>?, quiet: Boolean) :
            super(host, port, wwwroots, quiet)

    constructor(host: String?, port: Int, wwwroots: List<File>?, quiet: Boolean, cors: String?) :
            super(host, port, wwwroots, quiet, cors)

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri

        // A substring test, so any URI containing this path anywhere is redirected with an empty
        // body.
        if (uri.contains("/Documents/download_list.json")) {
            val res = SimpleWebServer.newFixedLengthResponse(
                    Response.Status.REDIRECT,
                    NanoHTTPD.MIME_HTML, "")
            res.addHeader("Location", "/Phone2Phone/download_list.json")
            return res
        }
        // Only the download list and the files it names are served, not the rest of the storage.
        if (uri != DOWNLOAD_LIST.path && !listedUrls().contains(uri)) {
            // Matching is exact on the raw URI string, so a URL has to appear in the list in the
            // same form the client requests it.
            return SimpleWebServer.newFixedLengthResponse(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "")
        }
        return super.serve(session)
    }

    // The list's urls, read again only when the file has changed since (0 when there is none).
    @Volatile
    private var listed: Pair<Long, Set<String>> = 0L to emptySet()

    private fun listedUrls(): Set<String> {
        val list = File(FileUtils.getPathOfMainMemory() + DOWNLOAD_LIST.path)
        // A missing file reports 0, which equals the initial cache, so no list yields no urls
        // without a read; any other change of time triggers exactly one reparse.
        val modified = list.lastModified()
        if (modified != listed.first) {
            // The pair is replaced as a whole, so request threads reading the volatile field
            // always see a time and its urls together.
            listed = modified to (if (list.exists()) GlobalUtils.gsonBuilder.fromJson(list.readText(), DownloadList::class.java).files.map { it.url }.toSet() else emptySet())
        }
        return listed.second
    }

    companion object {
        /**
         * Supplies the path used both as the allowed URI and, under main memory, as the file read
         * from disk.
         */
        private val DOWNLOAD_LIST = FileFactory.downloadListFileFactory()
    }
}
