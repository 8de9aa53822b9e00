package com.obvovan.sdk.lmprinter

/**
 * The name under which the native engine knows a printer model.
 */
fun convertPrinterModel(model: PrinterModel): String = model.modelName
