package com.privoria.phone2phone

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Two phones, each the app in its own JVM under Robolectric, inside its own network namespace
 * (made by .ci/run: p2p-sender and p2p-receiver, joined by a veth pair named wlan0 on each side).
 */
class TwoPhonesTest {

    private fun play(scenario: String) {
        // Wiped per scenario, so the logs in it come from this run only.
        val dir = File("target/phones/$scenario").absoluteFile.apply { deleteRecursively(); mkdirs() }
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Maven Surefire puts the test class path in surefire.test.class.path; java.class.path
        // serves when run otherwise.
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val phones = listOf("p2p-sender" to SenderPhone::class, "p2p-receiver" to ReceiverPhone::class).map { (namespace, phone) ->
            ProcessBuilder("ip", "netns", "exec", namespace, java, "-Drobolectric.usePreinstrumentedJars=false",
                "--add-opens", "java.base/java.io=ALL-UNNAMED", "-Dphones.dir=$dir", "-Dphone.scenario=$scenario",
                "-cp", classPath, "org.junit.runner.JUnitCore", phone.java.name)
                .redirectErrorStream(true).redirectOutput(File(dir, "${phone.simpleName}.log")).start()
        }
        // Each phone gets its own ten minutes in turn, so up to twenty minutes in all.
        phones.forEach { it.waitFor(10, TimeUnit.MINUTES) }
        phones.forEachIndexed { index, phone ->
            if (phone.isAlive) phone.destroyForcibly()
            // A nonzero exit fails the scenario; each phone's output is in its log file in that
            // directory.
            assertEquals("phone $index: see ${dir}", 0, phone.exitValue())
        }
    }

    @Test
    fun wholeTransfer() = play("transfer")

    @Test
    fun cancelFromTheReceiver() = play("cancel-receiver")

    @Test
    fun cancelFromTheSender() = play("cancel-sender")

    @Test
    fun connectionLost() = play("lost")
}
