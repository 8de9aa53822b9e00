// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// written through Apache PDFBox. Makes image data from encoded bytes.
package com.itextpdf.io.image;

public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    public static ImageData create(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("Image data is empty");
        }
        return new ImageData(bytes);
    }
}
