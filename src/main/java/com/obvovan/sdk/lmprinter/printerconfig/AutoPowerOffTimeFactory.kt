/*
 * Builds an AutoPowerOffTime by sending the request to native code as JSON and decoding the native
 * JSON reply into a CreateResult. create first routes logging into a new list. It then serializes
 * the model ID and minute values, calls the native function and deserializes the reply. The
 * returned result keeps the reply's time and error code but carries the locally gathered logs.
 * Logging is set up before the native call, so the callback is in place while that call runs.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.convertPrinterModel

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONException

internal class AutoPowerOffTimeFactory {

    companion object {

        /**
         * Names the global logging after the calling method and registers a callback that appends
         * each entry it receives to allLogs, the list the caller owns.
         */
        private fun setNewGlobalLogging(longName: String, allLogs: MutableList<Log>) {
            Logging.setNewGlobalLogging(longName) { it }
            Logging.addCallback {
                allLogs.add(it)
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun create(
            model: PrinterModel,
            minutes: AutoPowerOffTime.Minutes?,
            minutesOnPower: AutoPowerOffTime.Minutes?,
            minutesOnBattery: AutoPowerOffTime.Minutes?,
            methodName: String
        ): AutoPowerOffTime.CreateResult {


            val allLogs = ArrayList<Log>()
            setNewGlobalLogging(methodName, allLogs)



            // Each caller fills one mode and leaves the other null. createWithMinutes passes
            // minutes with the power and battery values null, and createWithMinutesLegacy does the
            // reverse. For example, KeepCurrent sends "minutes" as -1 beside two null values.
            val result = JNIWrapper.createAutoPowerOffTimeJNI(
                JNIUtil.JSONSerialize(
                    mapOf(
                        "model" to JNIWrapper.getIDFromPrinterInfoModel(convertPrinterModel(model)),
                        "minutes" to minutes?.minutes,
                        "minutesOnPower" to minutesOnPower?.minutes,
                        "minutesOnBattery" to minutesOnBattery?.minutes
                    ),
                    null
                )
            )


            val decoded = JNIUtil.JSONObjectDeserialize(
                AutoPowerOffTime.CreateResult::class.java,
                null,
                result,
                mapOf(
                    "allLogs" to ""
                )
            )


            // The decoded allLogs is not used, and the list filled by the callback is returned
            // instead.
            return AutoPowerOffTime.CreateResult(
                decoded.time, decoded.errorCode, allLogs
            )
        }
    }
}
