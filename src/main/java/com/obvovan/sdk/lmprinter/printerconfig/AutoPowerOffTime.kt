package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONException

/**
 * AutoPowerOffTime is value - to be set to the LM printer's internal storage
 * */
data class AutoPowerOffTime  internal constructor(
    val minutesOnPower: Int,
    val minutesOnBattery: Int

) {

    private constructor() : this(0, 0)

    companion object {
        /**
         *  @param model: the printer model to be configured
         *  @param minutes: the desired power off time, unit: minutes
         *
         **/
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithMinutes(
            model: PrinterModel,
            minutes: Minutes

        ): CreateResult {
            // Captured in the public entry point and handed to the factory as the name under which
            // this call's logs are recorded.
            val setNewGlobalLoggingName = Logging.getCurrentMethodName()
            // Only the single minutes value is sent. The on-power and on-battery slots stay null,
            // which keeps this request apart from the legacy one.
            return AutoPowerOffTimeFactory.create(
                model, minutes,null, null, setNewGlobalLoggingName
            )
        }

        /**
         *  @param model: the printer model to be configured
         *  @param minutesOnPower: the desired power off time on AC power supply, unit: minutes
         *  @param minutesOnBattery: the desired power off time on battery, unit: minutes
         * */
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithMinutesLegacy(
            model: PrinterModel,
            minutesOnPower: Minutes,
            minutesOnBattery: Minutes
        ): CreateResult {
            val setNewGlobalLoggingName = Logging.getCurrentMethodName()
            // The reverse of createWithMinutes: the single minutes slot is null and the separate
            // power and battery values are sent.
            return AutoPowerOffTimeFactory.create(
                model, null,minutesOnPower, minutesOnBattery, setNewGlobalLoggingName)
        }

    }

    /**
     * The reserved values share the Int range with real durations, so 0, -1 and -99 can't be used
     * as ordinary minute counts.
     */
    data class Minutes(val minutes: Int) {
        companion object {
            @JvmStatic
            val NeverPowerOff = Minutes(0)
            @JvmStatic
            val KeepCurrent = Minutes(-1)
            @JvmStatic
            val Invalid = Minutes(-99)
        }
    }

    data class CreateResult(
        val time: AutoPowerOffTime?,
        val errorCode: ErrorCode,
        val allLogs: ArrayList<Log>
    ) {

        private constructor() : this(null, ErrorCode.Success, ArrayList())

        companion object {
            const val ErrorCodeBaseID = 20600
        }

        /**
         * Ids run from 20600 to 20604. For example, InvalidValue is 20600 + 4 = 20604, which stays
         * clear of PrintSpeed's 207xx range.
         */
        enum class ErrorCode(val id: Int) {
            Success(ErrorCodeBaseID + 0),
            Unsupported(ErrorCodeBaseID + 1),
            UnsupportedFunctionInsteadUseCreateWithMinutes(ErrorCodeBaseID + 2),
            UnsupportedFunctionInsteadUseCreateWithMinutesLegacy(ErrorCodeBaseID + 3),
            InvalidValue(ErrorCodeBaseID + 4),
        }
    }

}
