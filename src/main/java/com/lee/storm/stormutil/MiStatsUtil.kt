/*
 * Thin static wrappers that pass device-id lookups, page timing and counted, calculated and
 * property events straight to MiStatInterface, adding no checks or logic of their own.
 */
package com.lee.storm.stormutil

import android.content.Context
import com.xiaomi.mistatistic.sdk.MiStatInterface

class MiStatsUtil {

    companion object {

        fun getDeviceId(context: Context): String?{
           return MiStatInterface.getDeviceID(context)
        }

        /**
         * addPageEndEvent takes no page name, so this call is the only place where the page is
         * named.
         */
        fun addPageStartEvent(context: Context, pageName: String){
            MiStatInterface.recordPageStart(context, pageName)
        }

        fun addPageEndEvent(){
            MiStatInterface.recordPageEnd()
        }

        fun addCalculateEvent(category: String, tag:String, value: Long){
            MiStatInterface.recordCalculateEvent(category, tag, value)
        }

        fun addCountEvent(category: String, tag:String){
            MiStatInterface.recordCountEvent(category, tag)
        }


        fun addStringPropertyEvent(category:String, tag: String, value: String){
            MiStatInterface.recordStringPropertyEvent(category, tag, value)
        }

        fun addNumberPropertyEvent(category: String, tag: String, value: Long){
            MiStatInterface.recordNumericPropertyEvent(category, tag, value)
        }
    }

}
