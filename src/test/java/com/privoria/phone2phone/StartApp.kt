package com.privoria.phone2phone

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a phone's launcher would: SplashActivity, then MainActivity after the splash
 * delay; answers the permission request (granted, or denied with -Dstart.deny), then presses the
 * views named in -Dstart.taps (id names, comma separated; "back" presses Back) in order. After each
 * step it saves a PNG of the screen under target/start/ and prints the texts on screen.
 * Run: mvn -B -Dkotlin.compiler.daemon=false test -Dtest=StartApp -Dstart.taps=ib_help,btn_OK
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : PhoneTest() {

    @Test
    fun start() {
        val app = AppRun()
        // Any value of start.deny, even an empty one, denies the permission; only its absence
        // grants it.
        app.launch(System.getProperty("start.deny") == null)
        app.show(app.splash, "splash")
        app.show(app.main, "home")
        // With no start.taps the empty default splits into one blank name, which is filtered out,
        // so no view is pressed.
        System.getProperty("start.taps", "").split(",").filter { it.isNotBlank() }.forEach { name ->
            app.press(name)
            app.show(app.main, name)
        }
    }
}
