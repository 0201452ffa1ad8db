/*
 * Stand-in for the native Pdfium renderer (com.shockwave.pdfium), which cannot load here. The
 * document is read by pdfbox-android: page count, page sizes and title come from the real file.
 * Rendering is plain: a page is drawn as a white sheet.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The stream is left open: closing it would close fd, which closeDocument closes.
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        return new PdfDocument(PDDocument.load(in, password == null ? "" : password), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(PDDocument.load(data, password == null ? "" : password), null);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /**
     * Pdfium opens the native page and returns a handle to it; here nothing is opened and the
     * index itself comes back.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    private PDRectangle box(PdfDocument doc, int pageIndex) {
        return doc.document.getPage(pageIndex).getMediaBox();
    }

    /** Width in pixels at the screen's density. */
    public int getPageWidth(PdfDocument doc, int pageIndex) {
        return (int) (box(doc, pageIndex).getWidth() * densityDpi / 72);
    }

    public int getPageHeight(PdfDocument doc, int pageIndex) {
        return (int) (box(doc, pageIndex).getHeight() * densityDpi / 72);
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        return new Size(getPageWidth(doc, pageIndex), getPageHeight(doc, pageIndex));
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        // Pdfium draws the page's content into the bitmap; this stub only paints the whole bitmap
        // white, ignoring the offsets and sizes.
        bitmap.eraseColor(Color.WHITE);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta(doc.document.getDocumentInformation().getTitle());
    }

    /**
     * Always empty here, as getPageLinks is for links, where Pdfium returns the document's
     * bookmarks.
     */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        // Pdfium maps page coordinates to device pixels; this stub returns an unmapped copy.
        return new RectF(coords);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
            if (doc.fd != null) doc.fd.close();
        } catch (IOException ignored) {
        }
    }
}
