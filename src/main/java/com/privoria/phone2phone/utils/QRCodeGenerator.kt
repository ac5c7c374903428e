/*
 * Turns a string into a QR code bitmap: the String overload encodes it with ZXing at the size set
 * in Constants.QRCODE and passes the matrix to the BitMatrix overload, which paints it.
 */
package com.privoria.phone2phone.utils

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeGenerator {

    fun toBitmap(qrCodeAttr: String): Bitmap {
        val writer = QRCodeWriter()
        LogUtils().d("Génration QRCode : $qrCodeAttr")
        try {
            val matrix = writer.encode(qrCodeAttr, BarcodeFormat.QR_CODE, Constants.QRCODE.QRCODE_WIDTH, Constants.QRCODE.QRCODE_HEIGHT)
            return toBitmap(matrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        // On an encoding error, a fresh, undrawn bitmap of the same size is returned, so callers
        // always get a bitmap.
        return Bitmap.createBitmap(Constants.QRCODE.QRCODE_WIDTH, Constants.QRCODE.QRCODE_HEIGHT, Bitmap.Config.RGB_565)
    }

    fun toBitmap(matrix: BitMatrix): Bitmap {
        val height = matrix.height
        val width = matrix.width
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                // Set modules become black and clear ones white, with one setPixel call per pixel.
                bmp.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }
}
