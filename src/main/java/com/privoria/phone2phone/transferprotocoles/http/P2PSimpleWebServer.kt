package com.privoria.phone2phone.transferprotocoles.http

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.SimpleWebServer
import java.io.File

class P2PSimpleWebServer : SimpleWebServer {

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

        if (uri.contains("/Documents/download_list.json")) {
            val res = SimpleWebServer.newFixedLengthResponse(
                    Response.Status.REDIRECT,
                    NanoHTTPD.MIME_HTML, "")
            res.addHeader("Location", "/Phone2Phone/download_list.json")
            return res
        }
        return super.serve(session)
    }
}
