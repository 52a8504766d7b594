/*
 * Answers calls from the Dart side on the "storm_util" method channel, choosing a branch by method
 * name and forwarding to helper utilities for signing, downloads, app launching, the app channel,
 * statistics events and the device id. The activity given at registration is the only shared
 * state; branches use it or its application context. Each branch replies exactly once through the
 * result, with success, an error or notImplemented for unknown names. Branches that need a value
 * reply with an error when the helper returns an empty one.
 */
package com.lee.strom.stormutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lee.storm.stormutil.AppUtil;
import com.lee.storm.stormutil.MiStatsUtil;
import com.lee.storm.stormutil.SignUtil;
import com.lee.storm.stormutil.StormTaskService;
import com.lee.storm.stormutil.SystemDownloadManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class StormUtilPlugin implements MethodChannel.MethodCallHandler {

    private Activity activity;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The channel name must match the one the Dart side uses.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "storm_util");
        channel.setMethodCallHandler(new StormUtilPlugin(registrar.activity()));
    }

    private StormUtilPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "getCertificateSHA1":
                // A null or empty signature yields an error reply instead of an empty string.
                String sha1 = SignUtil.Companion.getCertificateSHA1(activity);

                if (!TextUtils.isEmpty(sha1)) {
                    result.success(sha1);
                    return;
                }
                result.error("Sign get fail", "empty", null);
                break;

            case "downloadFile":
                String url = call.argument("url");
                // The url is required; without it the call ends here with an error reply.
                if (url == null) {
                    result.error("invalid url", "invalid url", null);
                    return;
                }
                String fileName = call.argument("fileName");
                if (fileName == null) {
                    fileName = url.substring(url.lastIndexOf("/"));
                }
                // The id from the download manager is sent to the service as "taskId" and also
                // returned to Dart, so both sides refer to the same download.
                long downloadId = SystemDownloadManager.Companion.get().downloadFile(activity.getApplicationContext(), url, fileName);
                Intent intent = new Intent(activity, StormTaskService.class);
                intent.setAction(StormTaskService.ACTION_DOWNLOAD_TASK);
                intent.putExtra("taskId", downloadId);
                activity.startService(intent);
                result.success(downloadId);
                break;

            case "launchApp":
                String pkg = call.argument("package");
                // The package name is passed on as received, even when absent.
                if (AppUtil.Companion.launchApp(activity, pkg)) {
                    result.success(true);
                } else {
                    result.error("open error", null, null);
                }

                break;

            // The braces scope the locals declared here; pkg is reused from the launchApp branch
            // because switch cases share one scope.
            case "startActivity": {
                String action = call.argument("action");
                pkg = call.argument("package");
                String cls = call.argument("class");
                String data = call.argument("data");
                Map<String, Object> extra = call.argument("extra");
                Log.d("lll", "extra:" + extra);
                // Any exception from starting the activity gets the same "open error" reply as a
                // false result, so Dart always receives an answer.
                try {
                    if (AppUtil.Companion.startActivity(activity, action, pkg, cls, data, extra)) {
                        result.success(true);
                    } else {
                        result.error("open error", null, null);
                    }
                } catch (Exception e) {
                    result.error("open error", null, null);
                }
                break;
            }

            case "getChannel":
                String channel = AppUtil.Companion.getChannel(activity.getApplicationContext());
                if (TextUtils.isEmpty(channel)) {
                    result.error("empty", null, null);
                    return;
                }
                result.success(channel);
                break;

            case "addPageStartEvent":
                String pageName = call.argument("pageName");
                // Page start needs the activity, while page end takes no arguments, so the end
                // event is paired with whichever start came before.
                MiStatsUtil.Companion.addPageStartEvent(activity, pageName);
                result.success(true);
                break;

            case "addPageEndEvent":
                MiStatsUtil.Companion.addPageEndEvent();
                result.success(true);
                break;

            case "addCalculateEvent":
                String category = call.argument("category");
                String tag = call.argument("tag");
                // Read as Number because a Dart integer may arrive as Integer or Long; longValue
                // handles both.
                Number value = call.argument("value");
                MiStatsUtil.Companion.addCalculateEvent(category, tag, value.longValue());
                result.success(true);
                break;

            case "addCountEvent":
                // category and tag reuse variables declared in the previous branch, since all
                // cases share the switch scope.
                category = call.argument("category");
                tag = call.argument("tag");
                MiStatsUtil.Companion.addCountEvent(category, tag);
                result.success(true);
                break;

            case "addStringPropertyEvent":
                category = call.argument("category");
                tag = call.argument("tag");
                String val = call.argument("value");
                MiStatsUtil.Companion.addStringPropertyEvent(category, tag, val);
                result.success(true);
                break;

            case "addNumberPropertyEvent":
                category = call.argument("category");
                tag = call.argument("tag");
                value = call.argument("value");
                MiStatsUtil.Companion.addNumberPropertyEvent(category, tag, value.longValue());
                result.success(true);
                break;

            case "getDeviceId":
                // A null or empty id gives an error reply.
                String did = MiStatsUtil.Companion.getDeviceId(activity.getApplicationContext());
                if (!TextUtils.isEmpty(did)) {
                    result.success(did);
                } else {
                    result.error("empty", null, null);
                }
                break;

            default:
                // Unknown method names report notImplemented so Dart gets a missing-method result
                // rather than no reply.
                result.notImplemented();
                break;
        }
    }
}
