package com.obvovan.sdk.lmprinter

/**
 * Holds the result and the error when requesting printer information from a printer
 */
data class RequestPrinterInfoResult<T> (
    val printerInfo: T?,
    val error: RequestPrinterInfoError
)
