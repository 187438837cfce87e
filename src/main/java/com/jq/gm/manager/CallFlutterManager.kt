/*
 * Sends ad callback maps to Dart over the "ad" method channel.
 */
package com.jq.gm.manager

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

object CallFlutterManager {

    var binaryMessenger: BinaryMessenger? = null
    /**
     * Rebuilt on every access; throws while binaryMessenger is null.
     */
    private val adChannel get() = MethodChannel(binaryMessenger!!, "ad")

    fun onAdCallBack(args: Map<String, Any>) {
        adChannel.invokeMethod("onAdCallBack", args)
    }

}
