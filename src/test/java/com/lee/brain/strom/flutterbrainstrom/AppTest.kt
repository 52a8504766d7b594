/*
 * Robolectric checks of start-up: the application class must be SuperBrainApplication and log its
 * four MiStat set-up lines, and the main activity must send the AppStat start report only once
 * READ_PHONE_STATE is granted.
 */
package com.lee.brain.strom.flutterbrainstrom

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun appStartTurnsOnMiStats() {
        assertTrue(RuntimeEnvironment.getApplication() is SuperBrainApplication)
        // The order is part of the check: URL recording, exception catcher, initialize with the
        // package name, then upload policy.
        assertEquals(listOf("URL auto record enabled", "exception catcher true",
            "initialize com.lee.brain.strom.flutterbrainstrom appId=YOUR_MI_APP_ID appKey=YOUR_MI_APP_KEY channel=unknown",
            "upload policy 4 180000"), logs("MiStat"))
    }

    @Test
    fun mainScreenRegistersPluginAndReportsOnlyWithPhoneState() {
        val denied = Robolectric.setupActivity(MainActivity::class.java)
        // The BinaryMessenger stub also answers notImplemented when no handler is set, so this
        // line only shows that the activity starts without the permission.
        assertEquals("not implemented", denied.send("noSuchMethod").text)
        assertEquals(emptyList<String>(), logs("AppStat"))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Robolectric.setupActivity(MainActivity::class.java)
        // ShadowLog keeps lines from both setups, so this single line shows that the denied
        // activity sent nothing and the granted one sent exactly one report.
        assertEquals(listOf("start report: appId=YOUR_BMOB_APP_ID channel=null"), logs("AppStat"))
    }
}
