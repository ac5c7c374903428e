/*
 * Shows HTML in a WebView, either text read from a file in the app's assets or external files
 * directory, or a page loaded from a URL. A newInstance factory puts the chosen mode in the
 * arguments bundle. onCreateView copies those arguments into fields and registers the fragment
 * with MainActivity. onActivityCreated then finds the WebView and loads the content. Back
 * navigation tells MainActivity the section is detached and pops the back stack, and every access
 * to the host casts it to MainActivity.
 */
package com.privoria.phone2phone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.privoria.phone2phone.R
import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.utils.FragmentManagerUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * Built through newInstance, so its settings always come from the arguments bundle and
 * survive recreation.
 */
@Suppress("DEPRECATION")
class WebViewFragment : Fragment(), MyFragment {

    /**
     * Path of the HTML file. Together with encodage, it selects file mode over URL mode.
     */
    private var htmlFile: String? = null
    private var encodage: String? = null
    private var url: String? = null
    private var fromAssetFolder: Boolean? = null
    override var fragmentName: String = ""
        private set

    private var webview: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        arguments?.let {

            htmlFile = it.getString(HTML_FILE)
            url = it.getString(URL_DEF)
            // A missing name becomes the text "null", because toString is called on a nullable
            // String.
            fragmentName = it.getString(FRAGMENT_NAME).toString()
            encodage = it.getString(ENCODAGE)
            // getBoolean returns false when the key is absent, so fragments built from a URL read
            // false here.
            fromAssetFolder = it.getBoolean(FROM_ASSET_FOLDER)
        }

        // Registers this fragment as MainActivity's current fragment before its view exists.
        setFragment()

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_webviewdisplay, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Looked up here, after onCreateView has returned the view, so loadWebView can reach the
        // WebView.
        webview = view?.findViewById(R.id.wvCgu)

        loadWebView()

        // The cast throws ClassCastException if the host is not a MainActivity.
        activity?.let {
            (it as MainActivity).onSectionAttached()
        }
    }

    override fun onClick(v: View) {}

    override fun onBackButtonPressed() {

        // Does nothing once the fragment is detached and activity is null.
        activity?.let {

            (it as MainActivity).onSectionDetached()
            FragmentManagerUtils.popBackStack(it)
        }
    }

    override fun setFragment() {

        activity?.let {

            (it as MainActivity).fragment = this
        }
    }

    /**
     * Shows the configured HTML file (from the assets or the external files directory)
     * when a file and an encoding are set, otherwise loads the configured URL.
     */
    private fun loadWebView() {

        try {

            activity?.let {

                // Copied to locals so the null checks below smart-cast them, which mutable fields
                // do not allow.
                val currentHtml = htmlFile
                val currentEncodage = encodage

                // File mode needs both a file and an encoding. If either is missing, it falls back
                // to url, and if url is also null, nothing loads. For example, the URL factory
                // sets neither, so it takes the else branch.
                if (null != currentHtml && null != currentEncodage) {

                    // Comparing with true handles the nullable flag: null and false both select
                    // the external files directory.
                    val ips = if (true == fromAssetFolder) {

                        it.assets.open(currentHtml)

                    } else {

                        // getExternalFilesDir can return null when storage is unavailable. File
                        // then treats the name alone as the path.
                        val datadir = it.getExternalFilesDir(null)
                        FileInputStream(File(datadir, currentHtml).path)
                    }

                    // An unknown encoding name throws UnsupportedEncodingException, an IOException
                    // that the catch below handles.
                    val reader = BufferedReader(InputStreamReader(ips, currentEncodage))
                    val sb = StringBuilder()

                    var line = reader.readLine()
                    while (line != null) {

                        // readLine strips line terminators, so each line gets its newline back.
                        sb.append(line).append('\n')
                        line = reader.readLine()
                    }

                    val loginText = sb.toString()

                    reader.close()
                    ips.close()

                    // The text is passed as UTF-8 whatever the file's encoding, since it is
                    // already decoded into a String. A null base URL makes the WebView use
                    // about:blank as the base.
                    webview?.let { wv ->

                        wv.loadDataWithBaseURL(null, loginText, "text/html", "UTF-8", null)
                    }

                } else {

                    val currentUrl = url

                    currentUrl?.let{

                        webview?.loadUrl(it)
                    }
                }
            }

        } catch (e: IOException) {

            // Read failures, such as a missing file or unknown encoding, are only logged and the
            // WebView stays empty.
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * Bundle keys are shared by both factories and onCreateView, so a key must match on both
         * sides for the argument to be read.
         */
        private const val HTML_FILE = "htmlFile"
        private const val URL_DEF = "url"
        private const val FRAGMENT_NAME = "fragName"
        private const val ENCODAGE = "encodage"
        private const val FROM_ASSET_FOLDER = "fromAssetFolder"

        /**
         * Builds a file-mode fragment. fromAssetFolder defaults to true, so callers pass false
         * only for files in the external files directory.
         */
        fun newInstance(
            htmlAssetFile: String, fragName: String, encodage: String, fromAssetFolder: Boolean = true
        ): WebViewFragment {

            val args = Bundle().apply {

                putString(HTML_FILE, htmlAssetFile)
                putString(FRAGMENT_NAME, fragName)
                putString(ENCODAGE, encodage)
                putBoolean(FROM_ASSET_FOLDER, fromAssetFolder)
            }

            return WebViewFragment().apply {

                arguments = args
            }
        }

        /**
         * Builds a URL-mode fragment. With no file or encoding stored, loadWebView loads the URL.
         */
        fun newInstance(url: String, fragName: String): WebViewFragment {

            val args = Bundle().apply {

                putString(URL_DEF, url)
                putString(FRAGMENT_NAME, fragName)
            }

            return WebViewFragment().apply {

                arguments = args
            }
        }
    }
}
