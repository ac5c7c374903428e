package com.privoria.phone2phone

import android.app.Activity
import android.app.WallpaperManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.CalendarContract
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.MediaStore
import android.provider.Telephony
import android.view.View
import com.privoria.phone2phone.customelements.views.CategoryCheckBox
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.privoria.phone2phone.fragments.MainFragmentParent
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransactionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import java.util.concurrent.Executors
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowTelephony
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.FileOutputStream
import javax.imageio.ImageIO

/**
 * What the two phones' runs share: a folder for the sender's QR image and each phone's marks, and
 * the scenario both play (-Dphone.scenario).
 */
object PhoneLink {
    /**
     * Both JVMs must be given the same phones.dir to see each other's files.
     */
    val dir = File(System.getProperty("phones.dir", "target/phones"))
    val scenario: String = System.getProperty("phone.scenario", "transfer")

    /**
     * A mark is a file named after itself; the other phone polls for its existence.
     */
    fun mark(name: String) = File(dir, name).writeText(name)

    fun marked(name: String) = File(dir, name).exists()

    /**
     * The transfer ends on the cancelled summary, and the phone's record of it says so.
     */
    fun endsCancelled(app: AppRun) {
        // Waits for the summary state; whether it was a cancel is asserted afterwards.
        app.waitFor(60) { TransactionManager.transaction.state.getStateType() == TransactionState.TransactionStateType.COMPLETED_TRANSFER }
        app.show(app.main, "cancelled")
        assertTrue(TransactionManager.transaction.isCanceled)
        // Checked only when the transfer got a record id.
        TransactionManager.transaction.daoActeId?.let { id ->
            val record = Executors.newSingleThreadExecutor().submit<ActeTransfer?> { ActeTransferDAOHelper.getActeById(app.main, id) }.get()
            println("== record annulation=${record?.annulation} result=${record?.result}")
            assertEquals(true, record?.annulation)
        }
    }

    /**
     * Runs the phone's part; the app's own log is printed when the JVM ends, even when the app
     * ends its process itself.
     */
    fun play(phone: String, part: () -> Unit) {
        ShadowLog.stream = System.out
        // Copies only once the app has created its log file; true overwrites an earlier copy.
        val keepLog = { if (LogUtils.isLogFileInitialized() && LogUtils.logFile.exists()) LogUtils.logFile.copyTo(File(dir, "$phone-app.log"), true) }
        // The hook covers a process the app ends itself before finally runs. A second copy after
        // finally is harmless.
        Runtime.getRuntime().addShutdownHook(Thread { keepLog() })
        try {
            part()
        } finally {
            keepLog()
        }
    }
}

/**
 * The sending phone, started by TwoPhonesTest in its own JVM and network namespace.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2000dp")
class SenderPhone : PhoneTest() {

    @Test
    fun run() = PhoneLink.play("sender") {
        val app = AppRun().launch()
        fillPhone(app)
        // Behind the access-code check, as a granted access opens the sender's screen.
        app.main.supportFragmentManager.fragments.filterIsInstance<MainFragmentParent>().single()
            .authManager.eventListener.onEmitterAccessGranted("granted")
        // Null until the QR bitmap is on screen.
        val qrImage = { app.main.findViewById<ImageView>(R.id.image_qrcode)?.drawable as? BitmapDrawable }
        app.waitFor { qrImage() != null }
        // The image is written under a .part name, then renamed. The receiver waits for qr.png to
        // exist, so it never reads a half-written file.
        FileOutputStream(File(PhoneLink.dir, "qr.png.part")).use { qrImage()!!.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(PhoneLink.dir, "qr.png.part").renameTo(File(PhoneLink.dir, "qr.png"))
        app.show(app.main, "sender-qr")
        val validate = { app.main.findViewById<View>(R.id.btn_validate) }
        // Allows 120 seconds for the receiver to connect and the category table to show.
        app.waitFor(120) { validate()?.isShown == true }
        app.show(app.main, "sender-table")
        // Each category with its count from the phone's data (SMS counts the MMS rows too).
        assertTrue(app.texts().containsAll(listOf("2 Contacts", "4 SMS", "2 Events", "2 Calls", "2 Photos", "2 Videos", "2 Songs", "(52 B) ")))
        // Only unchecked masters are clicked, because a click on a checked one would clear it.
        app.views<CategoryCheckBox>(R.id.checkboxMaster).filter { !it.isChecked }.forEach { it.performClick() }
        // Hidden destination names put these categories' files at the backup folder's own path.
        val atRoot = listOf(R.plurals.CONTACT, R.plurals.CALL, R.plurals.CALENDARS).map { app.main.resources.getQuantityString(it, 2) }
        app.views<View>(R.id.parentRowCategory).filter { row -> atRoot.any { row.findViewById<TextView>(R.id.txtNameCategory).text.endsWith(" $it") } }
            .forEach { it.findViewById<View>(R.id.checkboxCategory).performClick() }
        // The calls' row, unselected, filtered on the last month: the older call is left out and the
        // row selected again; then it is unselected, as above.
        val callsRow = { count: String -> app.views<View>(R.id.parentRowCategory).singleOrNull { it.findViewById<TextView>(R.id.txtNameCategory).text == count } }
        val filter = callsRow("2 Calls")!!.findViewById<View>(R.id.imgFilter)
        // performClick works even on a hidden view, so visibility and a laid-out width are checked
        // first.
        assertTrue("the filter control shows", filter.isShown && filter.width > 0)
        filter.performClick()
        app.waitFor { app.texts().contains("Last 1 month") }
        // findViewById takes the first rbItem in the dialog, the option asserted as "Last 1 month"
        // below.
        app.press("rbItem")
        // The second call is 60 days old and falls outside the month, leaving one.
        app.waitFor { callsRow("1 Call") != null }
        val filtered = callsRow("1 Call")!!
        assertEquals("Last 1 month", filtered.findViewById<TextView>(R.id.txtDescriptionFilter).text.toString())
        assertTrue(filtered.findViewById<CategoryCheckBox>(R.id.checkboxCategory).isChecked)
        filtered.findViewById<View>(R.id.checkboxCategory).performClick()
        app.show(app.main, "sender-all")
        app.press("btn_validate")
        app.show(app.main, "sender-validate")
        when (PhoneLink.scenario) {
            "cancel-sender" -> {
                // This phone cancels only once the receiver has restored, then confirms the popup.
                app.waitFor(300) { PhoneLink.marked("receiver-restored") }
                app.press("back")
                app.press("btn_OK")
                PhoneLink.endsCancelled(app)
            }
            "cancel-receiver" -> PhoneLink.endsCancelled(app)
            // The sending phone stops: its process ends with this run.
            "lost" -> return@play app.waitFor(300) { PhoneLink.marked("receiver-restored") }
        }
        // The sender ends only after the receiver's final mark, so neither JVM stops early.
        app.waitFor(300) { PhoneLink.marked("receiver-done") }
        app.show(app.main, "sender-end")
    }
}

/**
 * Two items of each kind the app moves (the second call 60 days old), in the phone's providers
 * and storage; the wallpaper.
 */
fun fillPhone(app: AppRun) {
    // One shared now, so every date below is relative to the same instant.
    val now = System.currentTimeMillis()
    val storage = Environment.getExternalStorageDirectory()
    listOf("Ann Lee" to "0601", "Bob Ray" to "0602").forEachIndexed { index, (name, phone) ->
        val contact = app.insert(ContactsContract.RawContacts.CONTENT_URI, "account_type" to null, "deleted" to 0).lastPathSegment
        app.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id" to contact, "mimetype" to StructuredName.CONTENT_ITEM_TYPE, "data1" to name)
        app.insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id" to contact, "mimetype" to Phone.CONTENT_ITEM_TYPE, "data1" to phone)
        // Subtracting index gives the two SMS distinct dates, with Ann's newest.
        app.insert(Telephony.Sms.CONTENT_URI, "address" to phone, "body" to "SMS from $name", "date" to now - index, "type" to 1, "read" to 1)
        // MMS dates are in seconds; SMS and call dates are in milliseconds.
        val mms = app.insert(Telephony.Mms.CONTENT_URI, "date" to now / 1000 - index, "msg_box" to 1, "read" to 1, "m_type" to 132, "m_cls" to "personal",
            "ct_t" to "application/vnd.wap.multipart.related", "resp_st" to null, "v" to 18, "pri" to 129)
        app.insert(mms.buildUpon().appendPath("addr").build(), "address" to phone, "type" to 137)
        app.insert(Uri.parse("content://mms/part"), "mid" to mms.lastPathSegment, "ct" to "text/plain", "text" to "MMS from $name", "_data" to null)
        // The Long factor keeps the product from overflowing Int: 60 × 86 400 000 = 5 184 000 000
        // ms, 60 days before now for index 1.
        app.insert(CallLog.Calls.CONTENT_URI, "number" to phone, "name" to name, "duration" to 30 + index, "type" to 1, "date" to now - index * 60 * 86400000L)
        // Events start one and two days ahead and last one hour (3 600 000 ms).
        app.insert(CalendarContract.Events.CONTENT_URI, "title" to "Lunch with $name", "description" to null, "eventLocation" to null, "allDay" to 0, "dtstart" to now + 86400000L * (index + 1), "dtend" to now + 86400000L * (index + 1) + 3600000, "eventTimezone" to "UTC")
        listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI to "DCIM/photo$index.jpg", MediaStore.Video.Media.EXTERNAL_CONTENT_URI to "Movies/video$index.mp4",
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI to "Music/song$index.mp3").forEach { (uri, path) ->
            val file = File(storage, path).apply { parentFile!!.mkdirs(); writeText("$path of $name") }
            // date_added is in seconds; the same columns go to all three media tables.
            app.insert(uri, "_data" to file.path, "_display_name" to file.name, "_size" to file.length(), "date_added" to now / 1000, "is_music" to 1)
        }
    }
}

/**
 * Package of the phone's own messages app, the default SMS app before the transfer.
 */
const val MESSAGES_APP = "com.example.messages"

/**
 * The receiving phone. Its camera is a stand-in: the QR reader's listener gets the text that zxing
 * reads from the image the sender's screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiverPhone : PhoneTest() {

    @Test
    fun run() = PhoneLink.play("receiver") {
        val app = AppRun()
        // The phone's storage has room; its messages app is the default SMS app.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        val roles = shadowOf(RuntimeEnvironment.getApplication().getSystemService(RoleManager::class.java))
        // The role must be available before the app can request it.
        roles.addAvailableRole(RoleManager.ROLE_SMS)
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGES_APP)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            // A launcher activity lets the app find and open the messages app at the end.
            val launcher = ComponentName(MESSAGES_APP, "$MESSAGES_APP.Main")
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        app.launch()
        app.press("ib_receiver")
        // Drains the activities started so far, so answerSms sees only later ones.
        while (shadowOf(app.main).nextStartedActivity != null) continue
        app.waitFor(120) { File(PhoneLink.dir, "qr.png").exists() }
        val reader = app.main.findViewById<QRCodeReaderView>(R.id.qrDecoderView)
        // The reader's listener is private and set only once the reader runs; the decoded text is
        // handed straight to it.
        val listener = QRCodeReaderView::class.java.getDeclaredField("mOnQRCodeReadListener").apply { isAccessible = true }
        app.waitFor { listener.get(reader) != null }
        (listener.get(reader) as QRCodeReaderView.OnQRCodeReadListener).onQRCodeRead(readQrCode(File(PhoneLink.dir, "qr.png")), arrayOf())
        // Answers the SMS questions on every poll, until both MMS texts and all six media files
        // are present.
        app.waitFor(120) { answerSms(app); held(app).let { it["mms"]?.size == 2 && it["files"]?.size == 6 } }
        PhoneLink.mark("receiver-restored")
        when (PhoneLink.scenario) {
            "transfer" -> {
                // The wallpaper's file never arrives (its hidden destination name is the backup
                // folder itself), so the transfer stays in progress once the rest is restored.
                app.show(app.main, "receiver-restored")
                val held = held(app)
                held.forEach { println("== held $it") }
                // MMS texts come back in provider order, Ann's first.
                assertEquals(listOf("MMS from Ann Lee", "MMS from Bob Ray"), held["mms"])
                // The file list is sorted by relative path, so the two DCIM photos come first.
                assertEquals(listOf("DCIM/photo0.jpg: DCIM/photo0.jpg of Ann Lee", "DCIM/photo1.jpg: DCIM/photo1.jpg of Bob Ray"), held["files"]!!.take(2))
                // held drops empty kinds, so these two are the only kinds restored.
                assertEquals(listOf("files", "mms"), held.keys.sorted())
            }
            "cancel-receiver" -> {
                app.press("back")
                app.press("btn_OK")
                PhoneLink.endsCancelled(app)
            }
            "cancel-sender" -> PhoneLink.endsCancelled(app)
            // The connection-lost popup, followed by the one asking to give the SMS role back.
            "lost" -> app.waitFor(60) {
                ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.text_popup)?.text == app.main.getString(R.string.label_dialog_com_aborted) }
            }
        }
        // Lets the sender's final wait end.
        PhoneLink.mark("receiver-done")
    }

    /**
     * What the phone holds of each kind the sender filled, by provider or folder.
     */
    fun held(app: AppRun): Map<String, List<String>> {
        // Every row's value of the column; empty when the provider returns no cursor.
        val column = { uri: Uri, name: String ->
            app.main.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow(name)) else null }.toList()
            } ?: emptyList()
        }
        val storage = Environment.getExternalStorageDirectory()
        return mapOf(
            "contacts" to column(ContactsContract.Data.CONTENT_URI, "data1"),
            "sms" to column(Telephony.Sms.CONTENT_URI, "body"),
            "mms" to column(Uri.parse("content://mms/part"), "text"),
            "calls" to column(CallLog.Calls.CONTENT_URI, "number"),
            "events" to column(CalendarContract.Events.CONTENT_URI, "title"),
            "files" to storage.walk().filter { it.isFile && it.extension in listOf("jpg", "mp4", "mp3") }.map { it.relativeTo(storage).path + ": " + it.readText() }.sorted().toList(),
        ).filterValues { it.isNotEmpty() }
    }

    /**
     * The user's answers about the default SMS app: OK to the app's request, the role granted,
     * and at the end the messages app, opened by the app, made default again.
     */
    private fun answerSms(app: AppRun) {
        // Either question, to become the default SMS app or to give the role back, is answered
        // with OK.
        val asks = listOf(app.main.getString(R.string.label_receiver_change_sms_q, app.main.getString(R.string.application_title)), app.main.getString(R.string.permissions_sms_q_giveback))
        if (app.texts().any { it in asks }) app.press("btn_OK")
        val started = shadowOf(app.main).nextStartedActivityForResult ?: return
        // The request with code 30 is granted: the app becomes the default SMS app and is told
        // RESULT_OK.
        if (started.requestCode == 30) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.main.packageName)
            app.main.onActivityResult(30, Activity.RESULT_OK, null)
        } else if (started.intent.`package` == MESSAGES_APP || started.intent.component?.packageName == MESSAGES_APP) {
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGES_APP)
        }
    }

    /**
     * Reads the PNG as ARGB pixels and decodes the QR text with zxing; decode throws when it finds
     * no code.
     */
    private fun readQrCode(file: File): String {
        val image = ImageIO.read(file)
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))).text
    }
}
