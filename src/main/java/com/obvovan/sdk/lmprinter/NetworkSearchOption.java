package com.obvovan.sdk.lmprinter;

/**
 * How long a network search listens for printers, and whether it also asks over WSD.
 */
public class NetworkSearchOption {
    private final double searchDuration;
    private final boolean searchWiFiDirectPrinter;

    public NetworkSearchOption(double searchDuration, boolean searchWiFiDirectPrinter) {
        this.searchDuration = searchDuration;
        this.searchWiFiDirectPrinter = searchWiFiDirectPrinter;
    }

    public double getSearchDuration() {
        return searchDuration;
    }

    public boolean isSearchWiFiDirectPrinter() {
        return searchWiFiDirectPrinter;
    }
}
