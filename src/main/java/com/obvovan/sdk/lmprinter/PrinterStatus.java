package com.obvovan.sdk.lmprinter;

/**
 * What a printer reports about itself: its model and the medium loaded.
 */
public class PrinterStatus {
    private final PrinterModel model;
    private final MediaInfo mediaInfo;

    public PrinterStatus(PrinterModel model, MediaInfo mediaInfo) {
        this.model = model;
        this.mediaInfo = mediaInfo;
    }

    public PrinterModel getModel() {
        return model;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
