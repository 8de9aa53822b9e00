// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// written through Apache PDFBox. A PDF document being built; close() writes it to its writer.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.UncheckedIOException;

public class PdfDocument {
    private final PdfWriter writer;
    private final PDDocument document = new PDDocument();
    private PageSize defaultPageSize = new PageSize(595, 842);
    private boolean closed;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public void setDefaultPageSize(PageSize pageSize) {
        this.defaultPageSize = pageSize;
    }

    public PageSize getDefaultPageSize() {
        return defaultPageSize;
    }

    /** The PDFBox document the pages are drawn into. */
    public PDDocument getPdfBoxDocument() {
        return document;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            document.save(writer.file);
            document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
