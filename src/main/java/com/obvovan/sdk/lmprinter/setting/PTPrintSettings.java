package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the PT (tape) printers: the image settings plus the tape loaded and how the
 * tape is cut between and after labels.
 */
public class PTPrintSettings extends PrintImageSettingsBase {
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

    private LabelSize labelSize;
    private boolean autoCut = true;
    private int autoCutForEachPageCount = 1;
    private boolean cutPause;
    private boolean halfCut;
    private boolean chainPrint;
    private boolean specialTapePrint;
    private boolean cutmarkPrint;
    private int feedDirectionMargins;
    private boolean forceVanishingMargin;

    public PTPrintSettings(PrinterModel printerModel) {
        super(printerModel);
    }

    public LabelSize getLabelSize() {
        return labelSize;
    }

    public void setLabelSize(LabelSize labelSize) {
        this.labelSize = labelSize;
    }

    public boolean isAutoCut() {
        return autoCut;
    }

    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    public int getAutoCutForEachPageCount() {
        return autoCutForEachPageCount;
    }

    public void setAutoCutForEachPageCount(int autoCutForEachPageCount) {
        this.autoCutForEachPageCount = autoCutForEachPageCount;
    }

    public boolean isCutPause() {
        return cutPause;
    }

    public void setCutPause(boolean cutPause) {
        this.cutPause = cutPause;
    }

    public boolean isHalfCut() {
        return halfCut;
    }

    public void setHalfCut(boolean halfCut) {
        this.halfCut = halfCut;
    }

    public boolean isChainPrint() {
        return chainPrint;
    }

    public void setChainPrint(boolean chainPrint) {
        this.chainPrint = chainPrint;
    }

    public boolean isSpecialTapePrint() {
        return specialTapePrint;
    }

    public void setSpecialTapePrint(boolean specialTapePrint) {
        this.specialTapePrint = specialTapePrint;
    }

    public boolean isCutmarkPrint() {
        return cutmarkPrint;
    }

    public void setCutmarkPrint(boolean cutmarkPrint) {
        this.cutmarkPrint = cutmarkPrint;
    }

    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }

    public boolean isForceVanishingMargin() {
        return forceVanishingMargin;
    }

    public void setForceVanishingMargin(boolean forceVanishingMargin) {
        this.forceVanishingMargin = forceVanishingMargin;
    }
}
