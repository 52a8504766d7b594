/*
 * Robolectric checks of downloads through the shadow DownloadManager. The downloadFile channel
 * call queues a request and starts StormTaskService with its id. A completion broadcast for a
 * followed id with a successful status then leads to an install intent for the file. The helpers
 * set a queued request's status, broadcast ACTION_DOWNLOAD_COMPLETE and drain the main looper, and
 * the started activity is polled for a bounded time. Other cases cover unfollowed and failed
 * downloads, a running download's query, a missing url, and a downloads provider that is absent,
 * present or disabled.
 */
package com.lee.brain.strom.flutterbrainstrom

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import com.lee.storm.stormutil.StormTaskService
import com.lee.storm.stormutil.SystemDownloadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    /**
     * Each test gets a fresh MainActivity from setupActivity, so the channel calls below reach the
     * handler it sets up.
     */
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val app = shadowOf(activity.application)
    private val downloads = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Builds the service with the given intent and runs onCreate, then onStartCommand with flags 0
     * and start id 1. It returns the service object so a test can read its taskIds.
     */
    private fun startService(intent: Intent) =
        Robolectric.buildService(StormTaskService::class.java, intent).create().startCommand(0, 1).get()

    /**
     * The DownloadManager shadow finds the queued Request by id, and the second shadowOf exposes
     * its uri, destination and settable status.
     */
    private fun request(id: Long) = shadowOf(shadowOf(downloads).getRequest(id))

    private fun complete(id: Long, status: Int) {
        // The status is set first so that it is already in place when the completion broadcast is
        // handled.
        request(id).setStatus(status)
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Robolectric delivers the broadcast through the main looper, so idling it runs the
        // receivers before any check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls the application shadow every 50 ms until an activity start shows up or waitMillis
     * passes. Null means none came; with 1000 it gives up after about 20 polls.
     */
    private fun nextStartedActivity(waitMillis: Long): Intent? {
        val end = System.currentTimeMillis() + waitMillis
        while (System.currentTimeMillis() < end) {
            app.nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun downloadFileThenInstall() {
        // As on a phone, the public folders lie in external storage, where the FileProvider paths point.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // The reply value is the DownloadManager id; the cast assumes the call succeeded.
        val id = activity.send("downloadFile", hashMapOf("url" to "https://example.com/files/app.apk")).value as Long
        val request = request(id)
        assertEquals("https://example.com/files/app.apk", request.uri.toString())
        // No fileName argument was sent, yet the destination still ends in app.apk, the url's last
        // path segment.
        assertEquals("app.apk", request.destination.lastPathSegment)
        val serviceIntent = app.nextStartedService
        // downloadFile also starts StormTaskService with the new id as the long extra taskId; -1
        // is only the fallback if the extra is missing.
        assertEquals(id, serviceIntent.getLongExtra("taskId", -1))

        startService(serviceIntent)
        // The shadow DownloadManager writes no file, so the test creates an empty one at the
        // request's destination before completing it.
        val apk = File(request.destination.path!!).apply { parentFile!!.mkdirs(); createNewFile() }
        complete(id, DownloadManager.STATUS_SUCCESSFUL)
        val install = nextStartedActivity(5000)!!
        // After a successful completion the file is readable and writable by owner, group and
        // others.
        assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())))
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file is handed over as a content URI under the com.lee.strom.stormutil.fileProvider
        // authority, and the flags grant the installer read access to it.
        assertEquals("content://com.lee.strom.stormutil.fileProvider/download/app.apk", install.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags)
    }

    @Test
    fun serviceIgnoresDownloadsItDoesNotFollow() {
        val service = startService(Intent(StormTaskService.ACTION_DOWNLOAD_TASK).putExtra("taskId", -1L))
        // A start with taskId -1 leaves the service following no ids.
        assertEquals(emptyList<Long>(), service.taskIds)

        val followed = SystemDownloadManager.get().downloadFile(activity, "https://example.com/a.apk", "a.apk")
        val other = SystemDownloadManager.get().downloadFile(activity, "https://example.com/b.apk", "b.apk")
        // Two downloads are queued, but the service is started only for the first, so the second's
        // success starts no activity within the one second waited.
        startService(Intent(StormTaskService.ACTION_DOWNLOAD_TASK).putExtra("taskId", followed))
        complete(other, DownloadManager.STATUS_SUCCESSFUL)
        assertNull(nextStartedActivity(1000))

        // A followed download that failed is not installed, and nothing crashes.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The default uncaught handler is swapped to collect any crash during the failed
        // completion. It is restored in finally so that later tests keep the original.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            complete(followed, DownloadManager.STATUS_FAILED)
            assertNull(nextStartedActivity(1000))
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun queryFileOfUnfinishedDownload() {
        val id = SystemDownloadManager.get().downloadFile(activity, "https://example.com/a.apk", "a.apk")
        request(id).setStatus(DownloadManager.STATUS_RUNNING)
        // A RUNNING status makes queryFile return the string downloading.
        assertEquals("downloading", SystemDownloadManager.get().queryFile(activity, id))
    }

    @Test
    fun downloadFileWithoutUrl() {
        // With no url, the error code and message are both invalid url; Reply's text joins them
        // with a comma.
        assertEquals("error: invalid url, invalid url", activity.send("downloadFile", hashMapOf("fileName" to "a.apk")).text)
    }

    @Test
    fun startDownloadFollowsTheProviderState() {
        val manager = SystemDownloadManager.get()
        // Until the downloads provider package exists in the shadow PackageManager, startDownload
        // returns -100 and starts an activity for the url itself.
        assertEquals(-100L, manager.startDownload(activity, "https://example.com/a.apk"))
        assertEquals("https://example.com/a.apk", app.nextStartedActivity.dataString)

        val provider = "com.android.providers.downloads"
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = provider })
        // With the provider installed, it queues a request and returns its id, here 0, the
        // shadow's first id.
        assertEquals(0L, manager.startDownload(activity, "https://example.com/a.apk"))
        assertEquals("https://example.com/a.apk", request(0).uri.toString())

        activity.packageManager.setApplicationEnabledSetting(provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        // With the provider disabled, it returns -1 and shows a dialog whose positive button opens
        // the provider's application details settings.
        assertEquals(-1L, manager.startDownload(activity, "https://example.com/a.apk"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The looper is idled after the click so that any work the click posts runs before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = app.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:$provider", settings.dataString)
    }
}
