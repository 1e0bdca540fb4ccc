/*
 * Packs files into a zip with flat entry names and unpacks a zip into a directory. Both directions
 * stream bytes through copy with an 8 KB buffer, close their streams in finally blocks and pass
 * any IOException on to the caller.
 */
package com.example.android.notepad.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs attachment files into a flat zip and unpacks such a zip into a directory.
 */
public final class ZipUtils {
    private static final String TAG = "ZipUtils";

    private static final int BUFFER_SIZE = 8192;

    private ZipUtils() {
    }

    /**
     * Writes the files, by name only, into zipFile (replacing it).
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        // FileOutputStream truncates an existing zipFile. If it cannot be opened, the exception is
        // thrown before the try, so there is nothing to close.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            for (File file : files) {
                // Nulls, directories and missing paths are skipped, so the archive can hold fewer
                // entries than the list.
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Only the name is kept, so /data/images/a.jpg becomes entry a.jpg. Two files with
                // the same name give the same entry, and ZipOutputStream rejects the second one
                // with a ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing the stream writes the zip's central directory; until then the file is not a
            // readable archive.
            out.close();
        }
    }

    /**
     * Unpacks zipFile into the directory destDir. Entries whose path would leave the directory are
     * skipped.
     */
    public static void unZipFile(Context context, File zipFile, String destDir) throws IOException {
        File dir = new File(destDir);
        // An existing path is accepted as it is. Only a failed creation stops the method, and that
        // happens before the zip is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator stops a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // getCanonicalPath resolves .. and links, so a/../../x resolves outside dirPath
                // and is skipped. Any name containing .. is skipped as well.
                if (entry.getName().contains("..") || !target.getCanonicalPath().startsWith(dirPath)) {
                    Log.w(TAG, "skip zip entry outside the target dir");
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        Log.w(TAG, "create dir failed");
                    }
                    continue;
                }
                File parent = target.getParentFile();
                // A failed mkdirs is only logged. The FileOutputStream below then throws, and that
                // IOException ends the whole unpack.
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    Log.w(TAG, "create dir failed");
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    // ZipInputStream returns -1 at the end of the current entry, so copy writes
                    // just this entry's bytes.
                    copy(in, out);
                } finally {
                    // Only the output file is closed here; the zip stream stays open for
                    // getNextEntry.
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
