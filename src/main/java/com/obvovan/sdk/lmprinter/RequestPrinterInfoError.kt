package com.obvovan.sdk.lmprinter

/**
 * Class to hold the error code when requesting an info [RequestPrinterInfoResult] from a printer
 *
 */
data class RequestPrinterInfoError (
    val code: RequestPrinterInfoErrorCode,
    val allLogs: List<Log>,
    val errorDescription: String,
)
