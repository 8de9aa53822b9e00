package com.obvovan.sdk.lmprinter

/**
 * The name under which the native engine knows a printer model.
 */
fun convertPrinterModel(model: PrinterModel): String = model.modelName

/**
 * The same name, asked of the model.
 */
@JvmName("convertPrinterModelOf")
fun PrinterModel.convertPrinterModel(): String = convertPrinterModel(this)
