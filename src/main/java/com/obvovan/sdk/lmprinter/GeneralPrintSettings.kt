/*
 * Reads print settings of an unknown printer family through one set of typed, nullable properties.
 * The constructor takes any object. Each property safe-casts it with as? to a single settings type
 * and reads one value on success, or yields null otherwise. Only the wrapped object is stored, so
 * the cast runs again on every read and each read reflects that object at that moment. Properties
 * with a TD, QL, PJ, RJ, PT or MW suffix cast only to the settings class with that prefix, and the
 * unsuffixed ones cast to PrintImageSettings. An object of none of these types makes every
 * property null.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import com.obvovan.sdk.lmprinter.setting.MWPrintSettings
import com.obvovan.sdk.lmprinter.setting.PJPaperSize
import com.obvovan.sdk.lmprinter.setting.PJPrintSettings
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import com.obvovan.sdk.lmprinter.setting.RJPrintSettings
import com.obvovan.sdk.lmprinter.setting.TDPrintSettings

/**
 * Gives uniform access to the values of any print settings object.
 *
 * Each getter returns null when the wrapped settings are not of the type it reads from.
 */
class GeneralPrintSettings(private val printSettings: Any) {

    /**
     * The unsuffixed properties from here through printerModel cast to PrintImageSettings. Whether
     * they can be non-null depends on whether the wrapped object is of that type, not on which
     * family suffix it matches.
     */
    val printQuality: PrintImageSettings.PrintQuality?
        get() = (printSettings as? PrintImageSettings)?.printQuality

    val printOrientation: PrintImageSettings.Orientation?
        get() = (printSettings as? PrintImageSettings)?.printOrientation

    val hAlignment: PrintImageSettings.HorizontalAlignment?
        get() = (printSettings as? PrintImageSettings)?.hAlignment

    val vAlignment: PrintImageSettings.VerticalAlignment?
        get() = (printSettings as? PrintImageSettings)?.vAlignment

    /**
     * The copy count is passed through unchanged. Null here means only that the wrapped object is
     * not a PrintImageSettings, because an Int value itself cannot be null on the other side of ?.
     */
    val numCopies: Int?
        get() = (printSettings as? PrintImageSettings)?.numCopies

    val compress: PrintImageSettings.CompressMode?
        get() = (printSettings as? PrintImageSettings)?.compress

    val halftone: PrintImageSettings.Halftone?
        get() = (printSettings as? PrintImageSettings)?.halftone

    val halftoneThreshold: Int?
        get() = (printSettings as? PrintImageSettings)?.halftoneThreshold

    val imageRotation: PrintImageSettings.Rotation?
        get() = (printSettings as? PrintImageSettings)?.imageRotation

    /**
     * The Kotlin name drops the is prefix of the boolean accessor, so isTrimTrailingBlankData is
     * read as trimTrailingBlankData. The other Boolean properties below follow the same pattern.
     */
    val trimTrailingBlankData: Boolean?
        get() = (printSettings as? PrintImageSettings)?.isTrimTrailingBlankData

    val scaleMode: PrintImageSettings.ScaleMode?
        get() = (printSettings as? PrintImageSettings)?.scaleMode

    val scaleValue: Float?
        get() = (printSettings as? PrintImageSettings)?.scaleValue

    val skipStatusCheck: Boolean?
        get() = (printSettings as? PrintImageSettings)?.isSkipStatusCheck

    val printerModel: PrinterModel?
        get() = (printSettings as? PrintImageSettings)?.printerModel

    /**
     * Each family's values stay apart by suffix even when the names match. Wrapping a
     * TDPrintSettings makes autoCutTD return its flag, while autoCutQL and autoCutPT return null.
     */
    val autoCutTD: Boolean?
        get() = (printSettings as? TDPrintSettings)?.isAutoCut

    val cutAtEndTD: Boolean?
        get() = (printSettings as? TDPrintSettings)?.isCutAtEnd

    val autoCutForEachPageCountTD: Int?
        get() = (printSettings as? TDPrintSettings)?.autoCutForEachPageCount

    val peelLabelTD: Boolean?
        get() = (printSettings as? TDPrintSettings)?.isPeelLabel

    /**
     * For reference values such as customRecordTD and the workPath properties, ?. also passes a
     * stored null through. A null result alone does not tell a type mismatch from a stored null.
     */
    val customRecordTD: String?
        get() = (printSettings as? TDPrintSettings)?.customRecord

    val densityTD: TDPrintSettings.Density?
        get() = (printSettings as? TDPrintSettings)?.density

    val feedDirectionMarginsTD: Int?
        get() = (printSettings as? TDPrintSettings)?.feedDirectionMargins

    val customPaperSizeTD: CustomPaperSize?
        get() = (printSettings as? TDPrintSettings)?.customPaperSize

    val workPathTD: String?
        get() = (printSettings as? TDPrintSettings)?.workPath

    val autoCutQL: Boolean?
        get() = (printSettings as? QLPrintSettings)?.isAutoCut

    val cutAtEndQL: Boolean?
        get() = (printSettings as? QLPrintSettings)?.isCutAtEnd

    val autoCutForEachPageCountQL: Int?
        get() = (printSettings as? QLPrintSettings)?.autoCutForEachPageCount

    val biColorRedEnhancementQL: Int?
        get() = (printSettings as? QLPrintSettings)?.biColorRedEnhancement

    val biColorGreenEnhancementQL: Int?
        get() = (printSettings as? QLPrintSettings)?.biColorGreenEnhancement

    val biColorBlueEnhancementQL: Int?
        get() = (printSettings as? QLPrintSettings)?.biColorBlueEnhancement

    /**
     * resolutionQL and resolutionPT return the same enum type, PrintImageSettings.Resolution. Each
     * still reads only from its own family's class.
     */
    val resolutionQL: PrintImageSettings.Resolution?
        get() = (printSettings as? QLPrintSettings)?.resolution

    val labelSizeQL: QLPrintSettings.LabelSize?
        get() = (printSettings as? QLPrintSettings)?.labelSize

    val feedDirectionMarginsQL: Int?
        get() = (printSettings as? QLPrintSettings)?.feedDirectionMargins

    val workPathQL: String?
        get() = (printSettings as? QLPrintSettings)?.workPath

    /**
     * densityPJ, densityTD and densityRJ each return a Density type nested in a different class. A
     * caller comparing densities across families has to map between these types.
     */
    val densityPJ: PJPrintSettings.Density?
        get() = (printSettings as? PJPrintSettings)?.density

    val paperSizePJ: PJPaperSize?
        get() = (printSettings as? PJPrintSettings)?.paperSize

    val paperTypePJ: PJPrintSettings.PaperType?
        get() = (printSettings as? PJPrintSettings)?.paperType

    val paperInsertionPositionPJ: PJPrintSettings.PaperInsertionPosition?
        get() = (printSettings as? PJPrintSettings)?.paperInsertionPosition

    val printDashLinePJ: Boolean?
        get() = (printSettings as? PJPrintSettings)?.isPrintDashLine

    val usingCarbonCopyPaperPJ: Boolean?
        get() = (printSettings as? PJPrintSettings)?.isUsingCarbonCopyPaper

    val extraFeedDotsPJ: Int?
        get() = (printSettings as? PJPrintSettings)?.extraFeedDots

    val forceStretchPrintableAreaPJ: Int?
        get() = (printSettings as? PJPrintSettings)?.forceStretchPrintableArea

    val rollCasePJ: PJPrintSettings.RollCase?
        get() = (printSettings as? PJPrintSettings)?.rollCase

    val printSpeedPJ: PJPrintSettings.PrintSpeed?
        get() = (printSettings as? PJPrintSettings)?.printSpeed

    val feedModePJ: PJPrintSettings.FeedMode?
        get() = (printSettings as? PJPrintSettings)?.feedMode

    val workPathPJ: String?
        get() = (printSettings as? PJPrintSettings)?.workPath

    val rotate180degreesRJ: Boolean?
        get() = (printSettings as? RJPrintSettings)?.isRotate180degrees

    val peelLabelRJ: Boolean?
        get() = (printSettings as? RJPrintSettings)?.isPeelLabel

    val densityRJ: RJPrintSettings.Density?
        get() = (printSettings as? RJPrintSettings)?.density

    val feedDirectionMarginsRJ: Int?
        get() = (printSettings as? RJPrintSettings)?.feedDirectionMargins

    /**
     * customPaperSizeRJ and customPaperSizeTD share the CustomPaperSize type. A caller can handle
     * either result the same way once it knows which one is non-null.
     */
    val customPaperSizeRJ: CustomPaperSize?
        get() = (printSettings as? RJPrintSettings)?.customPaperSize

    val workPathRJ: String?
        get() = (printSettings as? RJPrintSettings)?.workPath

    val autoCutPT: Boolean?
        get() = (printSettings as? PTPrintSettings)?.isAutoCut

    val halfCutPT: Boolean?
        get() = (printSettings as? PTPrintSettings)?.isHalfCut

    val chainPrintPT: Boolean?
        get() = (printSettings as? PTPrintSettings)?.isChainPrint

    val specialTapePrintPT: Boolean?
        get() = (printSettings as? PTPrintSettings)?.isSpecialTapePrint

    val cutmarkPrintPT: Boolean?
        get() = (printSettings as? PTPrintSettings)?.isCutmarkPrint

    val resolutionPT: PrintImageSettings.Resolution?
        get() = (printSettings as? PTPrintSettings)?.resolution

    val labelSizePT: PTPrintSettings.LabelSize?
        get() = (printSettings as? PTPrintSettings)?.labelSize

    val feedDirectionMarginsPT: Int?
        get() = (printSettings as? PTPrintSettings)?.feedDirectionMargins

    val forceVanishingMarginPT: Boolean?
        get() = (printSettings as? PTPrintSettings)?.isForceVanishingMargin

    val workPathPT: String?
        get() = (printSettings as? PTPrintSettings)?.workPath

    val cutPausePT: Boolean?
        get() = (printSettings as? PTPrintSettings)?.isCutPause

    /**
     * This reads the same-named value as the TD and QL variants, but only from PTPrintSettings.
     */
    val autoCutForEachPageCountPT: Int?
        get() = (printSettings as? PTPrintSettings)?.autoCutForEachPageCount

    /**
     * The MW group exposes only a paper size and a work path. Any other value of an
     * MWPrintSettings object is reachable here only through the unsuffixed properties, and only if
     * it is a PrintImageSettings.
     */
    val paperSizeMW: MWPrintSettings.PaperSize?
        get() = (printSettings as? MWPrintSettings)?.paperSize

    val workPathMW: String?
        get() = (printSettings as? MWPrintSettings)?.workPath
}
