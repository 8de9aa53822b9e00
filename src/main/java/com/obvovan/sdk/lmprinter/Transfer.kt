package com.obvovan.sdk.lmprinter

/**
 * Methods and types related to transfer/upload data to a printer (receive a secondary data)
 */
class Transfer private constructor(){
    /** Summary Error code */
    enum class SummaryErrorCode(val id: Int) {
        /** success */
        AllSuccess(SummaryErrorCodeBaseID + 0),
        /** a part of items failed */
        PartialSuccess(SummaryErrorCodeBaseID + 1),
        /** all items failed, or fatal error occurred */
        AllFailed(SummaryErrorCodeBaseID + 2),
        /** initialization Printer Information Failed */
        InitializationFailed(SummaryErrorCodeBaseID + 3),
        /** invalid argument */
        InvalidArgument(SummaryErrorCodeBaseID + 4),
        /** unknown error occurred */
        UnknownError(SummaryErrorCodeBaseID + 99)
        ;
        companion object {
            /**
             * Lets Java call this as SummaryErrorCode.makeSummaryCode, treating every item that is
             * not a success as failed.
             */
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean
            )
                = makeSummaryCode(array, isSuccessBlock, null)

            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean,
                isFailBlock: ((T) -> Boolean)?)
                : SummaryErrorCode
            {
                // check for success / fail
                var hasSuccess = false
                var hasFailed = false
                // Each item is tested for success and failure separately; with isFailBlock given,
                // an item may count as both or neither.
                array.forEach {
                    // success
                    if (isSuccessBlock(it)) {
                        hasSuccess = true
                    }
                    // failed
                    val isFailed = isFailBlock?.invoke(it) ?: !isSuccessBlock(it)
                    if (isFailed) {
                        hasFailed = true
                    }
                }
                // Any success plus any failure gives PartialSuccess, and successes alone give
                // AllSuccess. No success at all gives AllFailed, which includes an empty
                // collection and items that are neither.
                return when (hasSuccess) {
                    true -> when (hasFailed) {
                        true -> PartialSuccess
                        else -> AllSuccess
                    }
                    else -> when (hasFailed) {
                        true -> AllFailed
                        else -> AllFailed // all failed
                    }
                }
            }
        }
    }

    /** Error code */
    enum class ErrorCode(val id: Int) {
        /** processing was successful */
        NoError(ErrorCodeBaseID + 0),
        /** not supported command */
        UnsupportedFunction(ErrorCodeBaseID + 1),
        /** command/data/operation is not supported by the current connection interface */
        UnsupportedFunctionByCurrentConnectionInterface(ErrorCodeBaseID + 2),
        /** can't resolve file path */
        FileNotFound(ErrorCodeBaseID + 3),
        /** the file is not supported */
        UnsupportedFile(ErrorCodeBaseID + 4),
        /** file is bulit for printer other than the connected */
        FileNotForSelectedPrinter(ErrorCodeBaseID + 5),
        /** failed to get current status of printer */
        PrinterStatusError(ErrorCodeBaseID + 6),
        /** failed to connect to printer */
        ConnectionFailed(ErrorCodeBaseID + 7),
        /** operation cancel from application */
        Aborted(ErrorCodeBaseID + 8),
        /** failed with unknown reason */
        UnknownError(ErrorCodeBaseID + 9)
        ;
    }

    /** Result */
    data class Result<T>
        internal constructor(
        val errorCode: SummaryErrorCode,
        val errorCodeDetails: Map<T, ErrorCode>,
        val allLogs: List<Log>
    ) {
        /**
         * Every path gets the same ErrorCode; duplicate paths collapse into one map key.
         */
        internal constructor(
            summaryErrorCode: SummaryErrorCode,
            paths: List<T>,
            errorCode: ErrorCode,
            allLogs: List<Log>)
                : this(summaryErrorCode, paths.associateWith {errorCode }, allLogs)

        @Suppress("unused")
        private constructor(): this(
            SummaryErrorCode.AllSuccess,
            HashMap<T, ErrorCode>(),
            ArrayList<Log>()
        )
    }

    /**
     * Summary ids run from 10000 to 10099 (PartialSuccess = 10001, UnknownError = 10099). Item ids
     * start at 10100 (UnknownError = 10109), so the two ranges never overlap.
     */
    companion object {
        /** error code summary base id */
        internal const val SummaryErrorCodeBaseID = 10000
        /** transfer/receive status error code base id  */
        internal const val ErrorCodeBaseID = 10100
    }

}
