// Stand-in for Xiaomi's analytics URL recorder: the call is logged, nothing is recorded.
package com.xiaomi.mistatistic.sdk;

import android.util.Log;

public class URLStatsRecorder {

    public static void enableAutoRecord() {
        Log.i("MiStat", "URL auto record enabled");
    }
}
