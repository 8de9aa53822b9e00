// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// written through Apache PDFBox. The file a PDF document is written to.
package com.itextpdf.kernel.pdf;

import java.io.File;

public class PdfWriter {
    final File file;

    public PdfWriter(String filename) {
        this.file = new File(filename);
    }
}
