/*
 * Result and error-code types for removing templates. A Result pairs a map from Int to ErrorCode
 * with one SummaryErrorCode and the collected logs. Per-item codes start at 21100 and summary
 * codes at 21000, each entry adding its offset to its base. makeSummaryCode reduces a collection
 * of per-item outcomes to AllSuccess, PartialSuccess or AllFailed.
 */
package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

class RemoveTemplate private constructor() {
    data class Result(
        val errorCodeDetails: Map<Int, ErrorCode>,
        val errorCode: SummaryErrorCode,
        val allLogs: List<Log>
    ) {
        private constructor() : this(LinkedHashMap(), SummaryErrorCode.AllSuccess, emptyList())
    }

    companion object {
        const val ErrorCodeBaseID = 21100
        const val SummaryErrorCodeBaseID = 21000
    }

    enum class SummaryErrorCode(val id: Int) {
        AllSuccess(SummaryErrorCodeBaseID + 0),
        PartialSuccess(SummaryErrorCodeBaseID + 1),
        AllFailed(SummaryErrorCodeBaseID + 2),
        InitializationFailed(SummaryErrorCodeBaseID + 3),
        InvalidArgument(SummaryErrorCodeBaseID + 4),
        UnknownError(SummaryErrorCodeBaseID + 99);

        companion object {
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean,
            ): SummaryErrorCode {
                return makeSummaryCode(array, isSuccessBlock, null)
            }

            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean,
                isFailureBlock: ((T) -> Boolean)?
            ): SummaryErrorCode {
                var hasSucceeded = false
                var hasFailed = false

                for (item in array) {
                    if (isSuccessBlock(item)) {
                        hasSucceeded = true
                    }
                    // Without a failure predicate, any item that is not a success counts as a
                    // failure. With one, an item can count as neither or as both.
                    if (if (isFailureBlock != null) isFailureBlock(item) else !isSuccessBlock(item)) {
                        hasFailed = true
                    }
                }

                // An empty collection sets neither flag and yields AllFailed. For example,
                // outcomes [ok, fail] give PartialSuccess and [ok, ok] give AllSuccess.
                return if (hasSucceeded) {
                    if (hasFailed) PartialSuccess
                    else AllSuccess
                } else {
                    AllFailed
                }
            }
        }
    }

    enum class ErrorCode(val id: Int) {
        NoError(ErrorCodeBaseID + 0),
        Unsupported(ErrorCodeBaseID + 1),
        KeyNotFound(ErrorCodeBaseID + 2),
        ConnectionFailed(ErrorCodeBaseID + 3),
        UnresponsiveState(ErrorCodeBaseID + 4),
        Aborted(ErrorCodeBaseID + 5),
        UnknownError(ErrorCodeBaseID + 99)
    }
}
