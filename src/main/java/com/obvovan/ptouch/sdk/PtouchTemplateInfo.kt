/*
 * Immutable record of one template's key, size, checksum, file name and modification date, held as
 * both Date and raw value.
 */
package com.obvovan.ptouch.sdk

import java.util.Date

data class PtouchTemplateInfo(
    val key: Int,
    val fileSize: Int,
    val checkSum: Int,
    val modifiedDate: Date,
    val fileName: String,
    val rawModifiedDate: Long
) {
    private constructor() : this(0, 0, 0, Date(), "", 0L)
}
