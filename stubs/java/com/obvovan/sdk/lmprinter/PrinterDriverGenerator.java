// Stand-in for the label printer SDK's connection opener (device side): it opens a channel to a
// found printer. Only a Bluetooth printer the adapter has bonded, or a USB printer the device lists
// and the user allowed, can be reached (see PrinterService); opening any other answers
// OpenStreamFailure.
package com.obvovan.sdk.lmprinter;

public final class PrinterDriverGenerator {
    private PrinterDriverGenerator() {
    }

    public static PrinterDriverGenerateResult openChannel(Channel channel) {
        PrinterService service = new PrinterService(channel);
        if (!new PrinterDriver(service).openChannel()) {
            return new PrinterDriverGenerateResult(null,
                    new OpenChannelError(OpenChannelError.ErrorCode.OpenStreamFailure));
        }
        return new PrinterDriverGenerateResult(new PrinterDriver(service),
                new OpenChannelError(OpenChannelError.ErrorCode.NoError));
    }
}
