package com.lee.brain.strom.flutterbrainstrom

import android.Manifest
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start, run only by the README's start command: the app from its manifest as the phone starts it,
 * both permissions granted as at the dialog, then the Dart side sends each line of the file named by
 * -Dcalls (a method, then optionally a JSON object of arguments) and prints the reply.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        File(System.getProperty("calls")).forEachLine { line ->
            val method = line.trim().substringBefore(' ')
            val json = line.trim().substringAfter(' ', "")
            if (method.isNotEmpty()) {
                val reply = activity.send(method, if (json.isEmpty()) null else codec(JSONObject(json)))
                println("$method -> ${reply.text}")
            }
        }
    }
}
