/*
 * Shows the main screen's emitter, receiver, help and quit buttons and routes their clicks: the
 * two role buttons go to an AuthManager check, help goes to the activity's events manager and quit
 * finishes the activity. On view creation the fragment registers itself as the activity's current
 * fragment, wires the buttons and shows the version text. It then creates the AuthManager and
 * records the screen with TagHelper. progressDialogUpdate is shared state that UpdateCheckCallback
 * creates and dismisses.
 */
package com.privoria.phone2phone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.privoria.phone2phone.R
import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.flavorclasses.AuthManager
import com.privoria.phone2phone.flavorclasses.AuthManagerParent
import com.privoria.phone2phone.flavorclasses.UpdatesManagerParent
import com.privoria.phone2phone.utils.DialogUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.Popup
import com.privoria.phone2phone.utils.TagHelper

open class MainFragmentParent : Fragment(), MyFragment {
    lateinit var mainActivity: MainActivity
    /**
     * Assigned only in onViewCreated; the emitter and receiver clicks read it, so that assignment
     * must have run first.
     */
    lateinit var authManager: AuthManagerParent
    lateinit var updatesManager: UpdatesManagerParent
    override val fragmentName: String
        get() = getString(R.string.application_title)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the view exists; while the fragment is detached the activity is null and
        // nothing is set, so onViewCreated repeats it.
        setFragment()
        return inflater.inflate(
            R.layout.layout_fragment_main,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host to be MainActivity; any other host throws ClassCastException.
        mainActivity = activity as MainActivity
        initWidgets()
        setFragment()
        // Subclasses are MainFragmentParent instances too, so they also pass this check once
        // setFragment has run.
        if (mainActivity.fragment is MainFragmentParent) {
            authManager = AuthManager(this)
            TagHelper.setCurrentScreen(TagHelper.ItemID.CHOIX_CIBLE_SOURCE)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated comes after onViewCreated, so mainActivity is already assigned here.
        mainActivity.onSectionAttached()
    }

    /**
     * Battery popup with a no-op close handler; UpdateCheckCallback calls it when no update is
     * needed.
     */
    fun displayPopups() {
        DialogUtils.showPopUpBattery(mainActivity, object : DialogUtils.OnDialogEvent {
            override fun onDialogClose() {}
        })
    }
    /**
     * Internal so UpdateCheckCallback can create and dismiss it; null until the first update check
     * starts.
     */
    internal var progressDialogUpdate: Popup? = null

    override fun onBackButtonPressed() {}

    protected open fun initWidgets() {
        // Returns without wiring anything while detached; requireView is valid here because this
        // runs from onViewCreated.
        if (activity == null) return
        showVersionApp(GlobalUtils.getVersionApp(mainActivity))
        val emitterButton = requireView().findViewById<ImageButton>(R.id.ib_emitter)
        // The fragment itself is the listener for all four buttons, through MyFragment, so onClick
        // dispatches by view id.
        emitterButton.setOnClickListener(this)
        val receiverButton = requireView().findViewById<ImageButton>(R.id.ib_receiver)
        receiverButton.setOnClickListener(this)
        val helpButton = requireView().findViewById<ImageButton>(R.id.ib_help)
        helpButton.setOnClickListener(this)
        val quitButton = requireView().findViewById<ImageButton>(R.id.ib_quit)
        quitButton.setOnClickListener(this)
    }

    override fun setFragment() {
        if (activity != null) (activity as MainActivity).fragment = this
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed matches no branch and is ignored.
        when (v?.id) {
            R.id.ib_emitter -> authManager.checkEmitterAuth()
            R.id.ib_receiver -> authManager.checkReceiverAuth()
            R.id.ib_help -> mainActivity.eventsManager.onMainHelpButtonClick()
            R.id.ib_quit -> mainActivity.finish()
        }
    }

    private fun showVersionApp(version: String) {
        val textViewVersion = view?.findViewById<TextView>(R.id.text_version)
        // A version of "1.2" is shown as "v1.2"; nothing is shown if the view or text view is
        // missing.
        textViewVersion?.text = String.format("v%s", version)
    }

    companion object {
        /**
         * Returns a plain instance with no arguments bundle.
         */
        fun newInstance(): MainFragmentParent {
            return MainFragmentParent()
        }
    }
}
