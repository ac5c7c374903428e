/*
 * Logs messages tagged with the caller's class and method, which each new instance reads from the
 * current stack. Messages go to Logcat only when isDebug is set. Every level except trace also
 * appends a timestamped line to a per-day file. setup must run first, on its own thread, to assign
 * logFile; until that happens appendLog drops lines silently.
 */
package com.privoria.phone2phone.utils

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogUtils()
{
	private var isDebug : Boolean = false
	private val tag: String
	private val methodName: String

	companion object
	{
		// Assigned on setup's worker thread; readers must check isLogFileInitialized before
		// touching it.
		lateinit var logFile : File

		fun setup(context: Context)
		{
			val thread = Thread {

				val folder = File(context.getExternalFilesDir(null), "Logs")
				// The file name comes from the date at setup time, so a process running past
				// midnight keeps appending to the earlier day's file.
				val currentDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

				logFile = File(folder, "$currentDate.log")
				// Unlike ||, "or" evaluates both sides. mkdir returns false when the folder
				// already exists, and exists() then lets createNewFile run.
				if ((folder.mkdir()) or folder.exists())
				{
					// Returns false without error when today's file already exists, so later lines
					// append to it.
					logFile.createNewFile()
				}
			}
			thread.start()
		}

		fun isLogFileInitialized(): Boolean
		{
			return ::logFile.isInitialized
		}
	}

	init
	{
		val thread = Thread.currentThread()
		// The frame after this constructor's is the code that called LogUtils(); the frames before
		// it (getStackTrace, and VMStack on Android's runtime) differ between runtimes.
		val stackTrace = thread.stackTrace
		val stackTraceElement = stackTrace[stackTrace.indexOfFirst { it.className == LogUtils::class.java.name } + 1]
		// Strips the app's package prefix, e.g. "com.privoria.phone2phone.utils.GlobalUtils"
		// becomes "utils.GlobalUtils".
		tag = stackTraceElement.className.removePrefix("com.privoria.phone2phone.")

		methodName = "${stackTraceElement.methodName}()"
	}

	/**
	 * For example, methodName "getIPAddress()", message "Exception" and error "timeout" give
	 * "getIPAddress(): Exception ==> timeout".
	 */
	private fun getFormattedMessage(message: String, error: String? = null): FormattedMessage = run {
		var messageTemp = "$methodName: $message"
		if (error != null)
			messageTemp = "$messageTemp ==> $error"

		FormattedMessage(messageTemp, tag)
	}

	fun d(message : String = "")
	{
		val formattedMessage = getFormattedMessage(message)

		// HUAWEI and G3312 devices get debug logs at info level
		if ((Build.MANUFACTURER == "HUAWEI") or (Build.MODEL == "G3312"))
		{
			if (isDebug)
				Log.i(formattedMessage.tag, formattedMessage.message)
		}
		else
		{
			if (isDebug)
				Log.d(formattedMessage.tag, formattedMessage.message)
		}

		appendLog("${getDate()} DEBUG ${formattedMessage.tag} ${formattedMessage.message}")
	}

	/**
	 * The default error is an empty string rather than null, so the " ==> " separator is added
	 * even when no error text is passed.
	 */
	fun e(message : String, error: String? = "")
	{
		val formattedMessage = getFormattedMessage(message, error)
		if (isDebug)
			Log.e(formattedMessage.tag, formattedMessage.message)

		appendLog("${getDate()} ERROR ${formattedMessage.tag} ${formattedMessage.message}")
	}

	/**
	 * Writes the whole rendered stack trace in place of a method-prefixed message.
	 */
	fun e(exception : Exception)
	{
		if (isDebug)
			exception.printStackTrace()

		appendLog("${getDate()}  ERROR $tag ${convertStackTraceToString(exception)}")
	}

	fun e(throwable : Throwable)
	{
		if (isDebug)
			throwable.printStackTrace()

		appendLog("${getDate()}  ERROR $tag ${convertStackTraceToString(throwable)}")
	}

	fun i(message : String = "")
	{
		val formattedMessage = getFormattedMessage(message)
		if (isDebug)
			Log.i(formattedMessage.tag, formattedMessage.message)

		appendLog("${getDate()} INFO ${formattedMessage.tag} ${formattedMessage.message}")
	}

	/**
	 * Sends output only to Logcat and never to the log file.
	 */
	fun trace(message : String = "")
	{
		val formattedMessage = getFormattedMessage(message)
		if (isDebug)
			Log.i(formattedMessage.tag, formattedMessage.message)
	}

	private fun getDate() : String
	{
		return GlobalUtils.getFormattedDateString()
	}

	/**
	 * Opens the file in append mode for each line, and use closes it, so every line is flushed at
	 * once. An IOException is printed and swallowed.
	 */
	private fun appendLog(text: String)
	{
		try
		{
			if (isLogFileInitialized() == false)
				return

			BufferedWriter(FileWriter(logFile, true)).use { buf ->
				buf.append(text)
				buf.newLine()
			}
		}
		catch (e: IOException)
		{
			e.printStackTrace()
		}
	}

	/**
	 * Captures printStackTrace output, including any cause chain, as text; returns an empty string
	 * if rendering throws.
	 */
	private fun convertStackTraceToString(ex: Exception): String
	{
		try
		{
			val stringWriter = StringWriter()
			ex.printStackTrace(PrintWriter(stringWriter))
			return stringWriter.toString()
		}
		catch (localEx: Exception)
		{
			return ""
		}

	}

	private fun convertStackTraceToString(throwable: Throwable): String
	{
		try
		{
			val stringWriter = StringWriter()
			throwable.printStackTrace(PrintWriter(stringWriter))
			return stringWriter.toString()
		}
		catch (localEx: Exception)
		{
			return ""
		}

	}
}
