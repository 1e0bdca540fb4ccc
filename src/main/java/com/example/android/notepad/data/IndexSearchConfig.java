/*
 * Registers this package's "notes" table with IndexSearchParser, holding a shared static lock so
 * that concurrent callers run the registration one at a time.
 */
package com.example.android.notepad.data;

import com.huawei.indexsearch.IndexSearchParser;

/**
 * IndexSearch config.
 */
public class IndexSearchConfig {
    private static final String PKG_NAME = "com.example.android.notepad"; //包名
    private static final String[] TABLES = {"notes"};
    private static final Object lock = new Object();

    public static void createNotePadIndexSearchParser() {
        synchronized (lock) {
            IndexSearchParser.createIndexSearchParser(PKG_NAME, TABLES);
        }
    }

}
