// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// written through Apache PDFBox. A page size in points.
package com.itextpdf.kernel.geom;

public class PageSize {
    private final float width;
    private final float height;

    public PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
