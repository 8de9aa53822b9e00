/*
 * Builds a PrintSpeed through native code by sending the request as JSON and decoding the JSON
 * reply into a CreateResult. create registers a logging callback that fills a new list before the
 * native call runs. It then returns the decoded speed and error code together with that list.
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

internal class PrintSpeedFactory {

    companion object {

        /**
         * Registers a callback that appends each log entry it receives to the caller's allLogs
         * list.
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
            policy: PrintSpeed.Policy?,
            rate: PrintSpeed.Rate?,
            methodName: String
        ): PrintSpeed.CreateResult {


            val allLogs = ArrayList<Log>()
            setNewGlobalLogging(methodName, allLogs)


            // createWithPolicy sets policy and leaves rate null, and createWithRate does the
            // reverse. Each sends the enum's id, so Rate3ips gives "rate" 3 with "policy" null.
            val result = JNIWrapper.createPrintSpeedJNI(
                JNIUtil.JSONSerialize(
                    mapOf(
                        "model" to JNIWrapper.getIDFromPrinterInfoModel(convertPrinterModel(model)),
                        "policy" to policy?.id,
                        "rate" to rate?.id,


                        ),
                    null
                )
            )


            // The map links result fields to reply keys: rawModelID reads "model", and allLogs is
            // given an empty key.
            val decoded = JNIUtil.JSONObjectDeserialize(
                PrintSpeed.CreateResult::class.java,
                null,
                result,
                mapOf(
                    "allLogs" to "",
                    "rawModelID" to "model"
                )
            )


            // The logs come from the local list, not from the decoded reply.
            return PrintSpeed.CreateResult(
                decoded.speed, decoded.errorCode, allLogs
            )
        }
    }
}
