/*
 * Screen that makes the user grant the app's permissions before showing MainFragment. onCreate
 * starts the PermissionsDispatcher check. When permissions are granted,
 * checkPermissionsAndRedirect loads the fragment. A rationale request is answered at once with
 * proceed. A denial shows a dialog that either retries the check or closes the activity. "Never
 * ask again" shows a dialog that opens the system app settings. Coming back from settings arrives
 * in onActivityResult with CODE_PERMISSIONS_SETTINGS, which runs the check again. System
 * permission results are handed to the two-argument onRequestPermissionsResult.
 */
package com.privoria.phone2phone.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.privoria.phone2phone.R
import com.privoria.phone2phone.fragments.MainFragment
import com.privoria.phone2phone.utils.FragmentManagerUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.TagHelper
import permissions.dispatcher.PermissionRequest

class MainActivity : MainActivityParent() {

    companion object {
        /**
         * Request code used when settings are opened from showNeverAskForAllPermissions, and
         * matched in onActivityResult.
         */
        var CODE_PERMISSIONS_SETTINGS = 2000
            private set
        /**
         * Matched in onActivityResult, but that branch does nothing.
         */
        var CODE_PERMISSIONS_SMS = 3000
            private set
    }

    // Activity processes

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkPermissionsAndRedirectWithPermissionCheck()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_PERMISSIONS_SETTINGS) {
            // Cas où l'on vient de la popin de demande de permission
            LogUtils().d("CODE_PERMISSIONS_SETTINGS")
            // The check runs again after the user returns from settings. Permissions granted there
            // lead to MainFragment. Otherwise one of the dialogs is shown again.
            checkPermissionsAndRedirectWithPermissionCheck()
        } else if (requestCode == CODE_PERMISSIONS_SMS) {
        }

    }

    override fun onSectionAttached() {
        super.onSectionAttached()
        // The menu icon is updated to match the fragment now held in fragment.
        menuManager.manageIcon(fragment)
    }

    override fun onSectionDetached() {
        super.onSectionDetached()
        // With no earlier fragment left to show, the activity closes instead of staying empty.
        if (FragmentManagerUtils.getPreviousFragment(this) != null) {
            menuManager.manageIcon(fragment)
        } else {
            finish()
        }
    }

    fun checkPermissionsAndRedirect() {
        LogUtils().d("Vérification de toutes les permissions")
        // A new MainFragment is stored in fragment before the replace, so the menu icon logic in
        // onSectionAttached works on this instance.
        fragment = MainFragment.newInstance()
        FragmentManagerUtils.replaceFragment(fragment as Fragment, this)
    }

    fun showRationalForPermissions(request: PermissionRequest) {
        // No explanation is shown. The system permission request goes ahead right away.
        request.proceed()
    }

    /**
     * Cas où il n'a pas la permissions
     */
    fun showDeniedAllPermissions() {

        // The dialog screen is recorded through TagHelper before it is shown, and each button
        // records its own event.
        TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_PERMISSIONS_NECESSAIRES)

        val builder = AlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.common_ok)) { dialog, which ->
                TagHelper.addingLogEvent(
                    TagHelper.ItemID.POPIN_PERMISSIONS_NECESSAIRES,
                    getString(R.string.common_ok)
                )
                // OK runs the whole permission check again, which shows the system prompt again.
                checkPermissionsAndRedirectWithPermissionCheck()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.common_cancel) { dialog, which ->
                TagHelper.addingLogEvent(
                    TagHelper.ItemID.POPIN_PERMISSIONS_NECESSAIRES,
                    getString(R.string.common_cancel)
                )
                dialog.dismiss()
                // Cancel ends the activity, because the screen does not continue without the
                // permissions.
                finish()

            }
            .setCancelable(false)

        // The message joins two strings with one space: first the pattern filled with the
        // application title, then the explanation text.
        val message =
            String.format(
                "%s %s",
                getString(R.string.permissions_request_all_pattern, getString(R.string.application_title)),
                getString(R.string.permissions_request_all)
            )


        builder.setMessage(message)
            .setTitle(getString(R.string.permissions_request_all_title))
            .show()
    }

    /**
     * Cas où l'on n'affiche plus la popin de demande de permission
     */
    fun showNeverAskForAllPermissions() {

        TagHelper.setCurrentScreen(TagHelper.ItemID.POPIN_PERMISSIONS_NECESSAIRES)
        val builder = AlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.common_ok)) { dialog, which ->
                TagHelper.addingLogEvent(
                    TagHelper.ItemID.POPIN_PERMISSIONS_NECESSAIRES,
                    "ouverture_parametre"
                )
                val intent = Intent()
                // Opens the system details screen for this package only, where the user can switch
                // permissions on.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.parse("package:" + packageName)
                intent.data = uri
                // Started for a result with CODE_PERMISSIONS_SETTINGS, so returning from settings
                // triggers a new check in onActivityResult.
                startActivityForResult(intent, CODE_PERMISSIONS_SETTINGS)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.common_cancel) { dialog, which ->
                TagHelper.addingLogEvent(
                    TagHelper.ItemID.POPIN_PERMISSIONS_NECESSAIRES,
                    getString(R.string.common_cancel)
                )
                dialog.dismiss()
                finish()
            }
            .setCancelable(false)

        // Built the same way as in showDeniedAllPermissions, but the second part explains how to
        // grant permissions in settings.
        val message =
            String.format(
                "%s %s",
                getString(R.string.permissions_request_all_pattern, getString(R.string.application_title)),
                getString(R.string.permissions_request_all_settings)
            )

        builder.setMessage(message)
            .setTitle(getString(R.string.permissions_request_all_title))
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and grant results are passed on to the two-argument overload, which
        // handles the result of the permission request.
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
