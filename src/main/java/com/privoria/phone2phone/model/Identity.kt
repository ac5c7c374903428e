/*
 * Describes a device's identity as a Gson model in which the @Expose fields carry the JSON names
 * given by @SerializedName. initWithContext fills the fields from Build, GlobalUtils and
 * DeviceUtils for the running device. updateFluctuantParams then copies only the changeable values
 * from another identity. Equality and hashing look at nothing but the role and the ip.
 */
package com.privoria.phone2phone.model

import android.content.Context
import android.os.Build

import com.privoria.phone2phone.utils.DeviceUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Business object for the identity of a device
 */

data class Identity(
        /**
         * The device role
         */
        @SerializedName("identite_type")
        @Expose
        var type: DeviceType,
        /**
         * The ip of the device
         */
        var ip: String
) {

    @SerializedName("app_version")
    @Expose
    var appVersion = ""
    @SerializedName("espace_restant")
    @Expose
    var availableSpace: Long = 0

    @SerializedName("constructeur")
    @Expose
    var manufacturer = ""
    @SerializedName("modele")
    @Expose
    var model = ""
    @SerializedName("id_modele")
    @Expose
    var idModel: String? = ""
    /**
     * The IMEI of the device.
     */
    @Expose
    var imei = ""
    @Expose
    var os = ""
    @SerializedName("version")
    @Expose
    var osVersion = ""
    /**
     * Optional field indicating the device's MCC.
     */
    @Expose
    var mcc: String? = ""
    /**
     * Optional field indicating the device's MNC.
     */
    @Expose
    var mnc: String? = ""

    var supportVCard = true

    /**
     * The device role
     */
    enum class DeviceType {
        SOURCE, TARGET
    }

    /**
     * Fill the identity with the values of the current device
     */
    fun initWithContext(context: Context) {
        this.os = "android"
        this.osVersion = Build.VERSION.RELEASE
        this.manufacturer = Build.MANUFACTURER
        this.model = Build.MODEL
        // idModel is always reset to an empty string here rather than taken from Build.
        this.idModel = ""
        this.appVersion = GlobalUtils.getVersionAppWithoutSuffix(context)
        this.imei = DeviceUtils.getUniqueId(context)
        this.mcc = DeviceUtils.getMcc(context)
        this.mnc = DeviceUtils.getMnc(context)
        this.availableSpace = DeviceUtils.getAvailableSpaceInBytes()
    }

    /**
     * Update some parameters that with fluctuant values
     */
    fun updateFluctuantParams(identite: Identity) {
        this.appVersion = identite.appVersion
        this.type = identite.type
        this.ip = identite.ip
        this.mcc = identite.mcc
        this.mnc = identite.mnc
        this.availableSpace = identite.availableSpace
    }

    /**
     * Leaves out ip, mcc, mnc and availableSpace.
     */
    override fun toString(): String {
        return "Identite{" +
                "type=" + type +
                ", os=" + os +
                ", osVersion=" + osVersion +
                ", manufacturer=" + manufacturer +
                ", model=" + model +
                ", idModel=" + idModel +
                ", appVersion=" + appVersion +
                ", imei=" + imei
    }

    /**
     * Gives Gson a no-argument constructor, so any field missing from the JSON keeps its initial
     * value, with the role defaulting to SOURCE and the ip to "".
     */
    constructor() : this(DeviceType.SOURCE, "")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Identity) return false
        // Two identities with the same role and ip are equal even when their model, imei or os
        // differ.
        return this.type == other.type && this.ip == other.ip
    }

    override fun hashCode(): Int {
        // Combines the same two fields equals uses, so equal identities always hash alike, as in
        // type.hashCode() * 31 + ip.hashCode().
        return this.type.hashCode() * 31 + this.ip.hashCode()
    }
}
