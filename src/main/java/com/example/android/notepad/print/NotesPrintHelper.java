package com.example.android.notepad.print;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.example.android.notepad.ui.DisplayPolicy;
import com.example.android.notepad.util.Log;

/**
 * Single instance notes  print helper, defines static variables PORTRAIT and LANDSCAPE.
 */

public class NotesPrintHelper {
    /**
     * A constant indicating landscape page orientation.
     */
    public static final int LANDSCAPE = 0;
    /**
     * A constant indicating portrait page orientation.
     */
    public static final int PORTRAIT = 1;
    private static final String TAG = "NotesPrintHelper";
    /**
     * Guards the lazy creation of sInstance.
     */
    private static final Object lock = new Object();
    private static NotesPrintHelper sInstance = null;

    private NotesPrintHelper() {

    }

    /**
     * Return a single instance.
     */
    public static NotesPrintHelper getInstance() {
        // Holding the lock means concurrent first callers all receive the same instance.
        synchronized (lock) {
            if (sInstance == null) {
                sInstance = new NotesPrintHelper();
            }
            return sInstance;
        }
    }

    /**
     * Print document.
     */
    public void printDocumentByDisplay(Context context, String printName, String strDocumentName,
                                       DisplayPolicy policy) {
        // Without a context nothing is printed; the call is only logged.
        if (context == null) {
            Log.e(TAG, "printWebpage mContext is null");
            return;
        }

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        // Create a print adapter instance.
        NotesPrintDisplayAdapter printDisplayAdapter = new NotesPrintDisplayAdapter(context, policy);

        // Color output on a portrait page of unknown size.
        PrintAttributes.Builder attributes = new PrintAttributes.Builder();
        // An unknown portrait size leaves the real page size to the print dialog. The adapter's
        // onLayout then recomputes pages from the attributes the user picks.
        PrintAttributes attr = attributes.setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT)
                .build();
        // A null or empty name makes the adapter use its default file name.
        printDisplayAdapter.setDocumentName(strDocumentName);
        printDisplayAdapter.setDocumentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
        printManager.print(printName, printDisplayAdapter, attr);
    }
}
