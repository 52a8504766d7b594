/*
 * Robolectric checks of each storm_util channel method on a fresh MainActivity, sent through the
 * DartSide helpers and judged by the Reply's value or text. Signatures are swapped in the shadow
 * PackageManager's package info. The APK path is pointed at a temporary ZIP to set the channel.
 * The MiStat stub's log lines stand for the analytics calls. Failures are read as the error code
 * and message the handler reports.
 */
package com.lee.brain.strom.flutterbrainstrom

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class PluginTest {

    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val packageName = activity.packageName

    /**
     * Replaces the package's signatures in the shadow's mutable package info, so the next
     * getCertificateSHA1 call reads this one.
     */
    private fun signWith(signature: Signature) {
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(packageName).signatures = arrayOf(signature)
    }

    @Test
    fun platformVersion() {
        assertEquals("Android " + Build.VERSION.RELEASE, activity.send("getPlatformVersion").value)
    }

    @Test
    fun certificateSha1() {
        signWith(Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT)))
        // The expected reply is 20 uppercase hex pairs joined by colons, the SHA-1 length.
        assertEquals("9C:C1:C1:C3:85:5C:09:C4:AD:E3:B4:CD:23:B5:08:26:96:67:42:78",
            activity.send("getCertificateSHA1").value)

        // Three bytes that are not a certificate make the call reply with code Sign get fail and
        // message empty.
        signWith(Signature(byteArrayOf(1, 2, 3)))
        assertEquals("error: Sign get fail, empty", activity.send("getCertificateSHA1").text)
    }

    @Test
    fun launchApp() {
        assertEquals(true, activity.send("launchApp", hashMapOf("package" to packageName)).value)
        // The package is this app's own, so the launch intent resolves to its MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // An unknown package gives code open error with a null message.
        assertEquals("error: open error, null", activity.send("launchApp", hashMapOf("package" to "no.such.app")).text)
    }

    @Test
    fun startActivity() {
        // The extras cover each type the standard codec hands over; 1099511627776 is 2^40, above
        // Int range, so it travels as a Long.
        val extra = hashMapOf<String, Any>("b" to true, "s" to "text", "i" to 7, "l" to 1099511627776L, "d" to 0.5)
        val arguments = hashMapOf("action" to Intent.ACTION_VIEW, "package" to "com.other", "class" to "com.other.Main",
            "data" to "https://example.com", "extra" to extra)
        assertEquals(true, activity.send("startActivity", arguments).value)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.other/.Main", intent.component!!.flattenToShortString())
        assertEquals("https://example.com", intent.dataString)
        // The flags must equal exactly FLAG_ACTIVITY_NEW_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        // Map equality compares boxed types too, Integer 7 never equals Long 7, so every extra
        // must keep both its value and its type.
        assertEquals(extra, intent.extras!!.keySet().associateWith { intent.extras!!.get(it) })

        // With only a class name that does not resolve, the reply is open error with a null
        // message.
        assertEquals("error: open error, null", activity.send("startActivity", hashMapOf("class" to "no.such.Class")).text)
    }

    @Test
    fun channelIsTheApkComment() {
        // With no channel found, the reply falls back to unknown.
        assertEquals("unknown", activity.send("getChannel").value)

        val apk = File.createTempFile("app", ".apk")
        // An otherwise empty ZIP whose archive comment is market is enough to set the channel once
        // sourceDir points at it.
        ZipOutputStream(apk.outputStream()).use { it.setComment("market") }
        activity.applicationInfo.sourceDir = apk.path
        assertEquals("market", activity.send("getChannel").value)
    }

    @Test
    fun statisticsEventsReachMiStats() {
        // The setup logs are cleared so that only the seven events' lines are compared.
        ShadowLog.clear()
        val replies = listOf(
            activity.send("addPageStartEvent", hashMapOf("pageName" to "home")),
            activity.send("addPageEndEvent"),
            activity.send("addCalculateEvent", hashMapOf("category" to "c", "tag" to "t", "value" to 5)),
            activity.send("addNumberPropertyEvent", hashMapOf("category" to "c", "tag" to "n", "value" to 1099511627776L)),
            activity.send("addNumberPropertyEvent", hashMapOf("category" to "c", "tag" to "n", "value" to 7)),
            activity.send("addCountEvent", hashMapOf("category" to "c", "tag" to "k")),
            activity.send("addStringPropertyEvent", hashMapOf("category" to "c", "tag" to "s", "value" to "v")))
        assertEquals(List(7) { true }, replies.map { it.value })
        // Both the Long 2^40 and the Integer 7 reach the numeric property event, so the handler
        // accepts either boxed type.
        assertEquals(listOf("page start home", "page end", "calculate c t 5", "numeric property c n 1099511627776",
            "numeric property c n 7", "count c k", "string property c s v"), ShadowLog.getLogsForTag("MiStat").map { it.msg })
    }

    @Test
    fun deviceIdIsKept() {
        val id = activity.send("getDeviceId").value
        assertNotNull(id)
        // A second call must give the same non-null id; the MiStat stub keeps it in
        // SharedPreferences.
        assertEquals(id, activity.send("getDeviceId").value)
    }

    @Test
    fun otherMethodIsNotImplemented() {
        assertEquals("not implemented", activity.send("noSuchMethod").text)
    }

    private companion object {
        const val CERTIFICATE = "MIIBMDCB16ADAgECAggIp2eirfEGmzAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwFhMCAXDTI2MTIxNzIyNTA1MVoYDzIxMjYxMTIzMjI1" +
            "MDUxWjAMMQowCAYDVQQDEwFhMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAErpfPXDTysLzb4Jn5wSFWkvNpVTnMNqQRMkEYPLNHz/9jP6Wb" +
            "eylgj1WFq8XF5rYjHsAMlda/cjA7RyFGnJBvVaMhMB8wHQYDVR0OBBYEFG/i7ZnleVzp1eEzE9A9azRaUjNEMAoGCCqGSM49BAMCA0gAMEUC" +
            "IQClgI+OrJoK6ErDc62KSkc/JlprViDTPXRUOOliYZ6fmAIgdDBdf5gQ70iM+efp1soCiMeZyqAO/oHoQDzRVfVS5Tk="
    }
}
