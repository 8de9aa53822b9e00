package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the PT (tape) printers: the image settings plus the tape loaded and how the
 * tape is cut between and after labels.
 */
public class PTPrintSettings implements PrintImageSettings {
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

    private final PrinterModel printerModel;
    private int numCopies = 1;
    private ScaleMode scaleMode = ScaleMode.FitPageAspect;
    private float scaleValue = 1.0f;
    private Orientation printOrientation = Orientation.Portrait;
    private Rotation imageRotation = Rotation.Rotate0;
    private Resolution resolution = Resolution.Normal;
    private PrintQuality printQuality = PrintQuality.Best;
    private HorizontalAlignment hAlignment = HorizontalAlignment.Center;
    private VerticalAlignment vAlignment = VerticalAlignment.Center;
    private CompressMode compress = CompressMode.Tiff;
    private Halftone halftone = Halftone.PatternDither;
    private int halftoneThreshold = 128;
    private boolean trimTrailingBlankData;
    private boolean skipStatusCheck;
    private String workPath;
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
        this.printerModel = printerModel;
    }

    @Override
    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    @Override
    public int getNumCopies() {
        return numCopies;
    }

    @Override
    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    @Override
    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    @Override
    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public float getScaleValue() {
        return scaleValue;
    }

    @Override
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    @Override
    public Orientation getPrintOrientation() {
        return printOrientation;
    }

    @Override
    public void setPrintOrientation(Orientation printOrientation) {
        this.printOrientation = printOrientation;
    }

    @Override
    public Rotation getImageRotation() {
        return imageRotation;
    }

    @Override
    public void setImageRotation(Rotation imageRotation) {
        this.imageRotation = imageRotation;
    }

    @Override
    public Resolution getResolution() {
        return resolution;
    }

    @Override
    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    @Override
    public PrintQuality getPrintQuality() {
        return printQuality;
    }

    @Override
    public void setPrintQuality(PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    @Override
    public HorizontalAlignment getHAlignment() {
        return hAlignment;
    }

    @Override
    public void setHAlignment(HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    @Override
    public VerticalAlignment getVAlignment() {
        return vAlignment;
    }

    @Override
    public void setVAlignment(VerticalAlignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    @Override
    public CompressMode getCompress() {
        return compress;
    }

    @Override
    public void setCompress(CompressMode compress) {
        this.compress = compress;
    }

    @Override
    public Halftone getHalftone() {
        return halftone;
    }

    @Override
    public void setHalftone(Halftone halftone) {
        this.halftone = halftone;
    }

    @Override
    public int getHalftoneThreshold() {
        return halftoneThreshold;
    }

    @Override
    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }

    @Override
    public boolean isTrimTrailingBlankData() {
        return trimTrailingBlankData;
    }

    @Override
    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    @Override
    public boolean isSkipStatusCheck() {
        return skipStatusCheck;
    }

    @Override
    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    @Override
    public String getWorkPath() {
        return workPath;
    }

    @Override
    public void setWorkPath(String workPath) {
        this.workPath = workPath;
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
