/*
 * Source-side callbacks: take a generated QR code bitmap and supply the category adapter.
 */
package com.privoria.phone2phone.viewmodel

import android.graphics.Bitmap

import com.privoria.phone2phone.customelements.views.recyclerCategory.AdapterCategory

// Actions contract needed by IHM
interface IHMSourceActions {
    fun onQrCodeGenerated(bitmap: Bitmap)
    fun onCategoriesSelected(): AdapterCategory
}
