// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// written through Apache PDFBox. An in-memory byte stream.
package com.itextpdf.io.source;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}
