/*
 * Loads byte components stored as Base64 text from one of three sources: a string resource, the
 * "value" attribute of the first "config" element in an XML resource, or an asset file. Each
 * source is read as text and decoded with the platform Base64 decoder. Failures inside the helpers
 * are logged and end in an empty byte array rather than null. The string and XML variants share
 * getComponentFromString. Parsers and streams are closed in finally blocks through close or
 * closeStream.
 */
package com.example.android.notepad.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParserException;

public class KeyUtil {

    private static final String TAG = "KeyUtil";

    private static final String UTF_8 = "UTF-8";

    private static final String CONFIG = "config";

    /**
     * getComponentFromString
     * @param context context
     * @param resID resID
     * @return byte[]
     */
    public static byte[] getComponentFromString(Context context, int resID) {
        String str = context.getString(resID);
        return getComponentFromString(str);
    }

    /**
     * getComponentFromString
     * @param str input str
     * @return byte[]
     */
    public static byte[] getComponentFromString(String str) {
        // Null or empty input gives an empty array, which also covers the XML path when no config
        // value was found.
        if (TextUtils.isEmpty(str)) {
            Log.w(TAG, "getComponentFromString str is empty");
            return new byte[0];
        }
        try {
            byte[] encoded = str.getBytes(UTF_8);
            // Malformed Base64 raises an IllegalArgumentException, which the RuntimeException
            // handler below catches.
            return Base64.decode(encoded, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "String Exception1");
        } catch (RuntimeException e) {
            Log.e(TAG, "String Exception2");
        }
        // Reached only after one of the exceptions above was caught.
        return new byte[0];
    }

    /**
     * getComponentFromXml
     * @param context context
     * @param resID resID
     * @return byte[]
     */
    public static byte[] getComponentFromXml(Context context, int resID) {
        String str = null;
        XmlResourceParser xmlPullParser = null;
        try {
            xmlPullParser = context.getResources().getXml(resID);
            if (xmlPullParser != null) {
                int eventType;
                String nodeName;
                // Stops at the first start tag named config, so any later config elements are
                // ignored.
                while ((eventType = xmlPullParser.next()) != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        nodeName = xmlPullParser.getName();
                        if (CONFIG.equals(nodeName)) {
                            // Uses no namespace, and a missing attribute leaves str null, which
                            // later becomes an empty array.
                            str = xmlPullParser.getAttributeValue(null, "value");
                            break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Xml Exception1");
        } catch (IOException e) {
            Log.e(TAG, "Xml Exception2");
        } catch (RuntimeException e) {
            Log.e(TAG, "Xml Exception3");
        } finally {
            // Runs after the break as well as after exceptions, so the parser is released on every
            // path.
            if (xmlPullParser != null) {
                try {
                    xmlPullParser.close();
                } catch (Exception e) {
                    Log.w(TAG, "close xml Exception, ignore.");
                }
            }
        }

        // Called after the finally block, so the parser is already closed; str is still null when
        // parsing failed or found nothing.
        return getComponentFromString(str);
    }

    /**
     * getComponentFromAssets
     * @param context context
     * @param fileName fileName
     * @return byte[]
     */
    public static byte[] getComponentFromAssets(Context context, String fileName) {

        InputStream inputStream = null;
        try {
            // The asset's content is itself the Base64 text, so its raw bytes are decoded without
            // converting them to a String.
            inputStream = context.getAssets().open(fileName);
            byte[] decoded = getByteFromStream(inputStream);
            return Base64.decode(decoded, Base64.DEFAULT);
        } catch (IOException e) {
            Log.e(TAG, "Assets Exception1");
        } catch (RuntimeException e) {
            Log.e(TAG, "Assets Exception2");
        } finally {
            closeStream(inputStream);
        }
        return new byte[0];
    }

    /**
     * getByteFromStream
     * @param inputStream inputStream
     * @return byte[]
     */
    private static byte[] getByteFromStream(InputStream inputStream) {

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[40];
            int length = -1;
            // Reads in 40-byte chunks and treats a read result of 0 as the end of input, just like
            // -1.
            while ((length = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Stream Exception1");
        } catch (RuntimeException e) {
            Log.e(TAG, "Stream Exception2");
        } finally {
            // Closing a ByteArrayOutputStream has no effect; it is called only for uniformity,
            // after toByteArray has already copied the data.
            closeStream(byteArrayOutputStream);
        }
        return new byte[0];
    }

    /**
     * closeStream
     * @param closeable closeable
     */
    public static void closeStream(Closeable closeable) {
        // Null is accepted because the finally blocks call this even when opening the stream
        // failed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.w(TAG, "closeStream Exception, ignore.");
            }
        }
    }
}
