/*
 * Immutable header for one device data item: its kind, version, name, modification date, size and
 * destination code.
 */
package com.obvovan.ptouch.sdk

import java.util.Date

data class PtouchDeviceDependedDataHeader(
    val dataKind: DataKind,
    val version: String,
    val name: String,
    val modifiedDate: Date,
    val dataSize: Int,
    val destinationCode: String
) {
    private constructor() : this(DataKind.Other, "", "", Date(), 0, "")

    enum class DataKind(val id: Int) {
        Template(0),
        Database(1),
        Media(2),
        Font(3),
        MainFirm(4),
        BootFirm(5),
        BluetoothFirm(6),
        AnyFirm(7),
        UserData(8),
        Other(9);

        companion object {
            @JvmStatic
            fun valueFromID(intVal: Int): DataKind {
                // This is a linear search over the entries. Any id without a match, such as 12,
                // falls back to Other instead of failing.
                return values().find { it.id == intVal } ?: Other
            }
        }
    }
}
