package com.example.android.notepad.util;

import java.io.File;

/**
 * Accepts the files whose name starts with the given prefix.
 */
public class FileFilter implements java.io.FileFilter {
    private final String mPrefix;

    public FileFilter(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        // A null file or null prefix accepts nothing.
        return file != null && mPrefix != null && file.getName().startsWith(mPrefix);
    }
}
