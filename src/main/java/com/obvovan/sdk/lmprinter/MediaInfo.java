/*
 * Describes a loaded label medium: its background and ink colours, media family, size in
 * millimetres, and raw label-size IDs for the PT and QL families. The fields have package access
 * and no setters, so only code in this package can fill them, and outside callers read them
 * through the getters. The PT and QL size getters store no converted value. They run the raw ID
 * through transPTLabelSize or transQLLabelSize on every call, so each returns null whenever its
 * raw ID does not match a mapped label.
 */
package com.obvovan.sdk.lmprinter;

import androidx.annotation.Nullable;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;

public class MediaInfo {
    /**
     * Until code in this package assigns them, the fields hold Java defaults: null for the three
     * enums, 0 for the ints and false for the flag.
     */
    BackgroundColor backgroundColor;
    int height_mm;
    boolean isHeightInfinite;
    InkColor inkColor;
    MediaType mediaType;
    /**
     * Raw IDs are kept unconverted. The PT one is decoded by LabelInfo.PT, and the QL one by
     * LabelInfo.QL1115 and then LabelInfo.QL700, so the same int can stand for different sizes
     * depending on the family.
     */
    int PTLabelSize_raw;
    int QLLabelSize_raw;
    int width_mm;


    /**
     * Like the other two enums, this one ends with Incompatible and Unknown, which are kept apart
     * from the named values such as Standard and Others.
     */
    public enum BackgroundColor {
        Standard,
        White,
        Others,
        Clear,
        Red,
        Blue,
        Yellow,
        Green,
        Black,
        ClearWithWhiteInk,
        PremiumGold,
        PremiumSilver,
        PremiumOthers,
        MaskingOthers,
        MatteWhite,
        MatteClear,
        MatteSilver,
        SatinGold,
        SatinSilver,
        PastelPurple,
        BlueWithWhiteInk,
        RedWithWhiteInk,
        FluorescentOrange,
        FluorescentYellow,
        BerryPink,
        LightGray,
        LimeGreen,
        SatinNavyBlue,
        SatinWineRed,
        FabricYellow,
        FabricPink,
        FabricBlue,
        TubeWhite,
        TubeIndeterminate,
        SelfLaminatedWhite,
        FlexibleWhite,
        FlexibleYellow,
        CleaningWhite,
        StencilWhite,
        LightBlue_Satin,
        Mint_Satin,
        Silver_Satin,
        Incompatible,
        Unknown
    }

    public enum InkColor {
        Standard,
        White,
        Others,
        Red,
        Blue,
        Black,
        Gold,
        RedAndBlack,
        FabricBlue,
        CleaningBlack,
        StencilBlack,
        Incompatible,
        Unknown
    }

    public enum MediaType {
        PTLaminate,
        PTNonLaminate,
        PTFabric,
        QLInfiniteLable,
        QLDieCutLable,
        PTHeatShrink,
        PTFLe,
        PTFlexibleID,
        PTSatin,
        PTSelfLaminate,
        PTHeatShrink3_1,
        Incompatible,
        Unknown
    }

    @Nullable
    static PTPrintSettings.LabelSize transPTLabelSize(int raw) {
        LabelInfo.PT ptLabelSize = LabelInfo.PT.valueFromID(raw);
        switch (ptLabelSize) {
            // Heat-shrink IDs map to a settings size whose width differs from the number in the
            // ID. HS_W6 becomes WidthHS_5_8mm and HS_W24 becomes WidthHS_23_6mm, so the ID's width
            // must not be reused as the settings width.
            case HS_W6:
                return PTPrintSettings.LabelSize.WidthHS_5_8mm;

            case HS_W9:
                return PTPrintSettings.LabelSize.WidthHS_8_8mm;

            case HS_W12:
                return PTPrintSettings.LabelSize.WidthHS_11_7mm;

            case HS_W18:
                return PTPrintSettings.LabelSize.WidthHS_17_7mm;

            case HS_W24:
                return PTPrintSettings.LabelSize.WidthHS_23_6mm;

            case W3_5:
                return PTPrintSettings.LabelSize.Width3_5mm;

            case W6:
                return PTPrintSettings.LabelSize.Width6mm;

            case W9:
                return PTPrintSettings.LabelSize.Width9mm;

            case W12:
                return PTPrintSettings.LabelSize.Width12mm;

            case W18:
                return PTPrintSettings.LabelSize.Width18mm;

            case W24:
                return PTPrintSettings.LabelSize.Width24mm;

            case W36:
                return PTPrintSettings.LabelSize.Width36mm;

            case FLE_W21H45:
                return PTPrintSettings.LabelSize.WidthFL_21x45mm;

            // The HS3 series maps to its own sizes, for example HS3_W5 to WidthHS_5_2mm. These
            // stay distinct from the HS_ series above even where the IDs name the same width, as
            // HS_W9 and HS3_W9 do.
            case HS3_W5:
                return PTPrintSettings.LabelSize.WidthHS_5_2mm;

            case HS3_W9:
                return PTPrintSettings.LabelSize.WidthHS_9_0mm;

            case HS3_W11:
                return PTPrintSettings.LabelSize.WidthHS_11_2mm;

            case HS3_W21:
                return PTPrintSettings.LabelSize.WidthHS_21_0mm;

            case HS3_W31:
                return PTPrintSettings.LabelSize.WidthHS_31_0mm;

            default:
                return null;
        }
    }

    /**
     * Decodes raw in two stages. It is first read as a LabelInfo.QL1115 constant. Only if that
     * constant is not one of the listed die-cut, roll, DT or round sizes is the same ID reread as
     * a LabelInfo.QL700 constant. An ID matching neither table returns null.
     */
    @Nullable
    static QLPrintSettings.LabelSize transQLLabelSize(int raw) {
        LabelInfo.QL1115 ql1115LabelSize = LabelInfo.QL1115.valueFromID(raw);
        switch (ql1115LabelSize) {
            case W17H54:
                return QLPrintSettings.LabelSize.DieCutW17H54;

            case W17H87:
                return QLPrintSettings.LabelSize.DieCutW17H87;

            case W23H23:
                return QLPrintSettings.LabelSize.DieCutW23H23;

            case W29H42:
                return QLPrintSettings.LabelSize.DieCutW29H42;

            case W29H90:
                return QLPrintSettings.LabelSize.DieCutW29H90;

            case W38H90:
                return QLPrintSettings.LabelSize.DieCutW38H90;

            case W39H48:
                return QLPrintSettings.LabelSize.DieCutW39H48;

            case W52H29:
                return QLPrintSettings.LabelSize.DieCutW52H29;

            case W62H29:
                return QLPrintSettings.LabelSize.DieCutW62H29;

            case W62H100:
                return QLPrintSettings.LabelSize.DieCutW62H100;

            case W60H86:
                return QLPrintSettings.LabelSize.DieCutW60H86;

            case W102H51:
                return QLPrintSettings.LabelSize.DieCutW102H51;

            case W102H152:
                return QLPrintSettings.LabelSize.DieCutW102H152;

            case W103H164:
                return QLPrintSettings.LabelSize.DieCutW103H164;

            // Roll entries name a width only, for example W29 becomes RollW29. The die-cut entries
            // above name both width and height, for example W29H90 becomes DieCutW29H90.
            case W12:
                return QLPrintSettings.LabelSize.RollW12;

            case W29:
                return QLPrintSettings.LabelSize.RollW29;

            case W38:
                return QLPrintSettings.LabelSize.RollW38;

            case W50:
                return QLPrintSettings.LabelSize.RollW50;

            case W54:
                return QLPrintSettings.LabelSize.RollW54;

            case W62:
                return QLPrintSettings.LabelSize.RollW62;

            case W102:
                return QLPrintSettings.LabelSize.RollW102;

            case W103:
                return QLPrintSettings.LabelSize.RollW103;

            case DT_W90:
                return QLPrintSettings.LabelSize.DTRollW90;

            case DT_W102:
                return QLPrintSettings.LabelSize.DTRollW102;

            case DT_W102H51:
                return QLPrintSettings.LabelSize.DTRollW102H51;

            case DT_W102H152:
                return QLPrintSettings.LabelSize.DTRollW102H152;

            case W12DIA:
                return QLPrintSettings.LabelSize.RoundW12DIA;

            case W24DIA:
                return QLPrintSettings.LabelSize.RoundW24DIA;

            case W58DIA:
                return QLPrintSettings.LabelSize.RoundW58DIA;

            // Order matters here: a listed QL1115 match always wins, so the QL700 table never sees
            // an ID that QL1115 already maps. For example, if raw resolves to QL1115 W62, RollW62
            // is returned without consulting QL700. Only unmatched IDs reach this point, where a
            // QL700 W62RB, for instance, gives RollW62RB.
            default: {
                LabelInfo.QL700 ql700LabelSize = LabelInfo.QL700.valueFromID(raw);
                switch (ql700LabelSize) {
                    case W54H29:
                        return QLPrintSettings.LabelSize.DieCutW54H29;

                    case W62H60:
                        return QLPrintSettings.LabelSize.DieCutW62H60;

                    case W62H75:
                        return QLPrintSettings.LabelSize.DieCutW62H75;

                    case W62RB:
                        return QLPrintSettings.LabelSize.RollW62RB;

                    // No match in either table, so null reaches the caller, as it does through
                    // getQLLabelSize.
                    default:
                        return null;
                }
            }
        }
    }

    public BackgroundColor getBackgroundColor() {
        return backgroundColor;
    }

    public int getHeight_mm() {
        return height_mm;
    }

    public InkColor getInkColor() {
        return inkColor;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Translated on each call rather than cached, so the result follows the current
     * PTLabelSize_raw and is null for any unmapped ID. getPTLabelSize_raw gives the untranslated
     * value.
     */
    @Nullable
    public PTPrintSettings.LabelSize getPTLabelSize() {
        return transPTLabelSize(PTLabelSize_raw);
    }

    public int getPTLabelSize_raw() {
        return PTLabelSize_raw;
    }

    /**
     * Works like the PT getter but goes through the two-stage QL lookup, so it can return null in
     * the same way.
     */
    @Nullable
    public QLPrintSettings.LabelSize getQLLabelSize() {
        return transQLLabelSize(QLLabelSize_raw);
    }

    public int getQLLabelSize_raw() {
        return QLLabelSize_raw;
    }

    public int getWidth_mm() {
        return width_mm;
    }

    /**
     * Reads only the stored flag and does not inspect height_mm.
     */
    public boolean isHeightInfinite() {
        return isHeightInfinite;
    }
}
