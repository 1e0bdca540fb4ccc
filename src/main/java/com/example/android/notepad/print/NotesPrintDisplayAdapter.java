/*
 * Implements the print framework's adapter for notes, with all page measuring and drawing
 * delegated to the display policy. onLayout builds a temporary PDF from the new attributes to get
 * its page content rectangle, asks the policy for a page count and reports it with the stored
 * document name and type. onWrite builds a fresh PDF from the attributes saved by the most recent
 * onLayout, lets the policy draw the requested pages into it and writes it to the destination.
 * onLayout must therefore run before onWrite, and onFinish clears the context, policy and
 * attributes.
 */
package com.example.android.notepad.print;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextUtils;

import com.example.android.notepad.ui.DisplayPolicy;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * notes  Print Adapter class.
 */
public class NotesPrintDisplayAdapter extends PrintDocumentAdapter {
    /**
     * Used as the document name whenever setDocumentName gets null or an empty string.
     */
    private static final String Defalut_Name = "print_out_pdf.pdf";
    private static final String TAG = "Notes.PrintAdapter";

    private Context mContext;
    private int mPageCount;
    private String mDocumentName;
    private int mDocumentType;

    // notes display policy
    private DisplayPolicy mPolicy;
    /**
     * Attributes from the latest onLayout call, reused by onWrite to size its PDF.
     */
    private PrintAttributes mAttributes;

    public NotesPrintDisplayAdapter(Context context, DisplayPolicy policy) {
        if (context == null || policy == null) {
            return;
        }
        mContext = context;
        mDocumentName = Defalut_Name;
        mPageCount = 0;
        mDocumentType = PrintDocumentInfo.CONTENT_TYPE_DOCUMENT;

        // notes display policy
        mPolicy = policy;
    }

    /**
     * Here perform a layout of the document based on the specified print
     * job attributes.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // Stored before the cancel check, so even a cancelled layout leaves the newest attributes
        // for a later write.
        mAttributes = newAttributes;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintedPdfDocument pdfDocument = new PrintedPdfDocument(mContext, newAttributes);
        try {
            Rect contentRect = pdfDocument.getPageContentRect();
            // The policy fits the notes into the printable area; a count of zero or less makes the
            // layout fail instead of reporting an empty document.
            mPageCount = mPolicy.computePrintPageCount(contentRect, newAttributes);
            // Report total number of pages.
            if (mPageCount > 0) {
                PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                        .Builder(mDocumentName)
                        .setContentType(mDocumentType)
                        .setPageCount(mPageCount);
                PrintDocumentInfo info = builder.build();
                // True on the first layout, when oldAttributes is null, or whenever any attribute
                // differs, which tells the framework the earlier output is stale.
                boolean changed = oldAttributes == null || !oldAttributes.equals(newAttributes);
                callback.onLayoutFinished(info, changed);
            } else {
                // Otherwise report an error to the print framework.
                callback.onLayoutFailed("Page count is error.");
            }
        } finally {
            // The PDF here only measures the page, so it is closed whether the layout succeeds,
            // fails or throws.
            pdfDocument.close();
        }
    }

    /**
     * The method is invoked immediately before an adapter is started.
     */
    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * The method is invoked immediately after an adapter is stopped.
     */
    @Override
    public void onFinish(){
        super.onFinish();
        // After this the context and policy are null, so the adapter cannot lay out or write
        // again.
        release();
    }

    /**
     * Frees up resources
     */
    private void release() {
        mContext = null;
        mPolicy = null;
        mAttributes = null;
    }

    /**
     * Set pages count.
     */
    public void setPageCount(int nPageCount) {
        mPageCount = nPageCount;
    }

    /**
     * Set document type, such as {@link PrintDocumentInfo#CONTENT_TYPE_DOCUMENT}.
     */
    public void setDocumentType(int nDocumentType) {
        mDocumentType = nDocumentType;
    }

    /**
     * Set document out file name.
     */
    public void setDocumentName(String fileName) {
        // For example null or "" gives the default name, while "note.pdf" is kept as given.
        if (TextUtils.isEmpty(fileName)) {
            mDocumentName = Defalut_Name;
        } else {
            mDocumentName = fileName;
        }
    }

    /**
     * Lets the display policy draw the requested pages into a PDF document and
     * writes it to the destination, which is closed afterwards.
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            return;
        }

        PrintedPdfDocument pdfDocument = new PrintedPdfDocument(mContext, mAttributes);
        // Rejects a zero-size page before the policy is asked to draw anything.
        if (pdfDocument.getPageHeight() <= 0 || pdfDocument.getPageWidth() <= 0) {
            callback.onWriteFailed("page width or height less than 0");
            return;
        }

        // The policy adds and draws pages for the given ranges directly into pdfDocument.
        mPolicy.printSelf(pdfDocument, pageRanges, mAttributes);

        try {
            pdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
            // Reports exactly the ranges that were requested as the ones written.
            callback.onWriteFinished(pageRanges);
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The finally block closes both the PDF and the destination descriptor, even after a
            // failed write.
            pdfDocument.close();

            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
