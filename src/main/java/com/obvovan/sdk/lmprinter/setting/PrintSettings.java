package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

/**
 * Settings of one print job for a printer model.
 */
public interface PrintSettings {
    PrinterModel getPrinterModel();
}
