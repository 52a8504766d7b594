/*
 * Sets up Xiaomi statistics when the application starts: URL auto-recording and the exception
 * catcher are switched on first, then the SDK is initialized with the install channel and given an
 * upload policy.
 */
package com.lee.brain.strom.flutterbrainstrom

import com.lee.storm.stormutil.AppUtil
import com.xiaomi.mistatistic.sdk.MiStatInterface
import com.xiaomi.mistatistic.sdk.URLStatsRecorder
import io.flutter.app.FlutterApplication

class SuperBrainApplication: FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
        URLStatsRecorder.enableAutoRecord()
        MiStatInterface.enableExceptionCatcher(true)
        val channel = AppUtil.getChannel(this)
        MiStatInterface.initialize(applicationContext, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", channel);
        MiStatInterface.setUploadPolicy(4, 180 * 1000L)
    }
}
