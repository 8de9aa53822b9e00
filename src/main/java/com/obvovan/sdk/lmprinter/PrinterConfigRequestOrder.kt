package com.obvovan.sdk.lmprinter

/**
 * Request which informations you need from printer.
 */
data class PrinterConfigRequestOrder(
    /**
     * You can try to get AutoPowerOffTime
     *
     * If you set true here, AutoPowerOffTime will be contained in PrinterConfigRequestResult.
     */
    var autoPowerOffTime: Boolean = false,

    /**
     * You can try to get BluetoothDeviceName
     *
     * If you set true here, BluetoothDeviceName will be contained in PrinterConfigRequestResult.
     */
    var bluetoothDeviceName: Boolean = false,

    /**
     * You can try to get JpegPrintAutoScaling
     *
     * If you set true here, JpegPrintAutoScaling will be contained in PrinterConfigRequestResult.
     */
    var jpegPrintAutoScaling: Boolean = false,

    /**
     * You can try to get JpegPrintHalftoneStyle
     *
     * If you set true here, JpegPrintHalftoneStyle will be contained in PrinterConfigRequestResult.
     */
    var jpegPrintHalftoneStyle: Boolean = false,

    /**
     * You can try to get PrintDensity
     *
     * If you set true here, PrintDensity will be contained in PrinterConfigRequestResult.
     */
    var printDensity: Boolean = false,

    /**
     * You can try to get PrintSpeed
     *
     * If you set true here, PrintSpeed will be contained in PrinterConfigRequestResult.
     */
    var printSpeed: Boolean = false,

    /**
     * You can try to get PrintSpeedPJ
     *
     * If you set true here, PrintSpeedPJ will be contained in PrinterConfigRequestResult.
     */
    var printSpeedPJ: Boolean = false,
)
