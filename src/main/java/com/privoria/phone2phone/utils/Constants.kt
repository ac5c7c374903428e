/*
 * Holds the app's fixed values as compile-time constants, grouped into nested objects by concern
 * so call sites read them as Constants.GROUP.NAME. Nothing here holds state. Because each member
 * is a const val, its value is inlined into the code that reads it.
 */
package com.privoria.phone2phone.utils

class Constants {
    /**
     * Percent thresholds that DialogUtils.showPopUpBattery compares with
     * DeviceUtils.getPercentBattery. Both act as exclusive upper bounds, so a level of 20 raises
     * no warning and a level of 5 falls in the low band, not the very-low one.
     */
    object BATTERY {
        const val ALERT_LEVEL = 20
        const val ALERT_VERY_LOW_LEVEL = 5
    }

    /**
     * Request codes tell apart the results of started activities, so these four values must stay
     * distinct from one another.
     */
    object ACTIVITYRESULT {
        const val REQUEST_GPS = 20
        const val DEF_SMS_REQ = 30
        const val DEF_SMS_RESTORE = 40
        const val REQUEST_ENABLE_WIFI = 10
    }

    object FILE_NAMES {
        const val CONTACTS_DOWNLOADFILE : String = "contacts.vcf"
        const val SMS_DOWNLOADFILE : String = "sms.json"
        const val MMS_DOWNLOADFILE : String = "mms.json"
        const val CALLS_DOWNLOADFILE: String = "calls.json"
        const val CALENDARS_DOWNLOADFILE: String = "calendars.ics"
        const val RINGTONES_DOWNLOADFILE: String = "ringtones.json"
        const val WALLPAPER_DOWNLOADFILE: String = "wallpaper.png"
    }

    object WSSTATE {
        const val CREATED: String = "CREATED"
        const val UPDATED: String = "UPDATED"
    }

    object ERRORMANAGEMENT {
        const val LAST_EXCEPTION :String = "LAST_EXCEPTION"
        const val APP_HAS_RESTARTED : String = "APP_HAS_RESTARTED"
    }

    object HTTP_ERROR {
        const val UNEXPORTABLE = 530
    }

    /**
     * Settings used by both ends of the phone-to-phone link, so both sides must use the same port
     * and end marker.
     */
    object COMMUNICATION {
        const val END_MARKER: String = "<EOF>"
        const val SERVICE_TYPE :String = "wifi_p2p"
        const val SOCKET_PORT = 26247
        const val WIFIDIRECT_IP = "192.168.49.1"
        const val UNKNOWN_SSID = "<unknown ssid>"
    }

    object P2PAPI {
        const val VERSION_API = "/v2"
        const val ACCESS_TOKEN_FIELD = "access_token"
    }

    /**
     * Keys into the preferences file named by PREF_NAME. Changing a key's string leaves values
     * saved under the old string unreachable, so the strings must stay fixed, not just the
     * constant names.
     */
    object PREFERENCES {
        const val PREF_NAME = "com.privoria.phone2phone_preferences"      // fichier des preferences android
        const val PREF_CGU_READ = "pref_cgu_read"
        const val PREF_HELP_READ = "pref_help_read"
        const val PREF_USER_DATA = "pref_user_data"
        const val PREF_AUTH_CODE = "pref_auth_code"
        const val UPDATE_LAREADY_CHECK = "update_already_check"
        const val SIM_ALWAYS_CECK = "sim_always_check"
        const val DEVICE_UNIQUE_ID = "device_unique_id"
    }

    object QRCODE {
        const val QRCODE_HEIGHT = 500
        const val QRCODE_WIDTH = 500

        const val DELAY_TO_DISPLAY_VIEW : Long = 80
    }

    object GENERAL {
        const val API_KEY = "YOUR_API_KEY"
        const val APP_FOLDER = "/Phone2Phone"
        const val OLD_APP_FOLDER = "/Documents"
        const val LIST_FILE_NAME = "download_list.json"
        const val KEY_VERSION_APP = "KEY_VERSION_APP"
        const val KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE"
        const val KEY_ID_ACTE = "KEY_ID_ACTE"
        const val KEY_UDID_TRANSFER = "KEY_UDID_TRANSFER"
        const val KEY_LOG_FILE = "KEY_LOG_FILE"
        const val OS_ANDROID = "android"
        const val OS_IOS = "ios"
        const val OS_WINDOWS = "windows"
        const val ALLOW_JSON = "mode_vcard"
       /**
        * Evaluates to 3,250,000.
        */
       const val FILE_TRANSFER_SPEED : Int = 13 * 250000
    }

    /**
     * Some values differ from their constant names, for example CAT_PICTURES is "PHOTOS" and
     * CAT_CALLLOGS is "CALL". Any comparison with a category string therefore sees the value.
     */
    object CATEGORIE {
        const val CAT_ALL : String = "ALL"
        const val CAT_ELEMENTS_MMS : String = "ELEMENTS_MMS"

        const val CAT_CONTACTS : String = "CONTACT"
        const val CAT_SMS : String = "SMS"
        const val CAT_MMS : String = "MMS"
        const val CAT_CALLLOGS : String = "CALL"
        const val CAT_CALENDAR : String = "CALENDARS"
        const val CAT_PICTURES : String = "PHOTOS"
        const val CAT_VIDEOS : String = "VIDEOS"
        const val CAT_MUSICS : String = "MUSICS"
        const val CAT_DOCUMENTS : String = "DOCUMENTS"
        const val CAT_APPLICATION : String = "APPLICATIONS"
        const val CAT_WALLPAPER : String = "WALLPAPER"
        const val CAT_DOWNLOAD : String = "DOWNLOAD"
    }
}
