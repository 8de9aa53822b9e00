// Stand-in for the label printer SDK's media table (device side; the printer itself is not
// available): the media a printer reports by number. The numbers are this stand-in's own, one per
// medium in each table; no real printer's codes are known here.
package com.obvovan.ptouch.sdk;

public class LabelInfo {
    /** Tapes of the PT printers. */
    public enum PT {
        W3_5, W6, W9, W12, W18, W24, W36,
        HS_W6, HS_W9, HS_W12, HS_W18, HS_W24,
        FLE_W21H45,
        HS3_W5, HS3_W9, HS3_W11, HS3_W21, HS3_W31,
        UNSUPPORT;

        public int getId() {
            return ordinal() + 1;
        }

        /** The medium with that number, or UNSUPPORT. */
        public static PT valueFromID(int id) {
            for (PT value : values()) {
                if (value.getId() == id) {
                    return value;
                }
            }
            return UNSUPPORT;
        }
    }

    /** Labels of the QL-1100 series. */
    public enum QL1115 {
        W17H54, W17H87, W23H23, W29H42, W29H90, W38H90, W39H48, W52H29, W62H29, W62H100,
        W60H86, W102H51, W102H152, W103H164,
        W12, W29, W38, W50, W54, W62, W102, W103,
        DT_W90, DT_W102, DT_W102H51, DT_W102H152,
        W12DIA, W24DIA, W58DIA,
        UNSUPPORT;

        public int getId() {
            return ordinal() + 1;
        }

        public static QL1115 valueFromID(int id) {
            for (QL1115 value : values()) {
                if (value.getId() == id) {
                    return value;
                }
            }
            return UNSUPPORT;
        }
    }

    /**
     * Labels of the QL-700 series that the QL-1100 table lacks; numbered after that table's, so a
     * number names one medium in one table only.
     */
    public enum QL700 {
        W54H29, W62H60, W62H75, W62RB,
        UNSUPPORT;

        public int getId() {
            return QL1115.UNSUPPORT.getId() + ordinal() + 1;
        }

        public static QL700 valueFromID(int id) {
            for (QL700 value : values()) {
                if (value.getId() == id) {
                    return value;
                }
            }
            return UNSUPPORT;
        }
    }
}
