package com.privoria.phone2phone.model

import com.privoria.phone2phone.communication.P2PWebsocketManager
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All the data contained in the QR Code displayed at the source device.
 * Just so we can pass it around.
 * For the moment the QR Code can get:
 * - token : the token that must be used to open the connection
 * - ip: OPTIONNAL. If present, means we are in 'hotspot' mode
 * - ssid: If present, means we are in 'hotspot' mode
 * - wpa : If present, means we are in 'hotspot' mode
 */
class QrCode {
    /**
     * The token that must be used to open the connection
     */
    @Expose
    var token = ""
    /**
     * OPTIONNAL. If present, means we are in 'hotspot' mode
     */
    @Expose
    var ip = ""
    /**
     * If present, means we are in 'hotspot' mode
     */
    @Expose
    var ssid = ""
    /**
     * If present, means we are in 'hotspot' mode
     */
    @Expose
    var wpa = ""

    /**
     * The app version that transmitted this QR CODE
     */
    @Expose
    var v = ""

    /**
     * The device name, as defined in the SOURCE device settings.
     */
    @Expose
    var deviceName = ""

    /**
     * OPTIONNAL. The connection protocol; when absent, 'websocket' mode is used
     */
    @Expose
    @SerializedName("prot")
    var protocol: String? = null

    /**
     * OPTIONNAL. If present in the QR Code, it means we are on an iPhone device, containing APP device name
     */
    @Expose
    @SerializedName("ios_device_name")
    var iosDeviceName: String? = null

    /** Constructor
     * @param ip IP Field
     * @param ssid SSID of the hotspot
     * @param wpa WPA key of the hotspot
     */
    constructor(ip: String, ssid: String, wpa: String) {
        this.ip = ip
        this.ssid = ssid
        this.wpa = wpa
        // The version written here is fixed and does not follow the installed app version.
        this.v = "5.0.1"
    }

    /**
     * Constructeur with ip
     * @param ip IP Field
     */
    constructor(ip: String) {
        this.ip = ip
        this.v = "5.0.1"
    }

    /**
     * Any protocol value that is neither null, empty nor the WEBSOCKET name selects SOCKET, so an
     * unknown value also falls back to SOCKET.
     */
    val protocolEnum: P2PWebsocketManager.METHOD
        get() = if (!protocol.isNullOrEmpty() && protocol != P2PWebsocketManager.METHOD.WEBSOCKET.toString()) {
            P2PWebsocketManager.METHOD.SOCKET
        } else {
            P2PWebsocketManager.METHOD.WEBSOCKET
        }

    /**
     * Validity checks only the ip; a QR code with an empty token still passes.
     */
    fun isValid(): Boolean {
        return (ip.isNotEmpty())
    }

    override fun toString(): String {
        // The wpa key is printed in clear along with the other fields.
        return "QrCode(token='$token', ip='$ip', ssid='$ssid', wpa='$wpa', protocol='$protocol', deviceName='$deviceName')"
    }
}
