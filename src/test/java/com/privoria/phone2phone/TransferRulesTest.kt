/*
 * Checks the rules that the transfer between two phones rests on, in one Robolectric JVM where
 * each test plays one phone against a peer it builds itself. Messages go to MessageManager as JSON
 * text and come back through its listeners. Downloads run HTTPClientManager against a
 * P2PSimpleWebServer or a bare NanoHTTPD server on a free loopback port. The socket client runs
 * against a ServerSocket, and the Wi-Fi, restore, download-list and filter-row rules run through
 * their own listeners and adapters. Several tests first set shared values that the code under test
 * reads: MessageManager's listeners, HTTPServerManager.PORT, TransactionManager.transaction and
 * Build.VERSION.SDK_INT.
 */
package com.privoria.phone2phone

import android.app.Application
import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import com.privoria.phone2phone.communication.MessageManager
import com.privoria.phone2phone.communication.P2PWebsocketManager
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.customelements.views.FilterListAdapter
import com.privoria.phone2phone.filters.CallLogsFilter
import com.privoria.phone2phone.filters.FilterParent
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.DownloadList
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transactions.tr_transfer.InProgressTransferState
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.sdk.RestoreController
import com.privoria.phone2phone.sdk.RestoreManager
import com.privoria.phone2phone.transferprotocoles.http.HTTPClientManager
import com.privoria.phone2phone.transferprotocoles.http.HTTPServerManager
import com.privoria.phone2phone.transferprotocoles.http.P2PSimpleWebServer
import com.privoria.phone2phone.transferprotocoles.wifimanager.WificonnectionManager
import com.privoria.phone2phone.utils.FileUtils
import com.privoria.phone2phone.utils.GlobalUtils
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.sdk.backuprestore.element.Element
import fi.iki.elonen.NanoHTTPD
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The rules the transfer between two phones rests on, each phone's side in one JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransferRulesTest {

    @Test
    fun messagesCrossBetweenPhonesAsSent() {
        // Both listeners add to this one list, so its size counts every start and identity event
        // together. The test expects exactly two: the start and the incompatible identity.
        val received = mutableListOf<TransferTransaction>()
        // MessageManager hands the transactions it parses to these listeners, so they are assigned
        // before the first treatMessage.
        MessageManager.settingUpEventListener = object : MessageManager.SettingUpEventListener {
            override fun onDeviceDataReceived(transferTransaction: TransferTransaction) {}
            override fun onDeviceCapabilitiesReceived(transferTransaction: TransferTransaction) {}
            override fun onTransactionStart(transferTransaction: TransferTransaction) { received += transferTransaction }
            override fun onTransactionCanceled(transferTransaction: TransferTransaction) {}
        }
        MessageManager.deviceSetupEventListener = object : MessageManager.DeviceSetupEventListener {
            override fun onIdentityReceived(transferTransaction: TransferTransaction) { received += transferTransaction }
            override fun onTransactionCanceled(transferTransaction: TransferTransaction) {}
        }
        // One SMS category with count 4 and selection true. Sending it through
        // transactionStartMessage(...).toJson() and treatMessage must give back both values
        // unchanged.
        val sent = TransferTransaction().apply {
            categories.add(AppCategory().apply { categoryType = CategoryType.SMS; count = 4; selection = true })
        }
        MessageManager.treatMessage(WebsocketMessage.transactionStartMessage(sent).toJson())
        // single() also fails if more than one start event or more than one category arrived.
        assertEquals(CategoryType.SMS to 4, received.single().categories.single().let { it.categoryType to it.count })
        assertEquals(true, received.single().categories.single().selection)

        // A peer speaking the raw socket framing of another app: an identity ending in "<EOF>".
        TransactionManager.transaction.identity = Identity().apply { type = Identity.DeviceType.SOURCE }
        // With this phone set as SOURCE, a framed identity whose os is "ios" is expected to come
        // back as an error event. The error is ERROR_INCOMPATIBLE_MESSAGE_RECEIVED, and the peer's
        // os is kept in targetIdentity.
        MessageManager.treatMessage("{\"identity\":{\"os\":\"ios\"}}<EOF>")
        assertEquals(TransactionError.ErrorCode.ERROR_INCOMPATIBLE_MESSAGE_RECEIVED, received.last().error?.code)
        assertEquals("ios", received.last().targetIdentity?.os)
        // Framed text that is no JSON is dropped.
        MessageManager.treatMessage("garbage<EOF>")
        // Still two: the framed text that is no JSON raised no event on either listener.
        assertEquals(2, received.size)
    }

    @Test
    fun downloadsAreWrittenMissingOrUnexportable() {
        val storage = Environment.getExternalStorageDirectory()
        // Two files of which only photo.jpg is listed later; "photo" is 5 bytes long, which
        // matches the size 5 given to each FileFactory.
        val served = File(storage, "served").apply { mkdirs(); File(this, "photo.jpg").writeText("photo"); File(this, "secret.jpg").writeText("secret") }
        // Binding port 0 and closing at once takes a free port number. The number is then used by
        // both servers on this port.
        val port = ServerSocket(0).use { it.localPort }
        // Set before either HTTPClientManager is built; the client itself is given only the host.
        HTTPServerManager.PORT = port
        // The sender's own server; then a sender that answers 530 for a file it can't export.
        val sender = P2PSimpleWebServer("127.0.0.1", port, listOf(served), true).apply { start() }
        val results = ConcurrentHashMap<String, HTTPClientManager.Result>()
        // Four results in all: three from the first batch (photo, gone, secret) and one from
        // locked.jpg. Each result counts the latch down once.
        val done = CountDownLatch(4)
        val listener = object : HTTPClientManager.HTTPClientListener {
            override fun onBeginFileDownload(fileFactory: FileFactory) {}
            override fun onFileProgressUpdate(fileFactory: FileFactory) {}
            override fun onFileDownloaded(fileFactory: FileFactory, result: HTTPClientManager.Result) {
                // The key is the name followed by the port, e.g. "photo.jpg" on port 41234 gives
                // "photo.jpg41234", which is how the asserts below look results up.
                results[fileFactory.name + port] = result
                done.countDown()
            }
        }
        // Builds a PHOTOS entry of size 5 with the paths "/name" and "DCIM/name".
        val photo = { name: String -> FileFactory(name, "/$name", "DCIM/$name", 5, FileFactory.FileType.PHOTOS) }
        // The sender serves only what its download list names: secret.jpg is there but not listed.
        FileUtils.saveDownloadListByFileType(FileFactory.FileType.DOWNLOAD_LIST, DownloadList(mutableListOf(photo("photo.jpg"), photo("gone.jpg"))))
        HTTPClientManager(RuntimeEnvironment.getApplication(), "127.0.0.1", listener).downloadFiles(listOf(photo("photo.jpg"), photo("gone.jpg"), photo("secret.jpg")))
        // Waits until the count drops from 4 to 1, so all three results of the first batch are in
        // before the sender stops. The last count is left for locked.jpg.
        while (done.count > 1) Thread.sleep(20)
        sender.stop()
        // A second server on the same port that answers every request with status 530 and an empty
        // body.
        val unexporting = object : NanoHTTPD("127.0.0.1", port) {
            override fun serve(session: IHTTPSession): Response = newFixedLengthResponse(object : Response.IStatus {
                override fun getDescription() = "530 Unexportable"
                override fun getRequestStatus() = 530
            }, MIME_PLAINTEXT, "")
        }.apply { start() }
        HTTPClientManager(RuntimeEnvironment.getApplication(), "127.0.0.1", listener).downloadFiles(listOf(photo("locked.jpg")))
        done.await(10, TimeUnit.SECONDS)
        unexporting.stop()

        assertEquals(true, results["photo.jpg$port"]!!.isSuccess)
        assertEquals("photo", File(results["photo.jpg$port"]!!.file.getFormattedPath()).readText())
        // gone.jpg fails with no error code at all, unlike locked.jpg below.
        assertEquals(false to null, results["gone.jpg$port"]!!.let { it.isSuccess to it.error })
        assertEquals(false, results["secret.jpg$port"]!!.isSuccess)
        // The status 530 must come out as HTTP_ERRORS.UNEXPORTABLE, not as a plain failure.
        assertEquals(false to HTTPClientManager.HTTP_ERRORS.UNEXPORTABLE, results["locked.jpg$port"]!!.let { it.isSuccess to it.error })
    }

    @Test
    fun rawSocketReportsAPeersCloseNotItsOwnAndIsTriedAgainUntilItFails() {
        // The events come in asynchronously, so each one is polled with a timeout rather than read
        // at once.
        val events = LinkedBlockingQueue<String>()
        val manager = P2PWebsocketManager().apply {
            registerListener(object : P2PWebsocketManager.WebsocketEvents {
                override fun onConnectionOpened() { events.add("opened") }
                override fun onConnectionFailed() { events.add("failed") }
                override fun onConnectionClosed() { events.add("closed") }
            })
        }
        // Creates the socket client, then runs the main looper's pending work so that the client's
        // posted steps take place.
        val connect = {
            manager.createClient("127.0.0.1", P2PWebsocketManager.METHOD.SOCKET)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The test listens on the fixed port 26247 with a backlog of 1, since createClient is
        // given no port.
        ServerSocket(26247, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            connect()
            // The peer accepts and closes at once, so the client should report "opened" and then
            // "closed".
            server.accept().close()
            assertEquals(listOf("opened", "closed"), List(2) { events.poll(5, TimeUnit.SECONDS) })
            connect()
            // The 5-second read timeout keeps the read below from waiting forever.
            val peer = server.accept().apply { soTimeout = 5000 }
            assertEquals("opened", events.poll(5, TimeUnit.SECONDS))
            // Closing from this side: the peer reads end of stream (-1), and no "closed" event may
            // be queued for it.
            manager.closeClient()
            assertEquals(-1, peer.getInputStream().read())
        }
        // Nobody listens now: tried again, then failed, with no close reported for the one closed above.
        connect()
        // With the server gone, the first event must be "failed". A "closed" left over from
        // closeClient would show up here instead.
        assertEquals("failed", events.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun aPairedPhoneThatCantRejoinItsFirstWifiIsToldSo() {
        val context = RuntimeEnvironment.getApplication()
        // On the pairing network already, so the pairing succeeds at once.
        shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(ShadowWifiInfo.newInstance().apply {
            shadowOf(this).setSSID("pairing")
            shadowOf(this).setSupplicantState(SupplicantState.COMPLETED)
        })
        val events = mutableListOf<String>()
        val manager = WificonnectionManager(context, "pairing", "password", object : WificonnectionManager.WifiConnectionListener {
            override fun onWifiDirectOK() { events += "paired" }
            override fun onFirstConfigRestored() { events += "restored" }
            override fun onFirstConfigRestorationFailed() { events += "failed" }
        })
        manager.connectToWifiDirect()
        // A phone before Android 10 waits to see its first network again; this one never comes back.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try { manager.restoreConfig("home") } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        // Moves the main looper's clock 20 seconds ahead so any delayed check posted by
        // restoreConfig runs. Nothing here reports "home" as connected, so the expected end is
        // "failed".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(listOf("paired", "failed"), events)
    }

    @Test
    fun restoresReportTheirEndWithNothingToScanOrNoPlaceToReadFrom() {
        val context = RuntimeEnvironment.getApplication()
        val ended = mutableListOf<String>()
        val callback = object : RestoreController.RestoreCallback {
            override fun onRestoreError(error: String?) { ended += "error" }
            override fun onRestoreElementCompleted(categoryType: CategoryType, element: Element) {}
            override fun onRestoreCategoryCompleted(category: AppCategory) { ended += "${category.categoryType} ${category.state}" }
        }
        val controller = RestoreController(context)
        // IMAGES with an empty element list: nothing to scan, expected to end as "IMAGES
        // RESTORED".
        RestoreManager(context, controller, callback).performRestore(AppCategory().apply { categoryType = CategoryType.IMAGES }, emptyList())
        // ELEMNTS_MMS restored through the controller alone, with nothing to read from, is
        // expected to end in onRestoreError.
        controller.performRestore(CategoryType.ELEMNTS_MMS, callback)
        assertEquals(listOf("IMAGES RESTORED", "error"), ended)
    }

    @Test
    fun theReceiverActsOnceOnTheFirstDownloadListReadWhole() {
        // The receiver's transaction holds one selected MMS category. Its nbLinkedElement shows
        // how many list entries were taken in.
        val receiver = InProgressTransferState().apply {
            currentTransferTransaction = TransferTransaction().apply { categories.add(AppCategory().apply { categoryType = CategoryType.MMS; selection = true }) }
        }
        val list = FileFactory.downloadListFileFactory()
        val client = HTTPClientManager(RuntimeEnvironment.getApplication(), "127.0.0.1", object : HTTPClientManager.HTTPClientListener {
            override fun onBeginFileDownload(fileFactory: FileFactory) {}
            override fun onFileDownloaded(fileFactory: FileFactory, result: HTTPClientManager.Result) {}
            override fun onFileProgressUpdate(fileFactory: FileFactory) {}
        })
        // Writes the text to the download-list file's path, then tells the receiver that the list
        // arrived successfully.
        val downloaded = { text: String ->
            File(list.getFormattedPath()).apply { parentFile?.mkdirs() }.writeText(text)
            receiver.onFileDownloaded(list, client.Result(list, true))
        }
        // JSON of a DownloadList with n ELEMENTS_MMS entries named part0.jpg, part1.jpg and so on.
        val parts = { n: Int -> GlobalUtils.gsonBuilder.toJson(DownloadList(MutableList(n) { FileFactory("part$it.jpg", "/part$it.jpg", "part$it.jpg", 5, FileFactory.FileType.ELEMENTS_MMS) })) }
        // The list is asked for twice: the first copy is read while the second is being written over it.
        downloaded("")
        downloaded(parts(1))
        downloaded(parts(2))
        assertEquals(1, receiver.currentTransferTransaction.categories.single().nbLinkedElement)
    }

    @Test
    fun aRecycledFilterRowShowsTheEntryItIsBoundTo() {
        val context = RuntimeEnvironment.getApplication()
        // The real list of call-log filters, so every available entry gets a row.
        val filters = CallLogsFilter(context, CategoryType.CALL).arrayOfAvailableFilters
        val adapter = FilterListAdapter(context, AppCategory().apply { categoryType = CategoryType.CALL }, filters, null,
            object : FilterListAdapter.OnCustomDialogListClick { override fun onClick(filter: FilterParent.IFILTERS) {} })
        val parent = ListView(context)
        val text = { row: View -> row.findViewById<RadioButton>(R.id.rbItem).text.toString() }
        // A fresh row for each entry: a null convertView makes the adapter inflate a new one.
        val rows = filters.indices.map { adapter.getView(it, null, parent) }
        val last = text(rows.last())
        // Scrolled, the first row's view comes back for the last entry.
        assertEquals(last, text(adapter.getView(filters.size - 1, rows.first(), parent)))
    }
}
