package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import annotations.NonNull;

/**
 * Settings that template printing reads: the copy count and the target printer model.
 */
public interface ITemplatePrintSettings {

    int getNumCopies();

    void setNumCopies(int numCopies);

    /**
     * Gets the model of the target printer.
     */
    @NonNull
    PrinterModel getPrinterModel();
}
