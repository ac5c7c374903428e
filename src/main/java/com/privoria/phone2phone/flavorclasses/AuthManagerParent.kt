package com.privoria.phone2phone.flavorclasses

import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.api.APIHelper
import com.privoria.phone2phone.fragments.MainFragmentParent
import com.privoria.phone2phone.listeners.AuthManagerListener
import com.privoria.phone2phone.utils.Popup

/**
 * All the methods available to authenticate the devices
 */
abstract class AuthManagerParent(val fragment: MainFragmentParent) {

    /**
     * Set by subclasses while a server check runs; null until the first check.
     */
    var progressDialog: Popup? = null
        protected set
    /**
     * Taken from the fragment once, during construction; a later change of activity on the
     * fragment is not picked up.
     */
    var activity: MainActivity = fragment.mainActivity
        protected set
    /**
     * The listener gets a reference to this manager before subclass construction finishes, so it
     * must not call back into the subclass from its constructor.
     */
    var eventListener: AuthManagerListener
    /**
     * Empty until a code is supplied; the emitter check sends whatever this holds.
     */
    var code = ""

    init {
        eventListener = AuthManagerListener(this)
    }

    /**
     * Check the access credential with the server. If it fails then you let the user choose the type : emitter or receiver
     */
    abstract fun checkEmitterAuth()

    /**
     * Check the access credential with the server. If it fails then you let the user choose the type AND add the code in the form : emitter or receiver
     * @param code the code used by the server to authenticate the user
     */
    abstract fun checkEmitterAuthWithCode(code: String)

    /**
     * Check the access credential with the server. If it fails then you let the user choose the type : emitter or receiver
     */
    abstract fun checkReceiverAuth()

    /**
     * Check the access credential with the server. If it fails then you let the user choose the type AND add the code in the form : emitter or receiver
     * @param code the code used by the server to authenticate the user
     */
    abstract fun checkReceiverAuthWithCode(code: String)

    /**
     * Authentication method to the server with the code as identity info
     */
    interface AuthEvent {

        /**
         * Called whenever the emitter is authenticated to the server and ask to continue
         *
         * @param accessToken the access token if exists
         */
        fun onEmitterAccessGranted(accessToken: String? = null)

        /**
         * Called whenever the emitter is not able to be authenticate to the server thanks to the code
         *
         * @param error the error fallowing this fail of authenitcation
         */
        fun onEmitterAccessRefused(error: APIHelper.ErrorAuthentification? = null)

        /**
         * Called whenever the receive is authenticated to the server and ask to continue
         *
         * @param accessToken the acess token if exists
         */
        fun onReceiverAccessGranted(accessToken: String? = null)

        /**
         * Called whenever the receive is not able to be authenticate to the server thanks to the code
         *
         * @param error the error fallowing this fail of authenitcation
         */
        fun onReceiverAccessRefused(error: APIHelper.ErrorAuthentification? = null)

        /**
         * Called whenever the receive have not any SIM in the the device
         */
        fun onReceiverSimNotReadable()

    }

}
