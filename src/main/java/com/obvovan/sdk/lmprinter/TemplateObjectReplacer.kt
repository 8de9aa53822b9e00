package com.obvovan.sdk.lmprinter

import android.os.Parcel
import android.os.Parcelable
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import kotlinx.android.parcel.Parcelize

/**
 * class of TemplateObject Replacer
 */
@Parcelize
class TemplateObjectReplacer private constructor(): Parcelable {
    enum class Type {
        Name,
        Index
    }

    /**
     * id is kept apart from ordinal; the values match here (0, 1, 2), but reordering entries would
     * change only the ordinal.
     */
    enum class Encode(val id: Int){
        UTF_8(0) ,
        SHIFT_JIS(1) ,
        GB_18030_2000 (2);
    }

    /**
     * constructor of TemplateObjectReplacer
     * @param name [String] the object name to set this value
     * @param value [String] the value to set this object
     * @param encode [Encode] the encode to use of this value
     */
    @Suppress("unused")
    constructor(name: String, value: String, encode: Encode): this() {
        // type decides which of name and index is read; the other field keeps its default.
        type = Type.Name
        this.name = name
        this.value = value
        this.encode = encode
    }

    /**
     * constructor of TemplateObjectReplacer
     * @param index [Int] the object index to set this value
     * @param value [String] the value to set this object
     * @param encode [Encode] the encode to use of this value
     */
    constructor(index: Int, value: String, encode: Encode): this() {
        // Same rule as the name constructor: only index is meaningful once type is Index.
        type = Type.Index
        this.index = index
        this.value = value
        this.encode = encode
    }

    /**
     * how to replace object [Type]
     */
    internal var type = Type.Name
    /**
     * name if this replacer is for replace by name
     */
    internal var name = ""
    /**
     * index  if this replacer is for replace by index
     */
    internal var index = 0
    /**
     * value
     */
    internal var value = ""
    /**
     * how to encode the value [Encode]
     */
    internal var encode = Encode.UTF_8


    /**
     * get charset for encoding
     * @return [Charset] to encode value
     */
    internal fun charsetForEncode(): Charset {
        // The when is exhaustive over Encode, so a new entry will not compile until it gets a
        // charset here. Charset.forName throws UnsupportedCharsetException if the runtime lacks
        // the named charset.
        return when (encode) {
            Encode.UTF_8 -> StandardCharsets.UTF_8
            Encode.SHIFT_JIS -> Charset.forName("SJIS")
            Encode.GB_18030_2000 -> Charset.forName("GB18030")
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(name)
        dest.writeInt(index)
        dest.writeString(value)
        dest.writeString(encode.name)
    }

    companion object CREATOR : Parcelable.Creator<TemplateObjectReplacer> {
        override fun createFromParcel(source: Parcel): TemplateObjectReplacer {
            val replacer = TemplateObjectReplacer()
            replacer.type = Type.valueOf(source.readString()!!)
            replacer.name = source.readString()!!
            replacer.index = source.readInt()
            replacer.value = source.readString()!!
            replacer.encode = Encode.valueOf(source.readString()!!)
            return replacer
        }

        override fun newArray(size: Int): Array<TemplateObjectReplacer?> = arrayOfNulls(size)
    }

    /**
     * Get Type
     * @return [TemplateObjectReplacer.Type] for unit test only
     */
    @Suppress("unused")
    val typeForDebug: Type
        get() = type
    /**
     * Get name
     * @return [String] for unit test only
     */
    @Suppress("unused")
    val nameForDebug: String
        get() = name
    /**
     * Get index
     * @return [Int] for unit test only
     */
    @Suppress("unused")
    val indexForDebug: Int
        get() = index
    /**
     * Get value
     * @return [String] for unit test only
     */
    @Suppress("unused")
    val valueForDebug: String
        get() = value
    /**
     * Get encode
     * @return [TemplateObjectReplacer.Encode] for unit test only
     */
    @Suppress("unused")
    val encodeForDebug: Encode
        get() = encode
    /**
     * Get charset for encode
     * @return [Charset] for unit test only
     */
    @Suppress("unused")
    val charsetForEncodeForDebug: Charset
        get() =  charsetForEncode()
}
