/*
 * Checks whether the GPS provider is on and, if not, uses the Play services settings client to ask
 * the user to turn it on, reporting the outcome through OnGpsListener. init must run before
 * turnGPSOn, because it fills the lateinit fields that turnGPSOn reads. When the settings dialog
 * is shown, the host activity must pass its result code to onActivityResult. onActivityResult then
 * reports to the listener that turnGPSOn kept in a static field.
 */
package com.privoria.phone2phone.utils

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient

object GPSUtils {

    /**
     * Holds the listener from the last turnGPSOn call that passed one, so that onActivityResult
     * can reach it later.
     */
    private var listener: OnGpsListener? = null
    private lateinit var mSettingsClient: SettingsClient
    private lateinit var mLocationSettingsRequest: LocationSettingsRequest
    private lateinit var locationManager: LocationManager
    private lateinit var locationRequest: LocationRequest
    fun init(context: Context){
        mSettingsClient = LocationServices.getSettingsClient(context)
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // High accuracy, a 10000 ms interval and a 2000 ms fastest interval. The request only
        // describes the settings to check, and no location updates are requested here.
        locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 2000
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)
        mLocationSettingsRequest = builder.build()
    }

    /**
     * Turn on GPS localization
     * @param context [Context] : Context as Activity
     * @param onGpsListener [OnGpsListener] : choose to be informed of the status of the gps
     */
    fun turnGPSOn(context: Context,
                  onGpsListener: OnGpsListener? = null ) {

        // A null argument keeps the listener stored earlier. The callbacks below use
        // onGpsListener, though, so a call without a listener gets no direct status report.
        if (onGpsListener != null) {
            listener = onGpsListener
        }

        val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // gps is enable
        if (gpsStatus) {
            onGpsListener?.gpsStatus(true)
        } else {
            // gps is disable
            mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(context as Activity) {
                    onGpsListener?.gpsStatus(true)
                }
                .addOnFailureListener(context) { e ->
                    when ((e as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                val rae = e as ResolvableApiException
                                // The host activity's onActivityResult has to pass the result code
                                // to GPSUtils.onActivityResult.
                                rae.startResolutionForResult(context, Constants.ACTIVITYRESULT.REQUEST_GPS)
                            } catch (sie: IntentSender.SendIntentException) {
                                // A failure to start the dialog is only logged, and no listener is
                                // told.
                                LogUtils().i("PendingIntent unable to execute request.")
                            }

                        // This branch logs only, so the listener gets no status.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            LogUtils().e(
                                "Location settings are inadequate, " +
                                        "and cannot be fixed here. Fix in Settings."
                            )
                        }
                    }
                }
        }
    }

    /**
     * GPS activity result
     * @param resultCode [Int] : resultCode need to be grant
     */
    fun onActivityResult(resultCode: Int) {
        // Any result other than RESULT_OK, a cancel included, reports false.
        listener?.gpsStatus(resultCode == Activity.RESULT_OK)
    }

    // Interface
    interface OnGpsListener {
        /**
         * Receives true when GPS is already on, when the settings check succeeds, or when the user
         * accepts the dialog.
         */
        fun gpsStatus(isGPSEnable: Boolean)
    }


}
