/*
 * Provides small I/O helpers: one closes a Closeable while swallowing any failure, and the other
 * computes a file's MD5 as a hexadecimal string by streaming the file in 1024-byte chunks.
 */
package com.example.android.notepad.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore close failures
            }
        }
    }

    public static String getFileMD5(File file) {
        // Directories, missing files and empty files all return null without being opened.
        if(file.isFile() && file.length() != 0L) {
            byte[] buffer = new byte[1024];
            FileInputStream stream = null;

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                stream = new FileInputStream(file);

                while(true) {
                    int len = stream.read(buffer, 0, 1024);
                    if(len == -1) {
                        break;
                    }
                    digest.update(buffer, 0, len);
                }

                // Signum 1 keeps the number positive, and toString(16) drops leading zeros, so a
                // digest whose first byte is 0x0a gives a string shorter than 32 characters.
                return new BigInteger(1, digest.digest()).toString(16);
            } catch (RuntimeException e) {
                // Runtime exceptions propagate, while checked ones such as I/O errors are logged
                // and turned into null.
                throw e;
            } catch (Exception e) {
                Log.e("IOUtil", "get file md5 failed", e);
                return null;
            } finally {
                closeQuietly(stream);
            }
        } else {
            return null;
        }
    }
}
