/*
 * Runs once when the process starts and sets up shared state before any activity. Multidex is
 * installed first. The existing uncaught-exception handler is then wrapped in AppExceptionHandler,
 * and logging, the flavor's ApplicationManager and GPSUtils are initialized. Last, the CGU file is
 * prepared in the app's external files directory. It is copied from assets on first run, then
 * overwritten on a background thread with the page at CGU_URL when a network is available.
 */
package com.privoria.phone2phone

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.privoria.phone2phone.customelements.exceptions.AppExceptionHandler
import com.privoria.phone2phone.flavorclasses.ApplicationManager
import com.privoria.phone2phone.flavorclasses.FlavorConstants
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.GPSUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.NetworkUtils
import java.io.File

class MyApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // be loaded by the rest of startup.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        //Get Default Exception Handler
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        // Set a new empty Exception Handler that does nothing
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }

        //Set the app Exception Handler
        Thread.setDefaultUncaughtExceptionHandler(AppExceptionHandler(defaultHandler, this))

        LogUtils.setup(this)

        val applicationManager = ApplicationManager()
        applicationManager.init(applicationContext)
        GPSUtils.init(this)

        initCGUFile()
    }


    private fun initCGUFile() {
        // Flavors whose CGU_URL is null get no CGU file at all.
        if (FlavorConstants.GENERAL.CGU_URL != null) {
            val cguFilename = getString(R.string.cgu)
            val cguFile = File(getExternalFilesDir(null), cguFilename)

            // Assets are copied only when the file is missing, so a copy already refreshed from
            // the network is not overwritten on later launches.
            if (!cguFile.exists()) {
                FileUtils.copyAssets(this, cguFilename)
            }

            // Refresh the local copy from the remote page when online
            Thread {
                // The network call runs on its own thread because Android refuses network access
                // on the main thread. When offline, the existing copy is left as it is.
                if (NetworkUtils.isNetworkAvailable(this@MyApplication)) {
                    val cgu = NetworkUtils.getHtml(FlavorConstants.GENERAL.CGU_URL)
                    FileUtils.writeIntoFile(cgu, cguFile.path)
                }
            }.start()
        }
    }

}
