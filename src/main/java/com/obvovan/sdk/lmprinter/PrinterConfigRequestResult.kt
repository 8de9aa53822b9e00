package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime
import com.obvovan.sdk.lmprinter.printerconfig.JpegPrintHalftoneStyle
import com.obvovan.sdk.lmprinter.printerconfig.PrintDensity
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeed
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeedPJ

/**
 * Requested informations from printer are in here.
 *
 * Not all requested information can be obtained depending on the printer model.
 *
 * If a value was not obtained, the reason the attempt to obtain it failed is set as its code.
 */
data class PrinterConfigRequestResult(
    /** AutoPowerOffTime */
    val autoPowerOffTime: Report<AutoPowerOffTime>,

    /** BluetoothDeviceName */
    val bluetoothDeviceName: Report<String>,

    /** JpegPrintAutoScaling */
    val jpegPrintAutoScaling: Report<Boolean>,

    /** JpegPrintHalftoneStyle */
    val jpegPrintHalftoneStyle: Report<JpegPrintHalftoneStyle>,

    /** PrintDensity */
    val printDensity: Report<PrintDensity>,

    /** PrintSpeed */
    val printSpeed: Report<PrintSpeed>,

    /** PrintSpeedPJ */
    val printSpeedPJ: Report<PrintSpeedPJ>,

    /** All logs of the request. */
    val allLogs: List<Log>
) {
    /**
     * Produces a result in which every report is NotGet with a null value and the log list is
     * empty.
     */
    private constructor() : this(Code.NotGet, arrayListOf())

    /** Create a report that the request has failed.
     * @param code reason
     * @param allLogs All logs of the request.
     */
    constructor(code: Code, allLogs: List<Log>) : this(
        autoPowerOffTime = Report<AutoPowerOffTime>(code, null),
        bluetoothDeviceName = Report<String>(code, null),
        jpegPrintAutoScaling = Report<Boolean>(code, null),
        jpegPrintHalftoneStyle = Report<JpegPrintHalftoneStyle>(code, null),
        printDensity = Report<PrintDensity>(code, null),
        printSpeed = Report<PrintSpeed>(code, null),
        printSpeedPJ = Report<PrintSpeedPJ>(code, null),
        allLogs = allLogs,
    )

    /**
     * @hide
     */
    constructor(result: PrinterConfigRequestResult, allLogs: List<Log>) : this(
        autoPowerOffTime = result.autoPowerOffTime,
        bluetoothDeviceName = result.bluetoothDeviceName,
        jpegPrintAutoScaling = result.jpegPrintAutoScaling,
        jpegPrintHalftoneStyle = result.jpegPrintHalftoneStyle,
        printDensity = result.printDensity,
        printSpeed = result.printSpeed,
        printSpeedPJ = result.printSpeedPJ,
        allLogs = allLogs,
    )

    /**
     * Pairs one setting's code with its value. Reports built by the failure constructor always
     * hold a null value, so callers should check the code before using the value.
     */
    data class Report<T>(val code: Code, val value: T?) {
        // Produces a report that is NotGet with a null value, the same as each report from the
        // private result constructor.
        private constructor() : this(Code.NotGet, null)
    }

    /**
     * Result codes of a printer config request.
     */
    enum class Code(val id: Int) {
        /** Requesting printer config has succeeded. Also, communication may not be able to get the value specified by the parameter. */
        Success(CodeBaseID + 0),

        /** The requested type is not supported by the specified printer driver. */
        Unsupported(CodeBaseID + 1),

        /** The required option is not supported by the specified printer driver. */
        UnsupportedOption(CodeBaseID + 2),

        /** Printer's connection settings are Unsupported. Acquisition of settings is not supported by the connection protocol to the printer. */
        UnsupportedConnectionInterface(CodeBaseID + 3),

        /** Request has failed due to a communication error. */
        CommunicationFailed(CodeBaseID + 4),

        /** No request information was obtained. */
        NotGet(CodeBaseID + 98),

        /** Extra error */
        UnknownError(CodeBaseID + 99),
    }

    /**
     * Every Code id is this base plus an offset. For example, Success is 20400,
     * CommunicationFailed is 20404, NotGet is 20498 and UnknownError is 20499. Changing the base
     * shifts every id.
     */
    companion object {

        /**
         * @hide
         */
        const val CodeBaseID: Int = 20400
    }
}
