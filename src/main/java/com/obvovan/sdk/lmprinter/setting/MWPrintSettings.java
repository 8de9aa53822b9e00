package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Print settings of the MW (mobile page) printers: the paper size and the folder the driver may
 * write its work files to.
 */
public class MWPrintSettings implements PrintSettings {
    public enum PaperSize {
        A6,
        A7
    }

    private final PrinterModel printerModel;
    private PaperSize paperSize;
    private String workPath;

    public MWPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
    }

    @Override
    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public String getWorkPath() {
        return workPath;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }
}
