/*
 * Target-side callbacks for the QR code reader view: configure it with a read listener, start or
 * remove it, and attach or detach that listener.
 */
package com.privoria.phone2phone.viewmodel

import com.dlazaro66.qrcodereaderview.QRCodeReaderView

// Actions contract needed by IHM
interface IHMTargetActions  {
    fun configDecoderView(qrCodeReadListener: QRCodeReaderView.OnQRCodeReadListener)
    fun startDecoderView()
    fun removeDecoderView()
    fun addListener(qrCodeReadListener: QRCodeReaderView.OnQRCodeReadListener)
    fun removeListener()
}
