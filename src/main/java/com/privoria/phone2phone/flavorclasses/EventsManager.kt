/*
 * Reacts to two UI events in this flavor by showing Popup dialogs on the main activity. One is a
 * help message that names the application, and the other asks for confirmation before quitting the
 * transfer screen.
 */
package com.privoria.phone2phone.flavorclasses

import android.view.View

import com.privoria.phone2phone.R
import com.privoria.phone2phone.activities.MainActivityParent
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.utils.Popup

/**
 * Listen to every even menu and trigger the good local activies
 */
class EventsManager
/**
 * {@inheritDoc}
 */
(activity: MainActivityParent) : EventsManagerParent(activity) {

    /**
     * {@inheritDoc}
     */
    override fun onMainHelpButtonClick() {
        // The application title is inserted as a format argument into the help text.
        val popup = Popup(activity, activity.getString(R.string.label_home_help,
                activity.getString(R.string.application_title)))
        popup.validButton.text = activity.getString(R.string.common_ok)
        popup.show()
    }

    /**
     * {@inheritDoc}
     */
    override fun onTransfertFragmentButtonQuitEvent(type: Identity.DeviceType, token: String?) {
        val popup = Popup(activity, activity.getString(R.string.label_dialog_quit))
        popup.cancelButton.text = activity.getString(R.string.common_cancel)
        popup.cancelButton.setOnClickListener(object : View.OnClickListener {
            // Cancel only closes the dialog and leaves the activity running.
            override fun onClick(v: View) {
                popup.dismiss()
            }
        })
        popup.validButton.text = activity.getString(R.string.common_done)
        popup.validButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popup.dismiss()
                // The qualified this is needed to reach the manager's activity, since inside the
                // listener object a plain this would refer to the listener; this button is the
                // only path in the dialog that ends the activity.
                this@EventsManager.activity.finish()
            }
        })
        popup.show()
    }

}
