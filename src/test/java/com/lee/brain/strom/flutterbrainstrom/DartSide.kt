package com.lee.brain.strom.flutterbrainstrom

import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/** The Dart side's part: one call sent on "storm_util" and the reply it gets. */
class Reply : MethodChannel.Result {
    var value: Any? = null
    var text = "no reply"

    override fun success(result: Any?) {
        value = result
        text = "success: $result"
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        text = "error: $errorCode, $errorMessage"
    }

    override fun notImplemented() {
        text = "not implemented"
    }
}

fun FlutterActivity.send(method: String, arguments: Any? = null) =
    Reply().also { messenger.send("storm_util", MethodCall(method, arguments), it) }

/** Arguments as Flutter's standard codec hands them over: Integer, Long, Double, String, Boolean, HashMap, null. */
fun codec(json: Any?): Any? = when (json) {
    JSONObject.NULL -> null
    is JSONObject -> json.keys().asSequence().associateWithTo(HashMap()) { codec(json.get(it)) }
    else -> json
}
