package com.obvovan.sdk.lmprinter.printerconfig;

/**
 * How a printer turns a JPEG's shades into dots when it prints the JPEG itself.
 */
public enum JpegPrintHalftoneStyle {
    Binary,
    Dither,
    ErrorDiffusion
}
