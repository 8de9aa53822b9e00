package com.obvovan.sdk.lmprinter;

/**
 * Why a request for printer information (battery, firmware, serial number, ...) gave nothing.
 */
public enum RequestPrinterInfoErrorCode {
    NoError,
    NotSupported,
    CommunicationFailed,
    UnknownError
}
