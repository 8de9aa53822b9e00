// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// written through Apache PDFBox. The encoded bytes of an image (PNG, JPEG, ...).
package com.itextpdf.io.image;

public class ImageData {
    private final byte[] data;

    ImageData(byte[] data) {
        this.data = data.clone();
    }

    public byte[] getData() {
        return data.clone();
    }
}
