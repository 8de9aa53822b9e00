// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// written through Apache PDFBox. Lays elements out on pages of the document's default size: each
// image goes on the current page from the top-left corner, and a new page starts when the next
// one no longer fits below the last.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Image;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Document {
    private final PdfDocument pdfDocument;
    private PDPage page;
    private float nextTop;

    public Document(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    public Document add(Image image) {
        PageSize size = pdfDocument.getDefaultPageSize();
        try {
            PDImageXObject xObject = PDImageXObject.createFromByteArray(
                    pdfDocument.getPdfBoxDocument(), image.getImageData().getData(), "image");
            float width = image.getWidth() != null ? image.getWidth() : xObject.getWidth();
            float height = image.getHeight() != null ? image.getHeight() : xObject.getHeight();
            if (page == null || nextTop - height < 0) {
                page = new PDPage(new PDRectangle(size.getWidth(), size.getHeight()));
                pdfDocument.getPdfBoxDocument().addPage(page);
                nextTop = size.getHeight();
            }
            try (PDPageContentStream content = new PDPageContentStream(
                    pdfDocument.getPdfBoxDocument(), page, PDPageContentStream.AppendMode.APPEND,
                    true)) {
                content.drawImage(xObject, 0, nextTop - height, width, height);
            }
            nextTop -= height;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public void close() {
        pdfDocument.close();
    }
}
