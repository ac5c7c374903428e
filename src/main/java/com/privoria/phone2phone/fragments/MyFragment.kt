/*
 * Fragment contract: a title, back handling, registration with the activity, and click handling.
 */
package com.privoria.phone2phone.fragments

import android.view.View

interface MyFragment: View.OnClickListener {
    val fragmentName: String
    fun onBackButtonPressed()
    fun setFragment()
}
