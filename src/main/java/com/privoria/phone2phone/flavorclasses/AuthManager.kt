/*
 * Handles device authorisation in this flavor. Only the sending device is checked against the
 * server, with a non-cancelable progress popup shown while APIHelper checks the stored code. The
 * receiving side is granted at once through the listener, whatever code is passed.
 */
package com.privoria.phone2phone.flavorclasses

import com.privoria.phone2phone.R
import com.privoria.phone2phone.api.APIHelper
import com.privoria.phone2phone.fragments.MainFragmentParent
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.utils.Popup

/**
 * {@inheritDoc}
 */

class AuthManager(fragment: MainFragmentParent) : AuthManagerParent(fragment) {

    /**
     * {@inheritDoc}
     */
    override fun checkEmitterAuth() {
        progressDialog = Popup(activity, activity.getString(R.string.message_verifying), false)
        progressDialog!!.setProgressDialog(true)
        if (progressDialog != null) {
            progressDialog!!.show()
        }
        // The outcome is delivered to eventListener as an AuthEvent, and the popup opened above is
        // not dismissed in this method.
        APIHelper(activity).checkAutorisation(code, (eventListener as AuthEvent), Identity.DeviceType.SOURCE)
    }

    /**
     * {@inheritDoc}
     */
    override fun checkEmitterAuthWithCode(code: String) {
        // The code is stored first because checkEmitterAuth reads the field rather than taking a
        // parameter.
        this.code = code
        checkEmitterAuth()
    }

    /**
     * {@inheritDoc}
     */
    override fun checkReceiverAuth() {
        eventListener.onReceiverAccessGranted()
    }

    /**
     * {@inheritDoc}
     */
    override fun checkReceiverAuthWithCode(code: String) {
        eventListener.onReceiverAccessGranted()
    }

}
