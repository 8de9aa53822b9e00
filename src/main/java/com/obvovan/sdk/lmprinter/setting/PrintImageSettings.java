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

    int getNumCopies();

    void setNumCopies(int numCopies);

    ScaleMode getScaleMode();

    void setScaleMode(ScaleMode scaleMode);

    Orientation getPrintOrientation();

    void setPrintOrientation(Orientation orientation);

    Resolution getResolution();

    void setResolution(Resolution resolution);

    CompressMode getCompress();

    void setCompress(CompressMode compress);

    Halftone getHalftone();

    void setHalftone(Halftone halftone);

    String getWorkPath();

    void setWorkPath(String workPath);
}
