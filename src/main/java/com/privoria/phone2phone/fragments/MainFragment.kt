/*
 * Home screen fragment whose widget setup fills the title and subtitle by inserting the
 * application title into each of their format strings.
 */
package com.privoria.phone2phone.fragments

import android.widget.TextView

import com.privoria.phone2phone.R

/**
 * MainFragment
 *
 * Home screen
 *
 */
class MainFragment : MainFragmentParent(), MyFragment {
    //region Companion
    companion object {
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }
    //endregion Companion
//region init Widget
    /**
     * Initialise Widget of the view.
     */
    override fun initWidgets() {
        // Parent setup runs first; requireView throws if called before the view exists or after it
        // is destroyed.
        super.initWidgets()
        val tvMainTitle = requireView().findViewById<TextView>(R.id.tvMainTitle)
        tvMainTitle.text = getString(
            R.string.label_main_title,
            getString(R.string.application_title)
        )
        val tvMainSubtitle = requireView().findViewById<TextView>(R.id.tvMainSubtitle)
        tvMainSubtitle.text = getString(
            R.string.label_main_subtitle,
            getString(R.string.application_title)
        )
    }
}
