/*
 * Companion helpers for opening screens and apps, installing a downloaded APK and reading the
 * install channel. Each launcher builds an Intent from its arguments and reports whether
 * startActivity ran without throwing. The download service calls changePermission before
 * installApk so that the installer can read the file.
 */
package com.lee.storm.stormutil

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import com.leon.channel.helper.ChannelReaderUtil
import java.io.File
import java.io.IOException

class AppUtil {

    companion object {

        fun changePermission(path: String){
            // Runs chmod 666 as a separate process and blocks until it exits; an IOException from
            // exec is only printed, so the caller cannot tell whether the mode changed.
            val cmd = arrayOf("chmod", "666", path)
            try {
                Runtime.getRuntime().exec(cmd).run { waitFor(); destroy() }//修改文件为可读
            }catch (e: IOException){
                e.printStackTrace();
            }
        }

        fun installApk(context: Context, path: String){
            installApk(context, path, false)
        }


        fun installApk(context: Context?, path: String, newTask:Boolean){
            if (context == null){
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)

            if (newTask) { // 如果 cxt 不是 Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // judge clean uri
            var apk = path
            if (path.startsWith("file://")) {
                apk = path.replace("file://", "")
            }
            val uri:Uri
            val apkFile = File(apk)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uri = FileProvider.getUriForFile(context, "com.lee.strom.stormutil.fileProvider", apkFile)
            }else {
                uri  = Uri.fromFile(apkFile)
            }

            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive")
            context.startActivity(intent)

        }



        /**
         * A null data leaves the intent without a Uri, and a null context skips the launch but
         * still returns true.
         */
        fun startActivity(context: Context?, action: String, data: Uri?): Boolean {
            try {
                val intent = Intent(action)
                // 设置 Uri
                if (data != null) {
                    intent.data = data
                }
                // 启动 Activity
                context?.startActivity(intent)
                return true
            } catch (ignored: Exception) {
            }
            return false
        }


        fun startActivity(context: Context?, cls: Class<Any>, data: Uri?): Boolean {
            try {
                val intent = Intent(context,cls)
                // 设置 Uri
                if (data != null) {
                    intent.data = data
                }
                // 启动 Activity
                context?.startActivity(intent)
                return true
            } catch (ignored: Exception) {
            }
            return false
        }


        fun launchApp(context: Context?, packageName: String?): Boolean {
            try {
                context?.startActivity(context.packageManager.getLaunchIntentForPackage(packageName))
            } catch (e: Exception) {
                return false
            }

            return true
        }

        /**
         * The intent base is chosen in this order: the action if given, else an explicit class
         * loaded by name when only cls is set, else an empty intent. With no action, packageName
         * "p" and cls "p.Main", an empty intent gets the component p/p.Main.
         */
        fun startActivity(context: Context?, action: String?, packageName: String?, cls: String?, data: String?, extra:Map<String, Any>?): Boolean {
            try {
                // 设置启动动作
                val intent: Intent = if (action != null) {
                    Intent(action)
                } else if (packageName == null && cls != null){
                    // Class.forName throws when cls cannot be loaded, which lands in the catch and
                    // returns false.
                    Intent(context,Class.forName(cls));
                } else {
                    Intent()
                }

                if (packageName != null && cls != null) {
                    // 设置启动组件
                    intent.component = ComponentName(packageName, cls)
                } else if (packageName != null) {
                    intent.setPackage(packageName)
                }
                // 设置 Uri
                if (data!= null) {
                    intent.data = Uri.parse(data)
                }
                if (extra != null){
                    // Only Boolean, String, Int, Long and Double values are copied; values of any
                    // other type are dropped without an error.
                    for((k, v) in extra){
                        if (v is Boolean) intent.putExtra(k, v)
                        if (v is String) intent.putExtra(k, v)
                        if (v is Int) intent.putExtra(k, v)
                        if (v is Long) intent.putExtra(k, v)
                        if (v is Double) intent.putExtra(k, v)
                    }
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // 启动 Activity
                //如果是服务里调用，必须加入new task标识
                context?.startActivity(intent)
                return true
            } catch (ignored: Exception) {
            }
            return false
        }


        /**
         * Never returns null, because a missing channel becomes "unknown".
         */
        fun getChannel(context:Context?):String?{
             val channel = ChannelReaderUtil.getChannel(context)
            if (channel == null) return "unknown"
            return channel
        }
    }
}
