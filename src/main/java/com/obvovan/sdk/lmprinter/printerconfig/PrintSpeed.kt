package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONException

/**
 * PrintSpeed is value - to be set to the LM printer's internal storage
 * */
data class PrintSpeed internal constructor(
    val rate: Rate,
    // filled from the "model" field when deserialized
    private val rawModelID: Int

) {

    /**
     * The no-argument form defaults to Rate1ips and a model ID of 0.
     */
    private constructor() : this(Rate.Rate1ips, 0)

    /**
     * Print speed policy option.
     */
    enum class Policy(val id: Int) {
        // Each id is sent as the "policy" field.
        AsFastAsPossible(0),
        MiddleSpeed(1),
        AsSlowAsPossible(2),
    }

    /**
     * Print speed option.
     */
    enum class Rate(val id: Int) {
        /**
         * Each id equals the number in the constant's name, e.g. Rate3ips.id == 3, and it is sent
         * as the "rate" field.
         */
        Rate1ips(1),
        Rate2ips(2),
        Rate3ips(3),
        Rate4ips(4),
        Rate5ips(5),
        Rate6ips(6),
        Rate7ips(7),
        Rate8ips(8),
    }

    companion object {
        /**
         * Create method for Printing speed configuration.
         *
         * @param model : Model to be set.
         * @param policy :  print speed policy , see: Policy
         * @return create result , see: CreateResult
         **/

        @JvmStatic
        @Throws(JSONException::class)
        fun createWithPolicy(
            model: PrinterModel,
            policy: Policy

            ): CreateResult {
            val functionName = Logging.getCurrentMethodName()
            // Only policy is set and rate is null, so the native side picks the speed from the
            // policy.
            return PrintSpeedFactory.create(model, policy,null,functionName)
        }


        /**
         * Create method for Printing speed configuration.
         *
         * @param model : Model to be set.
         * @param rate : print speed rate, see: Rate
         * @return create result , see: CreateResult
         *
         **/
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithRate(
            model: PrinterModel,
            rate: Rate,

            ): CreateResult {
            val functionName = Logging.getCurrentMethodName()
            // Only rate is set and policy is null. This is the mirror of createWithPolicy.
            return PrintSpeedFactory.create(model, null ,rate, functionName)
        }
    }

    data class CreateResult(
        val speed: PrintSpeed?,
        val errorCode: ErrorCode,
        val allLogs:ArrayList<Log>
    ) {

        private constructor() : this(null, ErrorCode.Success, ArrayList())

        companion object {
            const val ErrorCodeBaseID = 20700
        }

        /**
         * Ids run from 20700 to 20702. For example, InvalidValue is 20700 + 2 = 20702.
         */
        enum class ErrorCode(val id: Int) {
            Success(ErrorCodeBaseID + 0),
            Unsupported(ErrorCodeBaseID + 1),
            InvalidValue(ErrorCodeBaseID + 2),
        }
    }}
