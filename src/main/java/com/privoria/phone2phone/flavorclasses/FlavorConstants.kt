package com.privoria.phone2phone.flavorclasses

/**
 * All the constants of flavors
 */
class FlavorConstants {

    /**
     * General constants for the application calculation
     */
    object GENERAL {

        val SERVER_URL = "https://transfer.example/api"
        /**
         * The setter is private, so this address can only be changed inside this object.
         */
        var CGU_URL = "https://transfer.example/p2p_regles_confidentialite.html"
            private set
        /**
         * A const, so its value is inlined into callers at compile time.
         */
        const val APP_NAME_SHORTCUT = "P2P"

    }

    /**
     * Preferences of the application
     */
    object AppPreferences {

        /**
         * To allow to check for updates on play store automatically
         */
        const val CHECK_UPDATE_ON_STORE = false

        /**
         * To send notication about satisfaction surveys
         */
        const val SEND_NOTICATION_SURVEY = false

        /**
         * To show the help dialog on launch on first use
         */
        const val SHOW_HELP_ON_LAUNCH = false

        /**
         * To check the master data and in wich directions
         */
        const val CHECK_MASTER_ON_FIRST_OPEN = true

        /**
         * To display the quit button on transfer fragment
         */
        const val DISPLAY_QUIT_BUTTON = false

        /**
         * To activate the wifi direct option if available
         */
        const val HAS_WIFI_DIRECT = false

    }

}
