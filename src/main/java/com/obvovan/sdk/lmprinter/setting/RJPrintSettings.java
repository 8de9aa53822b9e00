package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the RJ (mobile receipt and label) printers: the image settings plus the
 * custom paper loaded, the print density and whether the output is turned upside down.
 */
public class RJPrintSettings extends PrintImageSettingsBase {
    public enum Density {
        Weak,
        Normal,
        Strong
    }

    private CustomPaperSize customPaperSize;
    private Density density = Density.Normal;
    private boolean rotate180degrees;
    private boolean peelLabel;
    private int feedDirectionMargins;

    public RJPrintSettings(PrinterModel printerModel) {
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

    public boolean isRotate180degrees() {
        return rotate180degrees;
    }

    public void setRotate180degrees(boolean rotate180degrees) {
        this.rotate180degrees = rotate180degrees;
    }

    public boolean isPeelLabel() {
        return peelLabel;
    }

    public void setPeelLabel(boolean peelLabel) {
        this.peelLabel = peelLabel;
    }

    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }
}
