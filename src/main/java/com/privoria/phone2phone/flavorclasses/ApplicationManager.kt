package com.privoria.phone2phone.flavorclasses

import android.content.Context

/**
 * {@inheritDoc}
 */
class ApplicationManager : ApplicationManagerParent() {

    /**
     * {@inheritDoc}
     */
    override fun init(appContext: Context) {
        // Nothing to initialize in this flavor
    }

}
