package com.privoria.phone2phone

import android.app.Application
import android.os.Environment
import com.privoria.phone2phone.communication.MessageManager
import com.privoria.phone2phone.communication.messageFactories.WebsocketMessage
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.transfertelements.FileFactory
import com.privoria.phone2phone.transferprotocoles.http.HTTPClientManager
import com.privoria.phone2phone.transferprotocoles.http.HTTPServerManager
import com.privoria.phone2phone.transferprotocoles.http.P2PSimpleWebServer
import com.privoria.sdk.backuprestore.CategoryType
import fi.iki.elonen.NanoHTTPD
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The rules the transfer between two phones rests on, each phone's side in one JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransferRulesTest {

    @Test
    fun messagesCrossBetweenPhonesAsSent() {
        val received = mutableListOf<TransferTransaction>()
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
        val sent = TransferTransaction().apply {
            categories.add(AppCategory().apply { categoryType = CategoryType.SMS; count = 4; selection = true })
        }
        MessageManager.treatMessage(WebsocketMessage.transactionStartMessage(sent).toJson())
        assertEquals(CategoryType.SMS to 4, received.single().categories.single().let { it.categoryType to it.count })
        assertEquals(true, received.single().categories.single().selection)

        // A peer speaking the raw socket framing of another app: an identity ending in "<EOF>".
        TransactionManager.transaction.identity = Identity().apply { type = Identity.DeviceType.SOURCE }
        MessageManager.treatMessage("{\"identity\":{\"os\":\"ios\"}}<EOF>")
        assertEquals(TransactionError.ErrorCode.ERROR_INCOMPATIBLE_MESSAGE_RECEIVED, received.last().error?.code)
        assertEquals("ios", received.last().targetIdentity?.os)
    }

    @Test
    fun downloadsAreWrittenMissingOrUnexportable() {
        val storage = Environment.getExternalStorageDirectory()
        val served = File(storage, "served").apply { mkdirs(); File(this, "photo.jpg").writeText("photo") }
        val port = ServerSocket(0).use { it.localPort }
        HTTPServerManager.PORT = port
        // The sender's own server; then a sender that answers 530 for a file it can't export.
        val sender = P2PSimpleWebServer("127.0.0.1", port, listOf(served), true).apply { start() }
        val results = ConcurrentHashMap<String, HTTPClientManager.Result>()
        val done = CountDownLatch(3)
        val listener = object : HTTPClientManager.HTTPClientListener {
            override fun onBeginFileDownload(fileFactory: FileFactory) {}
            override fun onFileProgressUpdate(fileFactory: FileFactory) {}
            override fun onFileDownloaded(fileFactory: FileFactory, result: HTTPClientManager.Result) {
                results[fileFactory.name + port] = result
                done.countDown()
            }
        }
        val photo = { name: String -> FileFactory(name, "/$name", "DCIM/$name", 5, FileFactory.FileType.PHOTOS) }
        HTTPClientManager(RuntimeEnvironment.getApplication(), "127.0.0.1", listener).downloadFiles(listOf(photo("photo.jpg"), photo("gone.jpg")))
        while (done.count > 1) Thread.sleep(20)
        sender.stop()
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
        assertEquals(false to null, results["gone.jpg$port"]!!.let { it.isSuccess to it.error })
        assertEquals(false to HTTPClientManager.HTTP_ERRORS.UNEXPORTABLE, results["locked.jpg$port"]!!.let { it.isSuccess to it.error })
    }
}
