/*
 * Reacts to the authentication outcomes reported through AuthManagerParent.AuthEvent. When emitter
 * access is granted, it closes the progress dialog, records access as granted and swaps in
 * EmitterFragment. When emitter access is refused, it clears the stored code, records the refusal
 * and opens a popup asking for a code. Confirming that popup calls checkEmitterAuthWithCode, so a
 * refusal leads to a retry that ends in another grant or refusal callback. Receiver success swaps
 * in ReceiverFragment, and the other receiver callbacks do nothing. The activity held by
 * authManager is cast to both Context and AppCompatActivity, so it must be an AppCompatActivity.
 */
package com.privoria.phone2phone.listeners

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.privoria.phone2phone.R
import com.privoria.phone2phone.api.APIHelper
import com.privoria.phone2phone.flavorclasses.AuthManagerParent
import com.privoria.phone2phone.fragments.EmitterFragment
import com.privoria.phone2phone.fragments.ReceiverFragment
import com.privoria.phone2phone.utils.FragmentManagerUtils
import com.privoria.phone2phone.utils.Popup
import com.privoria.phone2phone.utils.TagHelper
import com.privoria.phone2phone.utils.manager.PreferencesManager

class AuthManagerListener(val authManager: AuthManagerParent): AuthManagerParent.AuthEvent {
    /**
     * Built once from the activity when the listener is created, and used by both emitter
     * callbacks to store the access flag.
     */
    private val preferencesManager = PreferencesManager(authManager.activity as Context)

    override fun onEmitterAccessGranted(accessToken: String?) {
        // The dialog may be null or already closed, so it is dismissed only while it is still
        // showing.
        if (authManager.progressDialog != null && authManager.progressDialog!!.isShowing()) {
            authManager.progressDialog!!.dismiss()
        }
        preferencesManager.accessGranted = true

        // A non-null token is passed to the fragment under the "access_token" key, and a null
        // token opens the fragment with no parameters.
        if (accessToken != null) {
            FragmentManagerUtils.replaceFragmentWithParameters(
                    EmitterFragment.newInstance(),
                    authManager.activity as AppCompatActivity,
                    mutableMapOf(Pair("access_token", accessToken))
            )
        } else {
            FragmentManagerUtils.replaceFragment(
                    EmitterFragment.newInstance(),
                    authManager.activity as AppCompatActivity
            )
        }

    }

    override fun onEmitterAccessRefused(error: APIHelper.ErrorAuthentification?) {
        // The refused code is cleared before the popup collects a new one for the retry.
        authManager.code = ""
        if (authManager.progressDialog != null && authManager.progressDialog!!.isShowing()) {
            authManager.progressDialog!!.dismiss()
        }
        preferencesManager.accessGranted = false
        TagHelper.setCurrentScreen(TagHelper.ItemID.CIBLE_POPIN_CARTE_SIM_ABSENTE_DEMANDE_CODE)
        // Popup errors
        var message: String
        // A null error falls back to the generic invalid-authentication text. Because message is
        // read after this block, the compiler requires the when to assign it for every
        // ErrorAuthentification value.
        if (error != null) {
            when (error) {
                APIHelper.ErrorAuthentification.TOKEN_USAGE_EXPIRED -> {
                    message = authManager.activity.resources.getString(R.string.message_token_usage_expired)
                }
                APIHelper.ErrorAuthentification.TOKEN_DATE_EXPIRED -> {
                    message = authManager.activity.resources.getString(R.string.message_token_date_expired)
                }
                APIHelper.ErrorAuthentification.TOKEN_INVALID -> {
                    message = authManager.activity.resources.getString(R.string.message_token_invalid)
                }
                APIHelper.ErrorAuthentification.NO_CONNECTION -> {
                    message = authManager.activity.resources.getString(R.string.message_no_connection)
                }
            }
        } else {
            message = authManager.activity.resources.getString(R.string.message_invalid_authentication)
        }

        val popup = Popup(authManager.activity as Context, message)
        popup.addEditText()
        // Order matters: the tap is logged with the button label, the popup closes, and only then
        // does the typed code start a new check, whose result comes back through these callbacks.
        popup.validButton.setOnClickListener {
            TagHelper.addingLogEvent(
                    TagHelper.ItemID.CIBLE_POPIN_CARTE_SIM_ABSENTE_DEMANDE_CODE,
                    popup.validButton.text.toString()
            )
            popup.dismiss()
            authManager.checkEmitterAuthWithCode(popup.editText?.text.toString())
        }
        popup.cancelButton.setText(authManager.activity.getString(R.string.common_cancel))
        popup.cancelButton.setOnClickListener {
            TagHelper.addingLogEvent(TagHelper.ItemID.CIBLE_POPIN_CARTE_SIM_ABSENTE_DEMANDE_CODE, popup.cancelButton.text.toString())
            popup.dismiss()
        }
        // Enter key or "done" action validates the code
        popup.editText?.setOnEditorActionListener { v, actionId, event ->
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                popup.validButton.performClick()
            }
            return@setOnEditorActionListener false
        }
        // Posting the call waits until the edit text is attached, then gives it focus and opens
        // the soft keyboard for it.
        popup.editText?.post({
            popup.editText?.requestFocusFromTouch()
            val lManager = authManager.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            lManager.showSoftInput(popup.editText, 0)
        })
        // The popup is shown last, so every listener is in place before the user can interact with
        // it.
        popup.show()
    }

    override fun onReceiverAccessGranted(accessToken: String?) {
        FragmentManagerUtils.replaceFragment(
                ReceiverFragment.newInstance(), authManager.activity as AppCompatActivity
        )
    }

    override fun onReceiverAccessRefused(error: APIHelper.ErrorAuthentification?) {
    }

    override fun onReceiverSimNotReadable() {}
}
