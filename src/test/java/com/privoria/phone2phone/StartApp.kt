package com.privoria.phone2phone

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.activities.SplashActivity
import com.privoria.stubs.PhoneProviders
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app as a phone's launcher would: SplashActivity, then MainActivity after the splash
 * delay; answers the permission request (granted, or denied with -Dstart.deny), then presses the
 * views named in -Dstart.taps (id names, comma separated; "back" presses Back) in order. After each
 * step it saves a PNG of the screen under target/start/ and prints the texts on screen.
 * Run: mvn -B -Dkotlin.compiler.daemon=false test -Dtest=StartApp -Dstart.taps=ib_help,btn_OK
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var step = 0

    companion object {
        /**
         * Android's runtime always has a default uncaught exception handler, which MyApplication
         * hands on; a plain JVM has none.
         */
        @JvmStatic
        @BeforeClass
        fun runtimeHandler() {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
    }

    @Test
    fun start() {
        // The system starts the providers the manifest declares when the process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.privoria.phone2phone.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.privoria.phone2phone.androidx-startup")
        PhoneProviders.AUTHORITIES.forEach { Robolectric.setupContentProvider(PhoneProviders::class.java, it) }
        // The phone's back camera, which the receiver's QR code reader opens.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash, "splash")
        shadowOf(splash.mainLooper).idleFor(Duration.ofMillis(splash.resources.getInteger(R.integer.splashscreen_delay).toLong()))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        answerPermissions(main, System.getProperty("start.deny") == null)
        show(main, "home")
        System.getProperty("start.taps", "").split(",").filter { it.isNotBlank() }.forEach { name ->
            if (name == "back") main.onBackPressed() else press(main, name)
            ShadowLooper.idleMainLooper()
            show(main, name)
        }
    }

    private fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        ShadowLooper.idleMainLooper()
    }

    private fun screens(activity: Activity): List<View> {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        return listOfNotNull(activity.window.decorView, dialog?.takeIf { it.isShowing }?.window?.decorView)
    }

    private fun press(activity: Activity, name: String) {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        activity.findViewById<DrawerLayout>(R.id.drawer_layout)?.takeIf { name.startsWith("nav_") }?.let {
            activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
            return
        }
        val view = screens(activity).reversed().firstNotNullOfOrNull { it.findViewById<View>(id) } ?: error("no view $name on screen")
        view.performClick()
    }

    private fun show(activity: Activity, name: String) {
        val dir = File("target/start").apply { mkdirs() }
        screens(activity).forEachIndexed { index, root ->
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream(File(dir, "%02d-%s%s.png".format(step, name, if (index > 0) "-dialog" else ""))).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== screen %02d after %s: %s".format(step++, name, screens(activity).flatMap { texts(it) }.joinToString(" | ")))
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
