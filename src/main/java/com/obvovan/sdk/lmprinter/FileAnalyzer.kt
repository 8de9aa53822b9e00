/*
 * Runs the native PD3 analysis on a file path and turns its JSON reply into a typed Result holding
 * a PtouchDeviceDependedDataHeader report and an Error. Logs raised while the native call runs are
 * gathered through a Logging callback. The returned Error keeps only the decoded code, and carries
 * those logs and the last one's description in place of whatever the JSON gave for them.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader
import org.json.JSONException

class FileAnalyzer {
    data class Result<T>(val report:T?, val error:Error) {
        private constructor() : this(null, Error(Error.Code.NoError, arrayListOf(), ""))
    }
    data class Error(val code:Code, val allLogs:List<Log>, val description:String) {

        private constructor() : this(Code.NoError, arrayListOf(), "")
        /**
         * Codes are offsets from ErrorCodeBaseID, so FileNotFound is 40001 and UnknownError is
         * 40099.
         */
        enum class Code(val id: Int) {
            NoError(ErrorCodeBaseID),
            FileNotFound(ErrorCodeBaseID + 1),
            FileFormatIncorrectly(ErrorCodeBaseID + 2),
            UnknownError(ErrorCodeBaseID + 99);
        }

        companion object {
            const val ErrorCodeBaseID: Int = 40000
        }
    }


    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun analyzePD3(filePath: String): Result<PtouchDeviceDependedDataHeader> {
            val allLogs: MutableList<Log> = mutableListOf()
            Logging.setNewGlobalLogging(Logging.getCurrentMethodName()){
                return@setNewGlobalLogging it.toInt()
            }
            // The callback has to be registered before the native call, because only logs emitted
            // after registration land in allLogs.
            Logging.addCallback {
                allLogs.add(it)
            }
            val json = JNIWrapper.FileAnalyzerAnalyzePD3JNI(filePath)

            var dictionary = hashMapOf(
                "allLogs" to "",
                "description" to "",
                "modifiedDate" to "modifiedDateByEpochMill"
            )

            var decodedResult = JNIUtil.JSONObjectDeserialize(
                Result::class.java,
                arrayOf(PtouchDeviceDependedDataHeader::class.java),
                json,
                dictionary
            ) as Result<PtouchDeviceDependedDataHeader>

            // If no logs were collected, the description is the empty string.
            var error = Error(
                decodedResult.error.code,
                allLogs,
                allLogs.lastOrNull()?.errorDescription ?: ""
            )

            return Result(
                decodedResult.report,
                error
            )
        }
    }
}
