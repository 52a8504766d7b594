// Stand-in for Xiaomi's analytics service: each call is logged with its values, nothing is sent.
// The device id is made once and kept in the app's SharedPreferences.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MiStatInterface {

    private static final String TAG = "MiStat";

    public static void initialize(Context context, String appId, String appKey, String channel) {
        Log.i(TAG, "initialize " + context.getPackageName() + " appId=" + appId + " appKey=" + appKey + " channel=" + channel);
    }

    public static void enableExceptionCatcher(boolean enable) {
        Log.i(TAG, "exception catcher " + enable);
    }

    public static void setUploadPolicy(int policy, long interval) {
        Log.i(TAG, "upload policy " + policy + " " + interval);
    }

    public static void recordPageStart(Context context, String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static void recordPageEnd() {
        Log.i(TAG, "page end");
    }

    public static void recordCalculateEvent(String category, String key, long value) {
        Log.i(TAG, "calculate " + category + " " + key + " " + value);
    }

    public static void recordCountEvent(String category, String key) {
        Log.i(TAG, "count " + category + " " + key);
    }

    public static void recordStringPropertyEvent(String category, String key, String value) {
        Log.i(TAG, "string property " + category + " " + key + " " + value);
    }

    public static void recordNumericPropertyEvent(String category, String key, long value) {
        Log.i(TAG, "numeric property " + category + " " + key + " " + value);
    }

    public static String getDeviceID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mistat", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
