package com.privoria.phone2phone.flavorclasses

import android.content.Context

/**
 * Manage every application management, like crash report or store analytics implementations
 */
abstract class ApplicationManagerParent {

    /**
     * Init any special application maintenance libraries and tools
     *
     * @param appContext the application context
     */
    abstract fun init(appContext: Context)

}
