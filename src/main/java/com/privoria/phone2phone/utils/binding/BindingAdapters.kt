package com.privoria.phone2phone.utils.binding

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.databinding.BindingAdapter

/**
 * A null drawable leaves the image already shown in place rather than clearing it.
 */
@BindingAdapter("app:imageBitmap")
fun loadImage(iv: ImageView, drawable: Drawable?) {
    // Set ImageView's drawable if it is not null
    drawable?.let {
        iv.setImageDrawable(drawable)
    }
}
