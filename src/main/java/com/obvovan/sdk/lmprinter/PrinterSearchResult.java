package com.obvovan.sdk.lmprinter;

import java.util.ArrayList;
import java.util.List;

/**
 * The printers a search found, and how the search ended.
 */
public class PrinterSearchResult {
    private final List<Channel> channels;
    private final PrinterSearchError error;

    public PrinterSearchResult(List<Channel> channels, PrinterSearchError error) {
        this.channels = new ArrayList<>(channels);
        this.error = error;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public PrinterSearchError getError() {
        return error;
    }
}
