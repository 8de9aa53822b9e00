package com.obvovan.sdk.lmprinter;

/**
 * A driver bound to an opened channel, or the error that kept the channel from opening.
 */
public class PrinterDriverGenerateResult {
    private final PrinterDriver driver;
    private final OpenChannelError error;

    public PrinterDriverGenerateResult(PrinterDriver driver, OpenChannelError error) {
        this.driver = driver;
        this.error = error;
    }

    public PrinterDriver getDriver() {
        return driver;
    }

    public OpenChannelError getError() {
        return error;
    }
}
