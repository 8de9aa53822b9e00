package com.obvovan.sdk.lmprinter.setting;

/**
 * Settings for printing an image: copies, how the image is scaled, turned, rasterised and sent,
 * and the folder the driver may write its work files to.
 */
public interface PrintImageSettings extends PrintSettings {
    enum ScaleMode {
        ActualSize,
        FitPageAspect,
        FitPaperAspect,
        ScaleValue
    }

    enum Orientation {
        Portrait,
        Landscape
    }

    enum Resolution {
        Low,
        Normal,
        High
    }

    enum CompressMode {
        None,
        Tiff,
        Mode9
    }

    enum Halftone {
        PatternDither,
        ErrorDiffusion,
        Threshold
    }

    enum Rotation {
        Rotate0,
        Rotate90,
        Rotate180,
        Rotate270
    }

    enum PrintQuality {
        Best,
        Fast
    }

    enum HorizontalAlignment {
        Left,
        Center,
        Right
    }

    enum VerticalAlignment {
        Top,
        Center,
        Bottom
    }

    int getNumCopies();

    void setNumCopies(int numCopies);

    ScaleMode getScaleMode();

    void setScaleMode(ScaleMode scaleMode);

    /** The scale factor used when the scale mode is ScaleValue. */
    float getScaleValue();

    void setScaleValue(float scaleValue);

    Orientation getPrintOrientation();

    void setPrintOrientation(Orientation orientation);

    Rotation getImageRotation();

    void setImageRotation(Rotation imageRotation);

    Resolution getResolution();

    void setResolution(Resolution resolution);

    PrintQuality getPrintQuality();

    void setPrintQuality(PrintQuality printQuality);

    HorizontalAlignment getHAlignment();

    void setHAlignment(HorizontalAlignment hAlignment);

    VerticalAlignment getVAlignment();

    void setVAlignment(VerticalAlignment vAlignment);

    CompressMode getCompress();

    void setCompress(CompressMode compress);

    Halftone getHalftone();

    void setHalftone(Halftone halftone);

    /** The cut-off level (0-255) used when the halftone is Threshold. */
    int getHalftoneThreshold();

    void setHalftoneThreshold(int halftoneThreshold);

    /** Whether blank lines at the end of the image are left out of the print data. */
    boolean isTrimTrailingBlankData();

    void setTrimTrailingBlankData(boolean trimTrailingBlankData);

    /** Whether printing starts without asking the printer for its status first. */
    boolean isSkipStatusCheck();

    void setSkipStatusCheck(boolean skipStatusCheck);

    String getWorkPath();

    void setWorkPath(String workPath);
}
