/*
 * Robolectric checks of two helpers called directly rather than over the channel. One is
 * BroadCastReceiverHelper's builder: when it refuses to register, what its filter lets through,
 * and re-registering after unregister. The other is the intent AppUtil.startActivity builds from
 * action, package and class.
 */
package com.lee.brain.strom.flutterbrainstrom

import android.content.Intent
import android.net.Uri
import com.lee.storm.stormutil.AppUtil
import com.lee.strom.stormutil.BroadCastReceiverHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun broadcastReceiverHelper() {
        // A helper built with nothing set throws on registerBroadcast.
        assertThrows(RuntimeException::class.java) { BroadCastReceiverHelper.create().registerBroadcast(app) }

        val received = mutableListOf<Intent>()
        val helper = BroadCastReceiverHelper.create().addAction("A").schema("package")
            .receiveListener { received.add(it) }.registerBroadcast(app)
        // Registering the same helper a second time also throws.
        assertThrows(RuntimeException::class.java) { helper.registerBroadcast(app) }

        app.sendBroadcast(Intent("A"))
        app.sendBroadcast(Intent("A", Uri.parse("package:x")))
        ShadowLooper.idleMainLooper()
        // With schema package the filter matches only intents with package: data, so the plain
        // Intent A is not received.
        assertEquals(listOf("package:x"), received.map { it.dataString })

        helper.unregisterReceiver(app)
        // After unregistering, the same helper can register again and receives again.
        helper.registerBroadcast(app)
        app.sendBroadcast(Intent("A", Uri.parse("package:y")))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("package:x", "package:y"), received.map { it.dataString })
    }

    private fun started(action: String?, pkg: String?, cls: String?): Intent {
        assertEquals(true, AppUtil.startActivity(app, action, pkg, cls, null, null))
        // Every start must carry exactly FLAG_ACTIVITY_NEW_TASK.
        return shadowOf(app).nextStartedActivity.also { assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, it.flags) }
    }

    @Test
    fun startActivityBuildsItsIntent() {
        assertEquals("A", started("A", null, null).action)
        assertEquals("com.other/.Main", started(null, "com.other", "com.other.Main").component!!.flattenToShortString())
        // A class given without a package gets the app's own package in the component.
        assertEquals("${app.packageName}/.MainActivity",
            started(null, null, MainActivity::class.java.name).component!!.flattenToShortString())
        val packageOnly = started(null, "com.other", null)
        // A package with no class sets only the intent's package and leaves the component null.
        assertEquals("com.other" to null, packageOnly.`package` to packageOnly.component)
    }
}
