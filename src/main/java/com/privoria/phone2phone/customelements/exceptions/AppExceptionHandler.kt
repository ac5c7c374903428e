/*
 * Handles any uncaught exception by marking the current transaction as failed, saving it, and
 * relaunching the last started activity once. A crash before any activity has started, or the same
 * crash again right after a relaunch, is passed to the wrapped system handler instead. The
 * constructor registers lifecycle callbacks that keep track of the last started activity. That
 * activity's intent and context are later reused for cleanup and restart. The restart intent
 * carries a restart flag and the exception itself, so the next crash can be compared with the
 * previous one.
 */
package com.privoria.phone2phone.customelements.exceptions

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Process
import com.privoria.phone2phone.model.Identity
import com.privoria.phone2phone.model.dbhelpers.ActeTransferDAOHelper
import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransactionManager
import com.privoria.phone2phone.utils.LogUtils
import kotlin.system.exitProcess
import org.jetbrains.anko.doAsync

/**
 * systemHandler is the handler this class falls back to; every path through uncaughtException ends
 * by killing the process.
 */
class AppExceptionHandler(private val systemHandler: Thread.UncaughtExceptionHandler, application: Application) : Thread.UncaughtExceptionHandler {
    /**
     * Set only in onActivityStarted and never cleared, so it can point at an activity that has
     * since been stopped or destroyed; it is null until the first start.
     */
    private var lastStartedActivity: Activity? = null

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) = LogUtils().d()
            override fun onActivityStarted(activity: Activity) {
                LogUtils().d()
                lastStartedActivity = activity
            }
            override fun onActivityDestroyed(activity: Activity) = LogUtils().d()
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = LogUtils().d()
            override fun onActivityStopped(activity: Activity) = LogUtils().d()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = LogUtils().d()
            override fun onActivityResumed(activity: Activity) = LogUtils().d()
        })
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtils().e(e)

        lastStartedActivity?.let { activity ->
            val appHasAlreadyRestarted = activity.intent.getBooleanExtra("APP_HAS_RESTARTED", false)
            // A first launch has no such extra, so this is null and isSameException returns false,
            // which forces a relaunch.
            val previousException = activity.intent.getSerializableExtra("LAST_EXCEPTION") as Throwable?

            if (TransactionManager.transaction.isIdentityInitialized) {
                // The error code follows the device role: TARGET gets the target code, and any
                // other type gets the source code.
                if (TransactionManager.transaction.identity.type == Identity.DeviceType.TARGET) {
                    TransactionManager.transaction.error = TransactionError(TransactionError.ErrorCode.ERROR_TARGET_APP_ENCOUNTERED_ERROR)
                } else {
                    TransactionManager.transaction.error = TransactionError(TransactionError.ErrorCode.ERROR_SOURCE_APP_ENCOUNTERED_ERROR)
                }
            }

            // The cancel runs only when the state is initialized, but isCanceled is cleared on the
            // next line in both cases, before the transaction is saved.
            if (TransactionManager.transaction.isStateInitialized) TransactionManager.cancelTransaction(TransactionManager.transaction, activity, true)
            TransactionManager.transaction.isCanceled = false
            // Waited for, so the error state is stored before the process is killed.
            doAsync { ActeTransferDAOHelper.update(activity, TransactionManager.transaction) }.get()

            // The crashed activity's own intent is modified and reused; CLEAR_TASK combined with
            // NEW_TASK relaunches it as the root of a fresh task.
            val restartIntent = activity.intent
                    .putExtra("APP_HAS_RESTARTED", true)
                    .putExtra("LAST_EXCEPTION", e)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            // Restart once; the same crash right after a restart goes to the system handler
            if (appHasAlreadyRestarted && isSameException(e, previousException)) {
                LogUtils().d("The system exception handler will handle the caught exception.")
                killThisProcess {
                    systemHandler.uncaughtException(t, e)
                }
            } else {
                killThisProcess {
                    activity.finish()
                    activity.startActivity(restartIntent)
                }
            }
        } ?: killThisProcess {
            // No activity has started yet, so there is nothing to relaunch.
            systemHandler.uncaughtException(t, e)
        }
    }

    // Runs the given action, then kills the current process
    private fun killThisProcess(action: () -> Unit = {}) {
        // The action runs before the kill, so it must finish its work synchronously.
        action.invoke()
        Process.killProcess(Process.myPid())
        exitProcess(10)
    }

    /**
     * Returns true only when class, top stack frame and message all match; for example, two
     * NullPointerExceptions thrown at the same frame with a null message count as the same, and a
     * null lastException gives false.
     */
    private fun isSameException(originalException: Throwable, lastException: Throwable?): Boolean {
        return lastException?.let {
            (originalException.javaClass == it.javaClass && originalException.stackTrace[0] == it.stackTrace.firstOrNull()
                    && originalException.message == it.message)
        } ?: false
    }
}
