// Stand-in for the Bmob analytics service: the start report is logged, nothing is sent.
package cn.bmob.v3.statistics;

import android.util.Log;

public class AppStat {

    public static void i(String appId, String channel) {
        Log.i("AppStat", "start report: appId=" + appId + " channel=" + channel);
    }
}
