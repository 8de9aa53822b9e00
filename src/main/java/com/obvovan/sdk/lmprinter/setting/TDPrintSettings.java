package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the TD (desktop label) printers: the image settings plus the custom paper
 * loaded, the print density, cutting and peeling.
 */
public class TDPrintSettings extends PrintImageSettingsBase {
    public enum Density {
        Weak,
        Normal,
        Strong
    }

    private CustomPaperSize customPaperSize;
    private Density density = Density.Normal;
    private boolean autoCut = true;
    private boolean cutAtEnd = true;
    private int autoCutForEachPageCount = 1;
    private boolean peelLabel;
    private String customRecord;
    private int feedDirectionMargins;

    public TDPrintSettings(PrinterModel printerModel) {
        super(printerModel);
    }

    public CustomPaperSize getCustomPaperSize() {
        return customPaperSize;
    }

    public void setCustomPaperSize(CustomPaperSize customPaperSize) {
        this.customPaperSize = customPaperSize;
    }

    public Density getDensity() {
        return density;
    }

    public void setDensity(Density density) {
        this.density = density;
    }

    public boolean isAutoCut() {
        return autoCut;
    }

    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    public boolean isCutAtEnd() {
        return cutAtEnd;
    }

    public void setCutAtEnd(boolean cutAtEnd) {
        this.cutAtEnd = cutAtEnd;
    }

    public int getAutoCutForEachPageCount() {
        return autoCutForEachPageCount;
    }

    public void setAutoCutForEachPageCount(int autoCutForEachPageCount) {
        this.autoCutForEachPageCount = autoCutForEachPageCount;
    }

    public boolean isPeelLabel() {
        return peelLabel;
    }

    public void setPeelLabel(boolean peelLabel) {
        this.peelLabel = peelLabel;
    }

    public String getCustomRecord() {
        return customRecord;
    }

    public void setCustomRecord(String customRecord) {
        this.customRecord = customRecord;
    }

    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }
}
