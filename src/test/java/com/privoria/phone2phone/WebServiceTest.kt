/*
 * Runs the launched app against a WebServiceStub on a free loopback port. APIHelper is pointed at
 * it through a system property set before each test and cleared after. The tests press views
 * through AppRun and read the database off the main thread. waitFor then polls until the screen
 * text, the server's counters or the Room record reach the expected state. The cases covered are
 * refused access codes, creating the record for a receiver transfer, sending CREATED records again
 * at start together with the log, and calls that fail and leave the record as it was.
 */
package com.privoria.phone2phone

import android.widget.EditText
import com.privoria.phone2phone.api.APIHelper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import com.privoria.phone2phone.fragments.MainFragmentParent
import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.worker.APICallWorker
import com.privoria.phone2phone.worker.SendLogWorker
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import com.privoria.sdk.backuprestore.CategoryType
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.model.transactions.tr_transfer.InProgressTransferState
import com.privoria.stubs.WebServiceStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors

/**
 * The app against the stand-in of its web service on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class WebServiceTest : PhoneTest() {
    private lateinit var server: WebServiceStub

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back through listeningPort.
        server = WebServiceStub(0)
        System.setProperty(APIHelper.SERVER_URL_PROPERTY, "http://127.0.0.1:${server.listeningPort}/api")
    }

    @After
    fun stopServer() {
        server.stop()
        // Cleared after each test, so no later test reaches a server that is already stopped.
        System.clearProperty(APIHelper.SERVER_URL_PROPERTY)
    }

    /**
     * Up to 200 rounds, each running the main looper's pending work before the check and then
     * sleeping 25 ms. That gives about 5 seconds of sleep before it throws.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        error("timed out")
    }

    /**
     * Room refuses the main thread, as the app's own database calls run off it.
     */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun senderButtonIsRefusedAndAsksForACodeAgain() {
        val app = AppRun().launch()
        // With no code entered, the server refuses, and the "not valid" message is expected.
        app.press("ib_emitter")
        waitFor { app.texts().contains("This access code is not valid.") }

        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_popup).setText("1234")
        app.press("btn_OK")
        // accessChecks reaching 2 shows the code "1234" made a second call to the server, which
        // was refused as well.
        waitFor { server.accessChecks == 2 && app.texts().contains("This access code is not valid.") }
        app.press("btn_cancel")
        // After Cancel, the screen must show the same texts as a freshly launched main screen,
        // once the dialog's leftover texts are left out.
        assertEquals(AppRun().texts(app.main), app.texts().filter { !it.contains("not valid") && it != "OK" && it != "Cancel" })

        // With the server stopped, the same button must report the lost connection instead of an
        // invalid code.
        server.stop()
        app.press("ib_emitter")
        waitFor { app.texts().contains("No Internet connection.") }
    }

    @Test
    fun receiverTransferCreatesItsRecordWithTheServersToken() {
        val app = AppRun().launch()
        app.press("ib_receiver")
        val transaction = TransactionManager.transaction
        transaction.categories.add(AppCategory().apply { categoryType = CategoryType.CALL; selection = true })
        // The insert must return an id. It is stored on the transaction so the in-progress state
        // can find the record.
        val id = offMain { ActeTransferDAOHelper.insert(app.main, transaction) }!!
        transaction.daoActeId = id

        val state = InProgressTransferState()
        state.doAction(transaction, app.main)
        // The record counts as created once its webserviceState reads "CREATED".
        waitFor { offMain { ActeTransferDAOHelper.getActeById(app.main, id) }?.webserviceState == "CREATED" }
        // The token stored locally must be the one key the server holds, which proves the server
        // issued it.
        assertEquals(server.records.keys.single(), offMain { ActeTransferDAOHelper.getActeById(app.main, id) }!!.token)
        assertTrue(server.records.values.single().contains("\"annulation\""))
        // The call succeeded, so enqueueAPICall is expected to stay at 0.
        assertEquals(0, state.enqueueAPICall.count)
    }

    @Test
    fun recordsLeftCreatedAreSentAgainAtStartWithTheLog() {
        val context = RuntimeEnvironment.getApplication()
        val transaction = TransferTransaction()
        transaction.identity = Identity(Identity.DeviceType.TARGET, "")
        transaction.categories.add(AppCategory().apply { categoryType = CategoryType.CALL; selection = true; count = 2 })
        transaction.token = "known"
        transaction.webserviceState = "CREATED"
        // The server already knows "known", so the update sent later can succeed.
        server.records["known"] = "{}"
        val phone = AppRun()
        val id = offMain { ActeTransferDAOHelper.insert(context, transaction) }!!

        // Launched after the insert, so the startup pass finds the record left in CREATED.
        phone.launch()
        val workManager = WorkManager.getInstance(context)
        val queued = { workManager.getWorkInfos(WorkQuery.Builder.fromStates(listOf(WorkInfo.State.ENQUEUED)).build()).get().flatMap { it.tags } }
        // Waits until the queued work carries exactly the two worker class names as tags: one
        // resend of the record and one log upload.
        waitFor { queued().toSet() == setOf(APICallWorker::class.java.name, SendLogWorker::class.java.name) }

        // The system runs the jobs once the network is there, as its job service would.
        workManager.getWorkInfos(WorkQuery.Builder.fromStates(listOf(WorkInfo.State.ENQUEUED)).build()).get().forEach {
            // Starts each queued job by its id.
            WorkManagerImpl.getInstance(context).startWork(it.id.toString())
        }
        // Done once the server holds one log and the record has moved from CREATED to UPDATED.
        waitFor { server.logs.size == 1 && offMain { ActeTransferDAOHelper.getActeById(context, id) }?.webserviceState == "UPDATED" }
        // Both jobs end as succeeded, once their calls have been answered.
        waitFor { workManager.getWorkInfos(WorkQuery.Builder.fromStates(listOf(WorkInfo.State.SUCCEEDED)).build()).get().size == 2 }
        assertTrue(server.records["known"]!!.contains("\"token\":\"known\""))
        // Its two calls, read back from the database, were never restored: closed by the app.
        assertTrue(server.records["known"]!!, server.records["known"]!!.contains("\"nb_a_restaure\":2") && server.records["known"]!!.contains("\"errorCode\":500"))
        assertEquals("TARGET", server.logs[0]["typeTransaction"])
        assertTrue(server.logs[0]["file"]!!.isNotEmpty())
    }

    @Test
    fun eachRefusalReasonIsShownWithItsMessage() {
        val app = AppRun().launch()
        // The refusal listener is called directly, so each reason is shown without a server round
        // trip.
        val listener = (app.main.fragment as MainFragmentParent).authManager.eventListener
        mapOf(APIHelper.ErrorAuthentification.TOKEN_USAGE_EXPIRED to "This access code has been used up.",
            APIHelper.ErrorAuthentification.TOKEN_DATE_EXPIRED to "This access code has expired.",
            APIHelper.ErrorAuthentification.TOKEN_INVALID to "This access code is not valid.",
            APIHelper.ErrorAuthentification.NO_CONNECTION to "No Internet connection.",
            null to "Enter your access code.").forEach { (error, message) ->
            listener.onEmitterAccessRefused(error)
            assertTrue(message, app.texts().contains(message))
            // Cancel closes each dialog so the next message is checked on its own.
            app.press("btn_cancel")
        }
    }

    @Test
    fun unknownTokenOrNoServerFailsAndLeavesTheRecordAsItWas() {
        val app = AppRun().launch()
        val failed = mutableListOf<String>()
        val event = { name: String ->
            object : APIHelper.APIHelperEvent {
                override fun onCallNotAllowed() {}
                override fun onCallSucceed(info: String?) {}
                override fun onCallFailed() { failed.add(name) }
            }
        }
        // An unknown token must end in onCallFailed and leave the server with no record.
        APIHelper(app.main).updateActe(ActeTransfer().apply { token = "unknown" }, event("update"))
        waitFor { failed == listOf("update") }
        assertTrue(server.records.isEmpty())

        app.press("ib_receiver")
        val transaction = TransactionManager.transaction
        transaction.categories.add(AppCategory().apply { categoryType = CategoryType.CALL; selection = true })
        val id = offMain { ActeTransferDAOHelper.insert(app.main, transaction) }!!
        transaction.daoActeId = id
        // The server is stopped before doAction, so the call that creates the record cannot
        // succeed.
        server.stop()
        val state = InProgressTransferState()
        state.doAction(transaction, app.main)
        // enqueueAPICall reaching 0 marks the end of the attempt.
        waitFor { state.enqueueAPICall.count == 0L }
        // The record keeps no token, and the transaction's state stays the empty string.
        assertEquals(null, offMain { ActeTransferDAOHelper.getActeById(app.main, id) }!!.token)
        assertEquals("", transaction.webserviceState)
    }
}
