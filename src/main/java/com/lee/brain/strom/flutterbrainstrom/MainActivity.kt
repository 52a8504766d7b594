/*
 * Registers the Flutter plugins when the activity is created. It then asks for storage-write and
 * phone-state permissions, and once phone state is granted it starts Bmob statistics with the
 * install channel.
 */
package com.lee.brain.strom.flutterbrainstrom

import android.Manifest
import android.os.Bundle
import cn.bmob.v3.statistics.AppStat
import com.leon.channel.helper.ChannelReaderUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.flutter.app.FlutterActivity
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)
        //检查权限
        val rxPermission = RxPermissions(this)
        // requestEach emits one result for each permission, so the subscriber runs once per name
        // and branches on it; denied results fall through and do nothing.
        rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE)
                .subscribe {
                    if(it.granted){
                        when {
                            it.name == Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                               //write permission granted
                            }
                            it.name == Manifest.permission.READ_PHONE_STATE -> {
                                //phone state granted
                                AppStat.i("YOUR_BMOB_APP_ID", ChannelReaderUtil.getChannel(this.applicationContext))
                            }
                        }
                    }
                }
    }
}
