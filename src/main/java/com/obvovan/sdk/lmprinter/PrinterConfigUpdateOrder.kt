package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime
import com.obvovan.sdk.lmprinter.printerconfig.JpegPrintHalftoneStyle
import com.obvovan.sdk.lmprinter.printerconfig.PrintDensity
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeed
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeedPJ

/**
 *  Update order of printer config.
 */
@Suppress("PropertyName")
data class PrinterConfigUpdateOrder (
    /**
     * Set value of auto power off time, or null if not to edit.
     */
    var autoPowerOffTime: AutoPowerOffTime? = null,
    /**
     * Set value of bluetooth device name, or null if not to edit.
     */
    var bluetoothDeviceName: String? = null,
    /**
     * Set value of whether to enable auto-scaling when printing jpeg image, or null if not to edit.
     */
    var jpegPrintAutoScaling: Boolean? = null,
    /**
     * Set value of jpeg print halftone style, or null if not to edit.
     */
    var jpegPrintHalftoneStyle: JpegPrintHalftoneStyle? = null,
    /**
     * Set value of print density, or null if not to edit.
     */
    var printDensity: PrintDensity? = null,
    /**
     * Set value of print speed, or null if not to edit.
     */
    var printSpeed: PrintSpeed? = null,
    /**
     * Set value of print speed for pocket jet, or null if not to edit.
     */
    var printSpeedPJ: PrintSpeedPJ? = null,
)
