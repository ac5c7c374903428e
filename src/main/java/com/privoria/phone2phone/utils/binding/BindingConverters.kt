package com.privoria.phone2phone.utils.binding

import android.view.View

import androidx.databinding.BindingConversion

// This is needed to set a visibility field, passed as Boolean, into a layout
object BindingConverters {
    @BindingConversion
    @JvmStatic
    fun booleanToVisibility(isVisible: Boolean): Int {
        // False maps to GONE, not INVISIBLE, so a hidden view takes no layout space.
        return if (isVisible) View.VISIBLE else View.GONE
    }
}
