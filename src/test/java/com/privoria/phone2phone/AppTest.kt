/*
 * These Robolectric tests drive the app as a user would, through AppRun: launch through the
 * splash, answer the permissions, press views by id name and read the texts on screen. Each test
 * builds a new AppRun, which first resets the app's static database and WorkManager instances.
 * Where no view can be pressed, the tests call the app's classes directly: the auth listener,
 * TransactionManager, the crash handler and the notification service.
 */
package com.privoria.phone2phone

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.webkit.WebView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.activities.SplashActivity
import com.privoria.phone2phone.fragments.MainFragmentParent
import com.privoria.phone2phone.fragments.ReceiverFragment
import com.privoria.phone2phone.fragments.WebViewFragment
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transactions.tr_transfer.DevicesSetupTransferState
import com.privoria.phone2phone.notifications.NotificationsService
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.phone2phone.utils.LogUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The jobs of the app's start, through its own classes as the app joins them.
 */
@RunWith(RobolectricTestRunner::class)
class AppTest : PhoneTest() {
    /**
     * Texts of the home screen; the tests check that all of them are on screen, in any order.
     */
    private val home = listOf("Welcome to Phone2Phone", "Phone2Phone moves your data to a new phone", "v1.0.0")
    /**
     * The help is read at size - 2 because texts() lists the dialog's texts last, and one more
     * text follows the help.
     */
    private val help = "Install Phone2Phone on both phones, choose Sender on the old phone and Receiver on the new one, then scan the QR code."

    @Test
    fun startShowsTheSplashThenTheHomeScreen() {
        val app = AppRun().launch()
        // The splash is read after the main screen has started, and its own window still shows
        // only the welcome line.
        assertEquals(listOf("Welcome to Phone2Phone"), app.texts(app.splash))
        assertTrue(app.texts().toString(), app.texts().containsAll(home))
        // After launch, the terms page is written to the app's external files folder and the log
        // file has content.
        assertTrue(File(app.main.getExternalFilesDir(null), "terms.html").readText().contains("Terms of use"))
        assertTrue(LogUtils.logFile.readText().isNotEmpty())
    }

    @Test
    fun deniedPermissionsAskAgainOrClose() {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // With a rationale due for these two permissions, the denial shows the popup that asks
        // again; the next test sets none and gets the settings popup.
        listOf(Manifest.permission.CAMERA, Manifest.permission.READ_SMS).forEach { packageManager.setShouldShowRequestPermissionRationale(it, true) }
        val app = AppRun().launch(granted = false)
        assertTrue(app.texts().contains("Permissions needed"))
        val firstRequest = shadowOf(app.main).lastRequestedPermission
        // button1 is looked up among android's ids when the app has no id of that name; a new
        // request object shows that the permissions were asked again.
        app.press("button1")
        assertTrue(shadowOf(app.main).lastRequestedPermission !== firstRequest)

        app.answerPermissions(false)
        // After a second denial, the negative button closes the activity.
        app.press("button2")
        assertTrue(app.main.isFinishing)
    }

    @Test
    fun permissionsNeverAskedAgainOpenTheSettings() {
        val app = AppRun().launch(granted = false)
        assertTrue(app.texts().any { it.endsWith("Open the settings to allow the permissions.") })
        // The positive button starts the app's details page in the settings for a result, with a
        // package: URI.
        app.press("button1")
        val settings = shadowOf(app.main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals("package:com.privoria.phone2phone", settings.intent.dataString)
    }

    @Test
    fun homeButtonsShowTheHelpOpenTheReceiverAndQuit() {
        val app = AppRun().launch()
        // finish() only marks the activity as finishing, so its views stay and the presses that
        // follow still reach them.
        app.press("ib_quit")
        assertTrue(app.main.isFinishing)
        app.press("ib_help")
        assertEquals(help, app.texts()[app.texts().size - 2])
        app.press("btn_OK")
        app.press("ib_receiver")
        assertTrue(app.main.fragment is ReceiverFragment)
        assertTrue(app.texts().contains("Scan the QR code shown on the sending phone."))
    }

    @Test
    fun aSenderCancelledBeforeAnyReceiverLeavesNoThreadWaiting() {
        val app = AppRun().launch()
        // Without storage no media is queried: the SDK keeps the first storage root it sees
        // (MediaElementFactory.LOCAL_PATH) for the later tests of this JVM.
        shadowOf(app.main.application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Calls the access-granted listener directly, as a passed access-code check would, which
        // starts the sender's setup.
        app.main.supportFragmentManager.fragments.filterIsInstance<MainFragmentParent>().single()
            .authManager.eventListener.onEmitterAccessGranted("granted")
        // Setup counts as running while any thread has a frame in DevicesSetupTransferState or a
        // class whose name starts with it, such as its nested classes.
        val setupRunning = { Thread.getAllStackTraces().values.any { stack -> stack.any { it.className.startsWith(DevicesSetupTransferState::class.java.name) } } }
        app.waitFor { setupRunning() }
        // As the confirmed cancel does.
        TransactionManager.cancelTransaction(TransactionManager.transaction, app.main.applicationContext, true)
        // Every such thread must end within 10 seconds of the cancel, or waitFor fails with the
        // texts on screen.
        app.waitFor(10) { !setupRunning() }
    }

    @Test
    fun aReceiverRebuiltAfterACancelledTransferSaysItWasCancelled() {
        val app = AppRun().launch()
        app.press("ib_receiver")
        // The state the fragment restores from: a transaction serialized with the app's Gson,
        // marked cancelled, under the STATE key.
        val saved = Bundle().apply { putString("STATE", GlobalUtils.gsonBuilder.toJson(TransferTransaction().apply { isCanceled = true })) }
        (app.main.fragment as ReceiverFragment).onActivityCreated(saved)
        // Runs the UI work that the restore posted before the texts are read.
        ShadowLooper.idleMainLooper()
        assertTrue(app.texts().joinToString(" | "), app.texts().contains("Transfer cancelled"))
    }

    @Test
    fun drawerShowsTheTermsTheHelpAndTheLicencesThenBackReturns() {
        val app = AppRun().launch()
        // Names starting with nav_ go through the drawer's menu, not a click on a view.
        app.press("nav_about")
        assertTrue(webPage(app.main).contains("Terms of use"))
        app.press("back")
        assertTrue(app.texts().containsAll(home))
        app.press("nav_thridparty")
        // The page keeps its line breaks.
        assertTrue(webPage(app.main).contains("</head>\n<body>"))
        app.press("back")
        // The help from the drawer is the same popup, read at the same position as from the home
        // button.
        app.press("nav_help")
        assertEquals(help, app.texts()[app.texts().size - 2])
        app.press("btn_OK")
        app.press("nav_about")
        // Rebuilt by the system (rotation, process restore) with the page open, the screen comes back.
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(app.main, it) }
        // The new AppRun serves only for texts(); its init also resets the database and
        // WorkManager before the activity is rebuilt from the saved Bundle.
        assertTrue(AppRun().texts(Robolectric.buildActivity(MainActivity::class.java, app.main.intent).setup(state).get()).containsAll(home))
    }

    private fun webPage(main: MainActivity): String {
        // last() takes the most recently added WebViewFragment, the one on top.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().last()
        // Robolectric's shadow keeps the HTML last passed to loadDataWithBaseURL.
        return shadowOf(fragment.requireView().findViewById<WebView>(R.id.wvCgu)).lastLoadDataWithBaseURL.data
    }

    @Test
    fun crashRelaunchesTheMainScreenWithThePopup() {
        val app = AppRun().launch()
        val exit = Exit()
        // The crash handler ends the process once the relaunch is started; Exit turns that exit
        // into a SecurityException whose message carries the status.
        System.setSecurityManager(exit)
        try {
            // Calls the handler in place after the app's start, as an uncaught exception on this
            // thread would.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } catch (e: SecurityException) {
            assertEquals("exit 10", e.message)
        } finally {
            // Cleared in finally, so the code that follows can exit normally.
            System.setSecurityManager(null)
        }
        // The relaunch intent is recorded before the exit and carries APP_HAS_RESTARTED.
        val restart = shadowOf(app.main).nextStartedActivity
        assertTrue(restart.getBooleanExtra("APP_HAS_RESTARTED", false))
        val relaunched = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertTrue(AppRun().texts(relaunched).contains("The app encountered an error."))
    }

    /**
     * Stops the process's exit, which the crash handler calls once the relaunch is started.
     */
    private class Exit : SecurityManager() {
        /**
         * Stops only the exit, naming its status in the message.
         */
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
        /**
         * Every other permission check passes.
         */
        override fun checkPermission(perm: java.security.Permission?) {}
    }

    @Test
    fun pushNotificationIsPostedAndASurveyOneOpensItsUrl() {
        // Built only for the process start it sets up: Firebase's provider, WorkManager and the
        // phone's providers.
        AppRun()
        val service = Robolectric.buildService(NotificationsService::class.java).create().get()
        // The gcm.n keys hold the notification's title and body in the FCM bundle;
        // typeNotification and surveyUrl are data entries that the service reads.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Survey")
            putString("gcm.n.body", "Tell us")
            putString("typeNotification", "survey")
            putString("surveyUrl", "https://survey.example/1")
        }))
        // single() requires exactly one posted notification; its content intent carries the survey
        // URL as its data.
        val notification = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Survey", shadowOf(notification).contentTitle)
        assertEquals("https://survey.example/1", shadowOf(notification.contentIntent).savedIntent.dataString)

        // The splash is started with the extras that the notification's intent carries, then idled
        // three seconds of looper time.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("typeNotification", "survey").putExtra("surveyUrl", "https://survey.example/1")).setup().get()
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(3))
        // Most recent first: the browser opens on top of the main screen.
        val started = shadowOf(RuntimeEnvironment.getApplication())
        // The first started activity read is the browser view of the survey URL; the second is the
        // main screen.
        assertEquals("https://survey.example/1", started.nextStartedActivity.dataString)
        assertEquals(MainActivity::class.java.name, started.nextStartedActivity.component?.className)
    }
}
