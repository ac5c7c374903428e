/*
 * Shows the splash title by inserting the application title into the main title format, then
 * starts the delayed hand-off to the main screen.
 */
package com.privoria.phone2phone.activities

import android.os.Bundle
import android.widget.TextView

import com.privoria.phone2phone.R

class SplashActivity : SplashActivityParent() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view exists only because super.onCreate has already set the splash layout.
        val tvMainTitleSplash = findViewById<TextView>(R.id.tvMainTitleSplash)
        tvMainTitleSplash.text =
            getString(R.string.label_main_title, getString(R.string.application_title))

        doSplashAction()
    }
}
