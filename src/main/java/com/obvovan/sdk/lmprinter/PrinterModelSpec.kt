/*
 * Loads a printer model's static spec once, at construction, as a JSON object and answers every
 * query by reading keys from it. The numeric getters return 0 or 0.0, and the list reader returns
 * an empty list, when a key is missing or holds the wrong type. Supported label lists are first
 * gated by the model's series code, then each legacy paper ID is mapped through MediaInfo and any
 * ID without a mapping is dropped.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.PrinterModelSpecImpl
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings

import org.json.JSONException
import org.json.JSONObject

/**
 *  Class with static data of printer model.
 */
class PrinterModelSpec(val printerModel: PrinterModel) {

    /**
     * rawData hands out this same object, so any edit made through it changes what later getters
     * return.
     */
    private val _specJson : JSONObject

    init {
        val spec = PrinterModelSpecImpl.getPrintSpecStaticSpec(printerModel.convertPrinterModel())
        // A spec string that is not valid JSON makes this throw JSONException out of the
        // constructor.
        _specJson = JSONObject(spec)
    }

    /**
     * The array is turned back into text and deserialized into Ints by JNIUtil; only JSONException
     * is caught, so a missing key or a non-array value gives an empty list.
     */
    private fun getIntListValue(key: String):ArrayList<Int> {
        return try {
            val jIntList = _specJson.getJSONArray(key)
            val json = jIntList.toString()
            @Suppress("UNCHECKED_CAST") val ret = JNIUtil.JSONArrayDeserialize(
                Int::class.java, json, null
            ) as ArrayList<Int>
            ret

        } catch (ex: JSONException) {
            ArrayList()
        }
    }



    /**
     * A missing key or a non-numeric value leaves the result at 0.0.
     */
    fun getDoubleValue(key: String): Double {
        var ret = 0.0;
        try {
            ret = _specJson.getDouble(key)

        } catch (ex: JSONException) {

            // do nothing
        }
        return ret;
    }


    /**
     * A missing key or a non-numeric value leaves the result at 0.
     */
    fun getIntValue(key: String): Int {
        var ret = 0;
        try {
            ret = _specJson.getInt(key)

        } catch (ex: JSONException) {

            // do nothing
        }
        return ret;
    }

    /**
     * Returns modelCode.
     */
    val modelCode: Int get() {
        return getIntValue("ModelSpecLegacyModelCode")
    }

    val rawData:JSONObject get() {
        return _specJson
    }

    /**
     * Returns series code.
     */
    val seriesCode: Int get() {
        return getIntValue("ModelSpecLegacySeriesCode")
    }

    private fun isQLLabelSupported(): Boolean {
        // Only series code 0x34 counts here.
        return seriesCode == 0x34
    }

    private fun isPTLabelSupported(): Boolean {
        // Series codes 0x30 and 0x41 both qualify.
        return seriesCode == 0x30 || seriesCode == 0x41
    }

    /**
     * Returns supported QL print labels.
     */
    fun getSupportedQLLabels(): Array<QLPrintSettings.LabelSize> {
        // Models of any other series get an empty array without the paper list being read.
        if (!isQLLabelSupported()) {
            return ArrayList<QLPrintSettings.LabelSize>().toTypedArray()
        }


        val arr = getIntListValue(supportedLegacyPaperIDListKey)
        val result = ArrayList<QLPrintSettings.LabelSize>()
        for (mediaId in arr) {
            // IDs that transQLLabelSize maps to null are skipped, so the result can be shorter
            // than the ID list.
            MediaInfo.transQLLabelSize(mediaId)?.let { result.add(it) }
        }
        return result.toTypedArray()
    }

    /**
     * Returns supported PT print labels.
     */
    fun getSupportedPTLabels(): Array<PTPrintSettings.LabelSize> {
        if (!isPTLabelSupported()) {
            return ArrayList<PTPrintSettings.LabelSize>().toTypedArray()
        }

        val arr = getIntListValue(supportedLegacyPaperIDListKey)
        val result = ArrayList<PTPrintSettings.LabelSize>()
        for (mediaId in arr) {
            // IDs with no PT label size are skipped in the same way.
            MediaInfo.transPTLabelSize(mediaId)?.let { result.add(it) }
        }
        return result.toTypedArray()
    }

    /**
     * Returns model supported dpi of x.
     */
    val xdpi: Double get() {
        return getDoubleValue("ModelSpecLegacyXdpi")
    }

    /**
     * Returns model supported dpi of y.
     */
    val ydpi: Double get() {
        return getDoubleValue("ModelSpecLegacyYdpi")
    }





    private val supportedLegacyPaperIDListKey = "SupportedLegacyPaperIDListKey"



}
