package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the PJ (mobile page) printers: the image settings plus the paper loaded, how
 * it is fed, and the print density and speed.
 */
public class PJPrintSettings implements PrintImageSettings {
    public enum PaperType {
        Roll,
        CutSheet,
        PerforatedRoll
    }

    public enum PaperInsertionPosition {
        Left,
        Center
    }

    /** What is fed after a page: nothing, up to the page length, or to the end of the paper. */
    public enum FeedMode {
        NoFeed,
        FixedPage,
        EndOfPage
    }

    public enum Density {
        Weak,
        Normal,
        Strong
    }

    public enum PrintSpeed {
        Slow,
        Normal,
        Fast
    }

    /** Whether the paper comes from a roll case fitted to the printer. */
    public enum RollCase {
        None,
        Attached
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
    private PJPaperSize paperSize;
    private PaperType paperType = PaperType.Roll;
    private PaperInsertionPosition paperInsertionPosition = PaperInsertionPosition.Left;
    private FeedMode feedMode = FeedMode.FixedPage;
    private int extraFeedDots;
    private Density density = Density.Normal;
    private PrintSpeed printSpeed = PrintSpeed.Normal;
    private RollCase rollCase = RollCase.None;
    private boolean printDashLine;
    private boolean usingCarbonCopyPaper;
    private int forceStretchPrintableArea;

    public PJPrintSettings(PrinterModel printerModel) {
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

    public PJPaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PJPaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public PaperType getPaperType() {
        return paperType;
    }

    public void setPaperType(PaperType paperType) {
        this.paperType = paperType;
    }

    public PaperInsertionPosition getPaperInsertionPosition() {
        return paperInsertionPosition;
    }

    public void setPaperInsertionPosition(PaperInsertionPosition paperInsertionPosition) {
        this.paperInsertionPosition = paperInsertionPosition;
    }

    public FeedMode getFeedMode() {
        return feedMode;
    }

    public void setFeedMode(FeedMode feedMode) {
        this.feedMode = feedMode;
    }

    public int getExtraFeedDots() {
        return extraFeedDots;
    }

    public void setExtraFeedDots(int extraFeedDots) {
        this.extraFeedDots = extraFeedDots;
    }

    public Density getDensity() {
        return density;
    }

    public void setDensity(Density density) {
        this.density = density;
    }

    public PrintSpeed getPrintSpeed() {
        return printSpeed;
    }

    public void setPrintSpeed(PrintSpeed printSpeed) {
        this.printSpeed = printSpeed;
    }

    public RollCase getRollCase() {
        return rollCase;
    }

    public void setRollCase(RollCase rollCase) {
        this.rollCase = rollCase;
    }

    public boolean isPrintDashLine() {
        return printDashLine;
    }

    public void setPrintDashLine(boolean printDashLine) {
        this.printDashLine = printDashLine;
    }

    public boolean isUsingCarbonCopyPaper() {
        return usingCarbonCopyPaper;
    }

    public void setUsingCarbonCopyPaper(boolean usingCarbonCopyPaper) {
        this.usingCarbonCopyPaper = usingCarbonCopyPaper;
    }

    public int getForceStretchPrintableArea() {
        return forceStretchPrintableArea;
    }

    public void setForceStretchPrintableArea(int forceStretchPrintableArea) {
        this.forceStretchPrintableArea = forceStretchPrintableArea;
    }
}
