/*
 * Waits for DownloadManager downloads to finish and opens the package installer on them. A start
 * intent with ACTION_DOWNLOAD_TASK and a taskId extra records the id and re-registers a completion
 * receiver. A completion broadcast for a recorded id whose file is ready makes the file readable
 * and installs it on a worker thread.
 */
package com.lee.storm.stormutil

import android.app.DownloadManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.lee.strom.stormutil.BroadCastReceiverHelper
import kotlin.concurrent.thread

class StormTaskService:Service(), BroadCastReceiverHelper.OnBroadcastReceiveListener {

    private var downloadReceiverHelper:BroadCastReceiverHelper? = null
    /**
     * Ids are added on each start request and never removed, so one receiver answers for every
     * recorded id.
     */
    var taskIds = mutableListOf<Long>()

    companion object {
        const val ACTION_DOWNLOAD_TASK = "ACTION_LISTEN_DOWNLOAD"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("StormTaskService", "on create")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && ACTION_DOWNLOAD_TASK == intent.action){
            val id = intent.getLongExtra("taskId", -1)
            addDownloadReceiver(id)
        }
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onReceiveBroadcast(intent: Intent?) {
        if (intent?.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE){
            val id:Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (taskIds.contains(id)){
                val filePath = SystemDownloadManager.get().queryFile(this, id)
                // A null path or the "downloading" marker means the file is not ready, so nothing
                // is installed.
                if (filePath == null || filePath == "downloading") return
                // 修改权限后稍等片刻再安装
                thread(start = true) {
                    AppUtil.changePermission(filePath.removePrefix("file://"))
                    Thread.sleep(350)
                    // newTask is true because a service context has no task of its own for the
                    // installer to start in.
                    AppUtil.installApk(this@StormTaskService, filePath, true)
                }
            }
        }
    }

    /**
     * A negative id, including the -1 default for a missing extra, is ignored, and the old
     * receiver is unregistered first so that only one stays registered.
     */
    private fun addDownloadReceiver(taskId:Long){
        if (taskId < 0) return
        downloadReceiverHelper?.unregisterReceiver(this)
        taskIds.add(taskId)
        downloadReceiverHelper = BroadCastReceiverHelper.create()
                .addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .receiveListener(this).registerBroadcast(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadReceiverHelper?.unregisterReceiver(this)
    }
}
