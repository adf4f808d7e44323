/*
 * Drives SubmitContentManager's text, photo and video submits end to end against SubmitServer, run
 * as a separate JVM. The tests check both the LiveData values reported and the lines the server
 * prints. Server output is collected on a background thread. waitFor polls a condition while
 * idling the main looper, so work queued there runs and observers see it. Each test starts its own
 * server and the @After method kills it.
 */
package com.obvizo.v2.core.submit.manager

import android.os.Looper

import com.obvizo.v2.core.common.utils.network.GBFileToUpload

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Submits as a caller does, against the stand-in server in stubs/, started on this machine. */
@RunWith(RobolectricTestRunner::class)
class SubmitContentManagerTest {
    private var server: Process? = null
    private val printed = CopyOnWriteArrayList<String>()

    private fun startServer() {
        // Runs the Java source file directly with the test JVM's own java; the relative path needs
        // the project root as working directory, and stderr is merged into the one stream read
        // below.
        server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SubmitServer.java").redirectErrorStream(true).start()
        // A reader thread drains output into the CopyOnWriteArrayList, so the server never blocks
        // on a full pipe and tests can scan the list while it grows.
        Thread { server!!.inputStream.bufferedReader().forEachLine { printed.add(it) } }.start()
        // Returns only once the listening line appears, that is after the port is bound.
        waitFor { printed.any { it.startsWith("listening") } }
    }

    @After
    fun stopServer() {
        // destroy then waitFor, so the port is free before the next test binds it; a test that
        // never started a server skips both.
        server?.destroy()
        server?.waitFor()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Runs tasks queued on the main looper, which otherwise wait under Robolectric.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun submit(submit: () -> Unit): List<SubmitStateType> {
        // Called before observing; the text test expects the first observed value to be UNKNOWN.
        SubmitContentManager.initManager()
        val statuses = mutableListOf<SubmitStateType>()
        SubmitContentManager.submitsStateStatusLiveData().observeForever { statuses.add(it) }
        submit()
        // Waits for a FINISH state while keeping every earlier value, so the whole sequence can be
        // compared.
        waitFor { statuses.last() == SubmitStateType.FINISH_SUCCESS || statuses.last() == SubmitStateType.FINISH_ERROR }
        return statuses
    }

    @Test
    fun textSubmitReachesTheServerAndGivesEachStatusOnce() {
        startServer()
        val statuses = submit { SubmitContentManager.doSubmitText("Night shift notes", "Ann", "12") }
        assertEquals(listOf(SubmitStateType.UNKNOWN, SubmitStateType.IN_PROGRESS, SubmitStateType.FINISH_SUCCESS), statuses)
        assertTrue(printed.any { it.startsWith("submitItem section 12 ") && it.contains("submit_text=Night shift notes")
                && it.contains("submit_user=Ann") && it.contains("submit_item=text") && it.contains("platform=android") })
    }

    @Test
    fun photoAndVideoUploadTheFileWithProgressThenSubmitItsObject() {
        startServer()
        // A .heic name has no known MIME mapping: the upload falls back to the content type set for the file
        for ((name, type) in listOf("photo.heic" to SubmitItemType.PHOTO, "clip.mov" to SubmitItemType.VIDEO)) {
            // Fills 50000 bytes with values that count up and wrap, so the stored copy can be
            // compared byte for byte and the copy spans several 8192-byte reads.
            val file = File.createTempFile("upload", name).apply { writeBytes(ByteArray(50000) { it.toByte() }) }
            val progress = mutableListOf<Int>()
            SubmitContentManager.initManager()
            SubmitContentManager.submitsProgressLiveData().observeForever { progress.add(it) }
            val statuses = submit {
                if (type == SubmitItemType.PHOTO) SubmitContentManager.doSubmitPhoto(GBFileToUpload(file), "7", "Ward", "Ann")
                else SubmitContentManager.doSubmitVideo(GBFileToUpload(file), "7", "Ward", "Ann")
            }
            assertEquals(SubmitStateType.FINISH_SUCCESS, statuses.last())
            // Progress must never go down and must end at 100.
            assertEquals(progress.sorted(), progress)
            assertEquals(100, progress.last())
            // The server prints the saved path after " bytes at ", which gives both the stored
            // copy and its object name.
            val upload = printed.last { it.startsWith("uploadFile") && it.contains("type=${type.value}") }
            assertTrue(upload.contains("mimeType=" + if (type == SubmitItemType.PHOTO) "image/png" else "video/quicktime"))
            assertArrayEquals(file.readBytes(), File(upload.substringAfter(" bytes at ")).readBytes())
            val objectName = File(upload.substringAfter(" bytes at ")).name
            // The stand-in takes the object only with the cookie of the session that uploaded it
            assertTrue(printed.any { it.contains("submit_object_name=$objectName") && it.endsWith("-> ok") })
        }
    }

    @Test
    fun noServerOrAStatOtherThanOkEndsInError() {
        // Nothing listens yet, so this submit fails to connect and must end in FINISH_ERROR.
        assertEquals(SubmitStateType.FINISH_ERROR, submit { SubmitContentManager.doSubmitText("Hello", "Ann", "12") }.last())
        startServer()
        // Empty text with no object makes the server answer empty_item, which must also end in
        // FINISH_ERROR.
        assertEquals(SubmitStateType.FINISH_ERROR, submit { SubmitContentManager.doSubmitText("", "Ann", "12") }.last())
        assertTrue(printed.last().endsWith("-> empty_item"))
    }
}
