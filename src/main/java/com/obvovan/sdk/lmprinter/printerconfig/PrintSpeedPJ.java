package com.obvovan.sdk.lmprinter.printerconfig;

/**
 * Print speed setting of the PJ (mobile page) printers.
 */
public enum PrintSpeedPJ {
    HighSpeed,
    MediumHighSpeed,
    MediumLowSpeed,
    LowSpeed
}
