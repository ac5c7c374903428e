/*
 * Shows the splash layout and, through doSplashAction, forwards the user to MainActivity after a
 * delay read from resources. Before the delay starts, it requests the Firebase instance id so the
 * token can be logged, and it clears temporary preferences. When the delay ends, it starts
 * MainActivity, opens the survey URL in a browser if the launch extras came from a survey
 * notification, and finishes the splash activity.
 */
package com.privoria.phone2phone.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.privoria.phone2phone.R
import com.privoria.phone2phone.notifications.NotificationsService
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.manager.PreferencesManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

open class SplashActivityParent: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    protected fun doSplashAction() {
        val extractData = intent.extras
        var typeNotification: String? = null
        if (extractData != null) {
            typeNotification = extractData.getString("typeNotification")
        }

        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // The token request runs asynchronously and does not hold back the splash delay; the token
        // is logged only when the task succeeds and carries a non-null token.
        firebaseInstanceId.instanceId.addOnCompleteListener(
            OnCompleteListener<InstanceIdResult> { task ->
                if (task.isSuccessful) {
                    val token = task.result?.token
                    if (token != null) {
                        LogUtils().d("FirebaseTokenId: $token")
                    }
                }
            }
        )


        // postDelayed treats this value as milliseconds.
        val splashTimeout = resources.getInteger(R.integer.splashscreen_delay).toLong()
        // Clear temporary data when the application starts.
        PreferencesManager(this).clearTemp()

        // Posting to the main looper runs the hand-off on the UI thread after the delay.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                setTheme(R.style.AppTheme)
                val mainIntent = Intent(this, MainActivity::class.java)
                startActivity(mainIntent)
                // If launched from a survey notification, open the survey URL in the browser.
                intent.extras?.getString("typeNotification")?.let { type ->
                    if (type == NotificationsService.TypeNotification.SURVEY.type) {
                        // The browser is opened only when the extras also hold a surveyUrl, and it
                        // is launched after MainActivity.
                        intent.extras?.getString("surveyUrl")?.let { url ->
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(browserIntent)
                        }
                    }
                }
                // Finishing removes the splash screen from the back stack, so Back does not return
                // to it.
                finish()
            },
            splashTimeout
        )
    }
}
