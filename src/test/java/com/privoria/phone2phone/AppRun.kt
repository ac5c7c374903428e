package com.privoria.phone2phone

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.material.navigation.NavigationView
import com.google.firebase.provider.FirebaseInitProvider
import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.activities.SplashActivity
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDatabase
import com.privoria.stubs.PhoneProviders
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * One phone running the app under Robolectric, used as a person would: what the system starts with
 * the process, the launcher's start, the permission answer, presses on views by their id names.
 */
class AppRun {
    /**
     * Set by launch; reading either field before that throws UninitializedPropertyAccessException.
     */
    lateinit var splash: SplashActivity
    lateinit var main: MainActivity
    /**
     * Numbers the screenshots, so the PNG files sort in the order the screens appeared.
     */
    private var step = 0

    init {
        // A new process: the app's database and WorkManager keep their instances in static fields,
        // which outlive an app here.
        ActeTransferDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The system starts the providers the manifest declares when the process starts; for
        // WorkManager, androidx.startup's initializer.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.privoria.phone2phone.firebaseinitprovider")
        // The instance and the delegate are cleared first, because WorkManager.initialize throws
        // when an instance already exists.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
        // One provider instance per authority the stub answers for.
        PhoneProviders.AUTHORITIES.forEach { Robolectric.setupContentProvider(PhoneProviders::class.java, it) }
        // The phone's back camera, which the receiver's QR code reader opens.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    /**
     * The launcher starts the splash; after its delay the main screen starts and asks for the
     * permissions, which are answered.
     */
    fun launch(granted: Boolean = true): AppRun {
        splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Idles exactly the splash delay, so the splash's delayed start of the main screen has
        // run.
        shadowOf(splash.mainLooper).idleFor(Duration.ofMillis(splash.resources.getInteger(R.integer.splashscreen_delay).toLong()))
        // Built from the intent the splash started, so the main screen gets the same extras.
        main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        answerPermissions(granted)
        return this
    }

    fun answerPermissions(granted: Boolean) {
        // No recorded request means nothing to answer, e.g. when every permission was already
        // granted.
        val request = shadowOf(main).lastRequestedPermission ?: return
        // Granting in the shadow before the callback makes checkSelfPermission agree with the
        // answer.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        ShadowLooper.idleMainLooper()
    }

    /**
     * Lets the app run until the condition holds: the main looper's clock goes on with real time,
     * as the app's own threads and the other phone do.
     */
    fun waitFor(seconds: Int = 60, condition: () -> Boolean) {
        // A wall-clock limit, e.g. 60 seconds gives 60 000 ms. Each pass moves the looper's clock
        // 50 ms and sleeps 50 ms, so the app's timers keep pace with real threads.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            // The failure message lists the texts on screen to show where the run stopped.
            check(System.currentTimeMillis() < end) { "timed out; on screen: " + texts().joinToString(" | ") }
            shadowOf(main.mainLooper).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /**
     * The views of a type with the id on screen.
     */
    inline fun <reified T : View> views(id: Int): List<T> = views(id, main.window.decorView).filterIsInstance<T>()

    /**
     * Depth-first, with the root before its children; hidden views are included.
     */
    fun views(id: Int, root: View): List<View> = when {
        root.id == id -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(id, root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Adds a row to one of the phone's providers.
     */
    fun insert(uri: Uri, vararg values: Pair<String, Any?>): Uri = main.contentResolver.insert(uri, ContentValues().apply {
        // Any Number is stored as a Long (an Int 0 becomes 0L); every other value must be a String
        // or null, or the cast throws.
        values.forEach { (key, value) -> if (value is Number) put(key, value.toLong()) else put(key, value as String?) }
    })!!

    private fun screens(activity: Activity): List<View> {
        // The latest dialog is searched only while it shows, so a dismissed one is ignored.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        return listOfNotNull(activity.window.decorView, dialog?.takeIf { it.isShowing }?.window?.decorView)
    }

    /**
     * Presses the view with the id name on screen (a drawer item by its id, "back" the Back key).
     */
    fun press(name: String) {
        when {
            name == "back" -> main.onBackPressed()
            // Drawer entries are menu items, not views, so they are triggered through the menu.
            name.startsWith("nav_") -> main.findViewById<NavigationView>(R.id.nav_view).menu
                .performIdentifierAction(main.resources.getIdentifier(name, "id", main.packageName), 0)
            else -> {
                // Platform ids such as a dialog's button1 and button2 fall back to the android
                // package. The dialog is searched first, so its view wins over one with the same
                // id behind it.
                val id = main.resources.getIdentifier(name, "id", main.packageName).takeIf { it != 0 } ?: main.resources.getIdentifier(name, "id", "android")
                (screens(main).reversed().firstNotNullOfOrNull { it.findViewById<View>(id) } ?: error("no view $name on screen")).performClick()
            }
        }
        // Runs what the press posted before the next step reads the screen.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The texts on screen, the dialog's last.
     */
    fun texts(activity: Activity = main): List<String> = screens(activity).flatMap { texts(it) }

    private fun texts(view: View): List<String> = when {
        // An invisible parent hides all of its children's texts; blank texts are dropped.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Saves a PNG of the screen under target/start/ and prints its texts.
     */
    fun show(activity: Activity, name: String) {
        val dir = File("target/start").apply { mkdirs() }
        // A root not laid out yet has size 0, which createBitmap rejects, hence the minimum of 1.
        screens(activity).forEachIndexed { index, root ->
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Step 3 named "sender-qr" gives "03-sender-qr.png", and its dialog
            // "03-sender-qr-dialog.png".
            FileOutputStream(File(dir, "%02d-%s%s.png".format(step, name, if (index > 0) "-dialog" else ""))).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The step advances once per show, after every screen of that step was saved.
        println("== screen %02d after %s: %s".format(step++, name, texts(activity).joinToString(" | ")))
    }
}

/**
 * Android's runtime always has a default uncaught exception handler, which MyApplication hands on;
 * a plain JVM has none, so the app's tests and start run set one before the app is created.
 */
abstract class PhoneTest {
    companion object {
        @JvmStatic
        @org.junit.BeforeClass
        fun runtimeHandler() {
            // Prints instead of exiting, so the handler the app wraps has one to pass on to.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
    }
}
