package com.obvovan.sdk.lmprinter.setting;

/**
 * Paper sizes of the PJ (mobile page) printers.
 */
public enum PJPaperSize {
    A4,
    Letter,
    Legal
}
