package com.privoria.phone2phone.flavorclasses

import com.privoria.phone2phone.activities.MainActivityParent
import com.privoria.phone2phone.model.Identity

/**
 * Listen to every even menu and trigger the good local activies
 */
abstract class EventsManagerParent
/**
 * Create the event manager
 * @param activity the main activity component
 */
(val activity: MainActivityParent) {

    /**
     * Actions available on the app
     */
    enum class EventManagerActions {
        /**
         * These names identify menu actions; renaming them changes every place that matches on
         * them.
         */
        MAIN_HELP_CLICK,
        TRANSFER_END_QUIT_CLICK
    }

    /**
     * When the help item is cliked
     */
    abstract fun onMainHelpButtonClick()

    /**
     * When the quit button on transfer Fragment
     * @param type the type of device (emitter of ...) that want to quit
     * @param token the saved token that will allow to reconnect the differents devices
     */
    abstract fun onTransfertFragmentButtonQuitEvent(type: Identity.DeviceType, token: String?)

}
