/*
 * Holds one log record, plus helpers that pick the most severe record from a list; Level ids order
 * severity from Notice 1 to Error 3.
 */
package com.obvovan.sdk.lmprinter

import android.annotation.SuppressLint

class Log(    //basic information
    val timeStamp: String,
    val level: Level,
    //error msg
    val errorDescription: String,
    val errorCode: Int,
    // where are the logs from
    val whereCause: String,
    val identificationCode: String) {


    @SuppressLint("DefaultLocale")
    override fun toString(): String {
        // For example, this yields "t0 where Error 30203 : msg (id)".
        return java.lang.String.format(
            "%s %s %s %d : %s (%s)",
            timeStamp,
            whereCause,
            level.name,
            errorCode,
            errorDescription,
            identificationCode
        )
    }

    enum class Level(var iD: Int) {
        Notice(1), Warning(2), Error(
            3
        );

        companion object {
            @JvmStatic
            fun valueOf(i: Int): Level? {
                for (level in values()) {
                    if (i == level.iD) return level
                }
                return null
            }
        }
    }

    companion object {
        fun pickMainLog(allLogs: List<Log>): Log? {
            var mostProbablyError: Log? = null
            allLogs.forEach {
                // Using >= lets a later log of equal level replace an earlier one, so for Notice,
                // Error A, Error B it returns Error B; an empty list gives null.
                if (mostProbablyError == null || it.level.iD >= mostProbablyError!!.level.iD) {
                    mostProbablyError = it
                }
            }
            return mostProbablyError
        }

        fun pickMainLogString(allLogs: List<Log>): String {
            var mostProbablyError = pickMainLog(allLogs)
            if (mostProbablyError != null) {
                return mostProbablyError.toString()
            } else {
                return ""
            }
        }
    }
}
