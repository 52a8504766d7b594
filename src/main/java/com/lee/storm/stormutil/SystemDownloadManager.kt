/*
 * Wraps the system DownloadManager behind one shared instance held in the companion object.
 * startDownload first asks resolveEnable whether the system downloads provider package is usable,
 * then opens the URL in a viewing activity, shows a dialog leading to that package's settings
 * page, or enqueues a request. downloadFile enqueues straight into the public Downloads folder.
 * queryFile takes an id returned by either enqueue call and turns it into a local path, URI or
 * status marker. get rebuilds the instance after destroy has cleared it.
 */
package com.lee.storm.stormutil

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.webkit.MimeTypeMap

class SystemDownloadManager private constructor() {

    private val TAG = javaClass.simpleName

    companion object {
        /**
         * Created eagerly but nullable, so destroy can drop it and the next get builds a new one.
         */
        private var instance : SystemDownloadManager? = SystemDownloadManager()

        fun get() : SystemDownloadManager{
            if (instance==null){
                instance=SystemDownloadManager()
            }
            return instance!!
        }

        fun destroy(){
            // Needs a live instance; two destroy calls with no get between them reach the !! with
            // null.
            instance!!.release();
            instance = null
        }

        /**
         * Returns 1 when enabled, 0 when disabled, and -1 when the lookup throws, for example when
         * the package is not installed; startDownload branches on these three values.
         */
        private fun resolveEnable(context: Context): Int {
            val enable: Int
            try {
                val state = context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
                // Above JELLY_BEAN_MR2, DISABLED_UNTIL_USED also counts as disabled. DEFAULT and
                // ENABLED states give 1.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    enable = if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
                    // 禁用状态包括3种
                        0
                    else
                        1
                } else {
                    enable = if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                    // 禁用状态包括2种
                        0
                    else
                        1
                }
                return enable
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }

        }
    }

    /**
     * Returns -100 after the viewing fallback and -1 after the disabled dialog or any caught
     * exception; otherwise it returns the DownloadManager id. A -1 therefore does not tell the
     * dialog case from a failure.
     */
    fun startDownload(context: Context, url: String): Long {
        try {
            val downloadManagerEnable = resolveEnable(context)
            Log.d(TAG,"downloadManagerEnable "+downloadManagerEnable)

            if (downloadManagerEnable<0){
                //DownloadManager获取不能,直接使用浏览器进行下载
                try {
                    val viewIntent = Intent()
                    viewIntent.action = Intent.ACTION_VIEW
                    viewIntent.data = Uri.parse(url)
                    // If no activity can open the URL, the exception is only printed and the
                    // method still returns -100.
                    context.startActivity(viewIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return -100
            }else if(downloadManagerEnable==0){
                //DownloadManager被禁用了
                val  builder = AlertDialog.Builder(context)
                builder.setMessage("检测到系统下载管理被禁用，前往设置启用下载功能？")
                // The dialog has only a positive button, so closing it any other way does nothing;
                // the context must be able to host a dialog.
                builder.setPositiveButton("立即前往", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        enableDownloadManager(context)
                    }
                })

                builder.create().show()

                // The download is not retried after the user enables the provider; the caller must
                // call again.
                return -1
            }else{
                //DownloadManager可用
                //获取DownloadManager服务
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                //创建请求
                val uri = Uri.parse(url)
                val request = DownloadManager.Request(uri)
                // 设置允许使用的网络类型，这里是移动网络和wifi都可以
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                // 在系统下载界面中显示
                request.setVisibleInDownloadsUi(true)
                // 下载时及完成后，通知栏显示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Keeps the notification both while running and after completion.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                }
                // 将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
                // 通过该id可以取消任务，重启任务等等
                return downloadManager.enqueue(request)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when the try block throws.
        return -1
    }

    /**
     * 使用DownloadManager下载
     *
     * @param context
     * @param url
     * @param fileName 文件名，例如 storm.apk
     */

    fun downloadFile(context: Context, url: String, fileName: String): Long {
        // Unlike startDownload, there is no enabled check and no catch, so failures reach the
        // caller.
        val request = DownloadManager.Request(Uri.parse(url))
        request.setAllowedOverRoaming(false)

        // Guessed from the URL's extension, e.g. ".../storm.apk" gives "apk" and the matching APK
        // type; an unknown extension yields null.
        val mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
        request.setMimeType(mimeString)
        // VISIBLE shows the notification only while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setVisibleInDownloadsUi(true)
        // The file lands as Downloads/fileName, and the same name is used as the title.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        request.setTitle(fileName)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return downloadManager.enqueue(request)
    }

    /**
     * 启用系统DownloadManager
     */
    private fun enableDownloadManager(context: Context?) {
        // A null context makes this a no-op.
        if (context == null) {
            return
        }
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:com.android.providers.downloads")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // Falls back to the general application list; this second start is not guarded.
            context.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
        }

    }

    /**
     * 判断文件的下载状态，并返回该文件的下载路径
     */
    fun queryFile(context: Context?,id: Long): String? {
        // Returns null for a null context or an id with no row, "downloading" for any status other
        // than successful, including failed or paused, else a location string.
        if (context == null) {
            return null
        }
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(id)
        // use closes the cursor on every return path.
        downloadManager.query(query).use { cursor ->
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // From HONEYCOMB up to, but not including, N, this returns a filesystem path;
                    // otherwise it returns a URI string, so callers must handle both forms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
                    } else {
                        return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    }
                } else {
                    //没有下载成功
                    return "downloading"
                }
            }
        }
        return null
    }

    /**
     * Currently does nothing, but destroy calls it before dropping the instance.
     */
    private fun release(){

    }

}
