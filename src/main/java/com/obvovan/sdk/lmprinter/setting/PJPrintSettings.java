package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the PJ (mobile page) printers: the image settings plus the paper loaded, how
 * it is fed, and the print density and speed.
 */
public class PJPrintSettings extends PrintImageSettingsBase {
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
        super(printerModel);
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
