package com.obvovan.sdk.lmprinter.setting;

/**
 * Print settings of the PT (tape) printers. The tree reads only its tape widths, through
 * MediaInfo.
 */
public class PTPrintSettings {
    /** Tape widths, standard, heat-shrink (HS) and flexible ID (FL) tapes. */
    public enum LabelSize {
        Width3_5mm,
        Width6mm,
        Width9mm,
        Width12mm,
        Width18mm,
        Width24mm,
        Width36mm,
        WidthHS_5_8mm,
        WidthHS_8_8mm,
        WidthHS_11_7mm,
        WidthHS_17_7mm,
        WidthHS_23_6mm,
        WidthFL_21x45mm,
        WidthHS_5_2mm,
        WidthHS_9_0mm,
        WidthHS_11_2mm,
        WidthHS_21_0mm,
        WidthHS_31_0mm
    }
}
