/*
 * Fetches an app's Play Store page, picks the cover image URL out of its HTML and downloads that
 * image, reporting through a DownloadEvent. getImagePlayStore fetches the page on the calling
 * thread and hands the URL it finds to DownloadImageTask. That task decodes the bitmap in the
 * background and delivers it on the main thread. A missing image or any error while fetching the
 * page calls downloadFailed.
 */
package com.privoria.phone2phone.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask

import java.net.URL

import org.jsoup.Jsoup

/**
 * Cette classe récupère l'image de l'appli sur PLAY STORE
 */
object PlayStoreUtils {

    // Retrieves the cover image of the app
    fun getImagePlayStore(packageName: String, downloadEvent: DownloadEvent) {
        // Initialisation de l'@
        val url = "https://play.google.com/store/apps/details?id=$packageName"
        try {
            // get() blocks the caller until the page loads or the 30000 ms timeout passes; any
            // failure lands in the catch below.
            val doc = Jsoup.connect(url)
                    .timeout(30000)
                    .header("Accept-Language", "fr")
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.fr")
                    .get()
            val img = doc.getElementsByTag("img")
            var src: String? = null
            for (el in img) {
                // The loop has no break, so if several images have an alt of exactly "Couverture",
                // the last one wins.
                if (el.attr("alt") == "Couverture") {
                    src = el.attr("src")
                }
            }
            if (src == null) {
                LogUtils().d("src null : $packageName")
                downloadEvent.downloadFailed()
            } else
                DownloadImageTask(downloadEvent).execute(src)
        } catch (e: Exception) {
            LogUtils().d("error : $packageName ${e.message}")
            downloadEvent.downloadFailed()
        }
    }

    // Méthode permettant de renvoyer oar AsyncTask le résulat de l'image recupérée
    private class DownloadImageTask(internal var downloadEvent: DownloadEvent) : AsyncTask<String, Void, Bitmap>() {

        protected override fun doInBackground(vararg urls: String): Bitmap? {
            val urlDisplay = urls[0]
            var icon: Bitmap? = null
            try {
                URL(urlDisplay).openStream().use { `in` ->
                    icon = BitmapFactory.decodeStream(`in`)
                }
            } catch (e: Exception) {
                downloadEvent.downloadFailed()
                LogUtils().e("error  :", e.message)
            }

            return icon
        }

        override fun onPostExecute(result: Bitmap?) {
            // Only a non-null bitmap is reported here; errors were already reported from
            // doInBackground.
            if (result != null) {
                downloadEvent.downloadFinished(result)
            }
        }
    }

    interface DownloadEvent {
        fun downloadFinished(bitmap : Bitmap)
        fun downloadFailed()
    }

}
