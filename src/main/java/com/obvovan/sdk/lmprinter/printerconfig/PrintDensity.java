package com.obvovan.sdk.lmprinter.printerconfig;

/**
 * A printer's print density setting.
 */
public final class PrintDensity {
    private final int density;

    public PrintDensity(int density) {
        this.density = density;
    }

    public int getDensity() {
        return density;
    }
}
