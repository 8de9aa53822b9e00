package com.obvovan.sdk.lmprinter;

/**
 * Answer to a status request: the status when it could be read, and the error otherwise.
 */
public class GetStatusResult {
    private final PrintError error;
    private final PrinterStatus printerStatus;

    public GetStatusResult(PrintError error, PrinterStatus printerStatus) {
        this.error = error;
        this.printerStatus = printerStatus;
    }

    public PrintError getError() {
        return error;
    }

    public PrinterStatus getPrinterStatus() {
        return printerStatus;
    }
}
