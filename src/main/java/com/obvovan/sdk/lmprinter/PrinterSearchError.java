package com.obvovan.sdk.lmprinter;

/**
 * How a printer search ended.
 */
public class PrinterSearchError {
    public enum ErrorCode {
        NoError,
        Canceled,
        AlreadySearching,
        UnsupportedBluetooth,
        PermissionDenied,
        InterfaceInactive,
        UnknownError
    }

    private final ErrorCode code;

    public PrinterSearchError(ErrorCode code) {
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
