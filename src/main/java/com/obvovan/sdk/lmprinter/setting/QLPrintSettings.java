package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the QL (label roll) printers: the image settings plus the label loaded and
 * whether each label is cut off after printing.
 */
public class QLPrintSettings implements PrintImageSettings {
    /** Die-cut labels (W x H mm), continuous rolls (width mm), DK thermal rolls and round labels. */
    public enum LabelSize {
        DieCutW17H54,
        DieCutW17H87,
        DieCutW23H23,
        DieCutW29H42,
        DieCutW29H90,
        DieCutW38H90,
        DieCutW39H48,
        DieCutW52H29,
        DieCutW54H29,
        DieCutW60H86,
        DieCutW62H29,
        DieCutW62H60,
        DieCutW62H75,
        DieCutW62H100,
        DieCutW102H51,
        DieCutW102H152,
        DieCutW103H164,
        RollW12,
        RollW29,
        RollW38,
        RollW50,
        RollW54,
        RollW62,
        RollW62RB,
        RollW102,
        RollW103,
        DTRollW90,
        DTRollW102,
        DTRollW102H51,
        DTRollW102H152,
        RoundW12DIA,
        RoundW24DIA,
        RoundW58DIA
    }

    private final PrinterModel printerModel;
    private int numCopies = 1;
    private ScaleMode scaleMode = ScaleMode.FitPageAspect;
    private Orientation printOrientation = Orientation.Portrait;
    private Resolution resolution = Resolution.Normal;
    private CompressMode compress = CompressMode.Tiff;
    private Halftone halftone = Halftone.PatternDither;
    private String workPath;
    private LabelSize labelSize;
    private boolean autoCut = true;
    private float scaleValue = 1.0f;
    private Rotation imageRotation = Rotation.Rotate0;
    private PrintQuality printQuality = PrintQuality.Best;
    private HorizontalAlignment hAlignment = HorizontalAlignment.Center;
    private VerticalAlignment vAlignment = VerticalAlignment.Center;
    private int halftoneThreshold = 128;
    private boolean trimTrailingBlankData;
    private boolean skipStatusCheck;
    private boolean cutAtEnd = true;
    private int autoCutForEachPageCount = 1;
    private int biColorRedEnhancement;
    private int biColorGreenEnhancement;
    private int biColorBlueEnhancement;
    private int feedDirectionMargins;

    public QLPrintSettings(PrinterModel printerModel) {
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
    public Orientation getPrintOrientation() {
        return printOrientation;
    }

    @Override
    public void setPrintOrientation(Orientation printOrientation) {
        this.printOrientation = printOrientation;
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

    @Override
    public float getScaleValue() {
        return scaleValue;
    }

    @Override
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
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

    public int getBiColorRedEnhancement() {
        return biColorRedEnhancement;
    }

    public void setBiColorRedEnhancement(int biColorRedEnhancement) {
        this.biColorRedEnhancement = biColorRedEnhancement;
    }

    public int getBiColorGreenEnhancement() {
        return biColorGreenEnhancement;
    }

    public void setBiColorGreenEnhancement(int biColorGreenEnhancement) {
        this.biColorGreenEnhancement = biColorGreenEnhancement;
    }

    public int getBiColorBlueEnhancement() {
        return biColorBlueEnhancement;
    }

    public void setBiColorBlueEnhancement(int biColorBlueEnhancement) {
        this.biColorBlueEnhancement = biColorBlueEnhancement;
    }

    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }
}
