/*
 * Stand-in for the system index-search SDK's IndexSearchParser (an indexing engine, not rebuilt): it only
 * records which package tables were offered for indexing.
 */
package com.huawei.indexsearch;

import android.util.Log;

import java.util.Arrays;

public final class IndexSearchParser {
    private static final String TAG = "IndexSearchParser";

    private IndexSearchParser() {
    }

    public static void createIndexSearchParser(String packageName, String[] tables) {
        Log.i(TAG, "index search not available, package " + packageName + " tables " + Arrays.toString(tables));
    }
}
