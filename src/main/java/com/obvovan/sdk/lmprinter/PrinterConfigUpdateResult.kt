/*
 * Holds one result code for each of the seven settings a PrinterConfigUpdateOrder can change, plus
 * the logs gathered while updating. The secondary constructors either apply a single code to every
 * item or copy the per-item codes of an existing result while swapping in a new log list.
 */
package com.obvovan.sdk.lmprinter

/**
 * Result of updating printer config.
 * Check [Code] of each item to see result.
 */
@Suppress("PropertyName")
data class PrinterConfigUpdateResult constructor(
    val autoPowerOffTime: Code,
    val bluetoothDeviceName: Code,
    val jpegPrintAutoScaling:Code,
    val jpegPrintHalftoneStyle: Code,
    val printDensity: Code,
    val printSpeed: Code,
    val printSpeedPJ: Code,
    val allLogs: List<Log>
) {


    /**
     * Delegates to the single-code constructor, so every item starts as NotSet and the log list is
     * empty.
     */
    @Suppress("unused")
    private constructor() : this(Code.NotSet, ArrayList())

    /**
     * Gives all seven items the same code, e.g. CommunicationFailed for every setting when one
     * shared failure applies.
     */
    constructor(code: Code, allLogs: List<Log>) : this(
        code,
        code,
        code,
        code,
        code,
        code,
        code,
        allLogs
    )

    /**
     * Keeps each per-item code from result but replaces its logs with allLogs.
     */
    constructor(result: PrinterConfigUpdateResult, allLogs: List<Log>) : this(
        result.autoPowerOffTime,
        result.bluetoothDeviceName,
        result.jpegPrintAutoScaling,
        result.jpegPrintHalftoneStyle,
        result.printDensity,
        result.printSpeed,
        result.printSpeedPJ,
        allLogs
    )


    /**
     * Result code of updating each printer config item.
     */
    enum class Code(val id: Int) {

        // Each id is CodeBaseID plus an offset, so Success is 20500 and UnknownError is 20599.
        Success(CodeBaseID + 0),

        InvalidValueToSet(CodeBaseID + 1),
        Unsupported(CodeBaseID + 2),
        UnsupportedOption(CodeBaseID + 3),
        UnsupportedConnectionInterface(CodeBaseID + 4),
        CommunicationFailed(CodeBaseID + 5),
        NotSet(CodeBaseID + 98),
        UnknownError(CodeBaseID + 99),
    }

    companion object {
        const val CodeBaseID = 20500
    }
}
