/*
 * Static helpers for a notepad app's image attachments, search highlighting, soft keyboard
 * handling and device or locale checks. In the image path, selectImage or takePicture starts a
 * pick or capture; the capture goes into a temp file in the cache directory. The returned Uri
 * passes through resizeImage or resizeImageAsync, which reject unsupported types with
 * isSupportPic, scale with getResizeImageBytes, delete the temp picture and deliver the bytes
 * through ResizeImageResultCallback. The bytes are written by copyBytesToCache into the
 * app-private images directory, under names from constructImageFileName whose width and height
 * resolvImageFileName reads back; thumbnails go into a separate thumbs directory. The shared
 * mutable state is sLastImageMillis, guarded by the synchronized constructImageFileName, and the
 * lazily cached typeface.
 */
package com.example.android.notepad.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.ui.UriImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class NotesUtils {
    /**
     * Authority passed to FileProvider.getUriForFile in takePicture and viewImagesInGallery, so
     * both hand out content Uris for private files under this one authority.
     */
    public static final String AUTHORITIES = "com.example.android.notepad.files";
    public static final String IMAGE_FILE_SUBDIR = "/images/";
    /**
     * Joins the parts of an image file name. constructImageFileName writes it three times and
     * resolvImageFileName splits on it. The cache-copy, delete and rename helpers match on
     * attachment prefix plus this separator.
     */
    public static final String IMAGE_NAME_SEPARATOR = "_";
    /**
     * Fixed name of the camera output in the cache directory; getTempPictureFile creates it and
     * removeTempPictureFile deletes it after each resize.
     */
    public static final String TEMP_PICTRUE_NAME = "temp_picture.jpg";
    public static final String THUMB_IMAGE_FILE_DIR = "/thumbs/";
    public static final String GRIDITEM_THUMB_PREFIX =  "griditem_";
    public static final String LISTITEM_THUMB_PREFIX =  "listitem_";
    /**
     * Base box limits read by getResizeImageBytes through getMaxImageHeight and getMaxImageWidth.
     * The height limit is multiplied there by an aspect factor, so a 1:3 image may reach 1920*3 =
     * 5760 pixels on its long side.
     */
    public static final int MAX_IMAGEHEIGHT = 1920;
    public static final int MAX_IMAGEWIDTH = 1024;
    public static final int IMAGE_COMPRESSION_QUALITY = 95;
    public static final int MINIMUM_IMAGE_COMPRESSION_QUALITY = 50;
    /**
     * Byte threshold used twice: isStorageFull reports full below it, and getMaxMessageSize
     * returns it as the byte budget for a resized image.
     */
    public static final int MIN_AVAILIBBLE_STORAGESIZE = 5120000;
    public static final int GRID_THUMB_BASE_WIDTH = 181;
    public static final int GRID_THUMB_BASE_HEIGHT = 181;
    public static final int LISTITEM_THUMB_DEFAULT_WIDTH = 50;
    public static final int LISTITEM_THUMB_DEFAULT_HEIGHT = 50;

    public static final Uri SCRAP_CONTENT_URI = Uri.parse("content://" +
            "notes_temp_file" + "/scrapSpace");
    /**
     * Upper bound on the aspect factor in getResizeImageBytes, so even a 10:1 strip gets at most
     * 1920*5 = 9600 pixels on its long side.
     */
    public static final int MAX_HEIGHTLIMITSCALE = 5;
    private static final String TAG = "NotesUtils";
    /**
     * Image MIME type.
     * */
    private static final String CONTENTTYPE_IMAGE = "image/*";
    /**
     * Package the pick intent is pinned to in selectMediaByType; if no activity in it handles the
     * intent, the start fails with ActivityNotFoundException.
     */
    private static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    /**
     * Boolean extra set to true on the view intent in viewImagesInGallery.
     */
    private static final String VIEW_AS_URI_IMAGE = "view-as-uri-image";
    /**
     * Shared empty result that getResizeImageBytes returns on null input; callers detect failure
     * by a length of 0, not by null.
     */
    public static final byte[] byte_zero = new byte[0];

    /**
     * Final small sigma and ordinary small sigma; setSelect replaces the first with the second in
     * both texts before searching.
     */
    public static final String GREEK_SMALL_FINAL_SIGMA = "\u03c2";
    public static final String GREEK_SMALL_FINAL_SIGMA_TWO = "\u03c3";

    /**
     * Directory of the skin fonts.
     * */
    private static final String FONTS_DIRECTIONARY_PATH = "/data/skin/fonts";

    /**
     * Lazily created typeface, cached across calls.
     **/

    private static volatile Typeface mTypefaceDroidSansChineseslim = null;

    /** The millis of the last image file name, see constructImageFileName. */
    private static long sLastImageMillis = 0;


    /**
     * Image MIME types that are not supported.
     * */
    private static String[] mNotSupportForm = {"image/svg+xml"};

    /**
     * Opens the gallery to pick an image.
     * @param fragment fragment that receives the result
     * @param requestCode request code of the result
     * @return boolean result of the request
     */
    public static boolean selectImage(Fragment fragment, int requestCode) {
        // Delegates with the generic image type, so any image subtype the gallery offers can be
        // picked.
        return selectMediaByType(fragment, requestCode, CONTENTTYPE_IMAGE);
    }

    /**
     * Starts the camera with EXTRA_OUTPUT set to a FileProvider Uri for the temp picture file, so
     * the photo is written into the cache directory. Returns true only when the activity was
     * started. It returns false when fragment is null, because instanceof fails on null, or when
     * no camera app handles the intent, in which case a long toast is shown.
     */
    public static boolean takePicture(Fragment fragment, int requestCode) {
        boolean bResult = false;
        if (fragment instanceof Fragment) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = FileProvider.getUriForFile(fragment.getActivity(),AUTHORITIES,NotesUtils.getTempPictureFile(fragment));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                fragment.startActivityForResult(intent, requestCode);
                bResult = true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R
                        .string.Toast_EditNote_CamereUnable), Toast.LENGTH_LONG).show();
            }
        }
        return bResult;
    }

    /**
     * An existing temp file is reused as is. A missing one is created and made owner-only readable
     * and writable. Creation failures are only logged, so the returned File may not exist on disk.
     */
    public static File getTempPictureFile(Fragment fragment) {
        File temp = new File(fragment.getActivity().getCacheDir(), TEMP_PICTRUE_NAME);
        if (!temp.exists()) {
            try {
                if (!temp.createNewFile()) {
                    Log.d(TAG, "create new file failed!");
                }
            } catch (IOException e) {
                //Ignored
            }
            temp.setReadable(true, true);
            if (!temp.setWritable(true, true)) {
                Log.i(TAG, "Temp file create failed");
            }
        }
        return temp;
    }

    /**
     * Deletes the camera temp file if present. A failed delete is tolerated, because
     * getTempPictureFile reuses the file and the next resize tries again.
     */
    public static void removeTempPictureFile(Context context) {
        File temp = new File(context.getCacheDir(), TEMP_PICTRUE_NAME);
        if (temp.exists()) {
            if (!temp.delete()) {
                Log.d(TAG, "Delete temp File failed, will try next time.");
            }
        }
    }


    /**
     * Empties the external cache directory of each entry except one fixed file name, compared
     * case-insensitively. A null context or a missing external cache directory makes this a no-op.
     */
    public static void removeTempExShareTemp(Context context) {
        if (context == null) {
            return;
        }
        File tempfile = context.getExternalCacheDir();
        if (tempfile == null) {
            return;
        }
        if (tempfile.exists() && tempfile.isDirectory()) {
            File[] files = tempfile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // this one file is kept
                    if (!file.getName().equalsIgnoreCase("DADKKWPOGJKA.png")) {
                        boolean result = file.delete();
                        Log.d(TAG, "delete share file result: " + result);
                    }
                }
            } else {
                Log.d(TAG, "no temp file");
            }
        }
    }

    /**
     * Deletes a file, or a directory together with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            boolean res = file.delete();
            if (!res) {
                Log.w(TAG, "failed to delete file ");
            }
            return;
        }
        // Children are removed depth first through the recursive call, because File.delete only
        // removes a directory once it is empty; the directory itself is then deleted below.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        // Reached for directories after their children are gone, and for entries that are neither
        // a plain file nor a directory.
        boolean res = file.delete();
        if (!res) {
            Log.w(TAG, "failed to delete directory ");
        }
    }

    /**
     * Remove folder files including files and sub directories.
     */
    public static void clearDir(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        if (dir.isFile()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        if (files.length == 0) {
            return;
        }
        // Unlike deleteFile, the directory itself is kept; only its entries are removed, each
        // recursively.
        for (File file : files) {
            deleteFile(file);
        }
    }

    /**
     * @param fragment fragment that receives the result
     * @param requestCode request code of the result
     * @param contentType MIME type to pick
     * @return boolean result of the request
     */
    @SuppressWarnings("unused")
    private static boolean selectMediaByType(Fragment fragment, int requestCode,
                                             String contentType) {
        boolean bResult = false;
        if (fragment instanceof Fragment) {
            // Returns true once the request is started. A missing gallery app shows a short toast
            // and leaves the result false, as does a null fragment.
            try {
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                //Only care the Gallery
                innerIntent.setPackage(GALLERY_PACKAGE_NAME);
                innerIntent.setType(contentType);
                fragment.startActivityForResult(innerIntent, requestCode);
                bResult = true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fragment.getActivity(), R.string.Toast_run_galleryunable, Toast.LENGTH_SHORT).show();
            }
        }
        return bResult;
    }

    /**
     * True when the image source path ends with .jpg or .jpeg, compared case-insensitively; for
     * example "IMG.JPEG" lowers to "img.jpeg" and passes. A null source gives false.
     */
    public static boolean isJudgeType(UriImage image) {
        if (image.getSrc() == null) {
            return false;
        }
        String pathType = image.getSrc().toLowerCase(Locale.ENGLISH);
        if (pathType.endsWith(".jpg") || pathType.endsWith(".jpeg")) {
            return true;
        }
        return false;
    }

    public static boolean isJudgeContent(UriImage image) {
        if (image.getUri() == null) {
            return false;
        }
        String pathType = image.getUri().toString();
        if (pathType == null) {
            return false;
        }
        if (pathType.startsWith("content://")) {
            return true;
        }
        return false;
    }

    static boolean isSupportPic(UriImage image) {
        if (image != null) {
            int len = mNotSupportForm.length;
            String imageType = image.getContentType();
            if (imageType != null && imageType.startsWith("image/")) {
                for (int i = 0; i < len; i++) {
                    if (imageType.equals(mNotSupportForm[i])) {
                        return false;
                    }
                }
                return true;
            } else {
                return isJudgeContent(image) && isJudgeType(image);
            }
        }

        return false;
    }

    /**
     * Reads the platform voice-capability flag through getResBooleanByPackageName; a missing flag
     * counts as capable.
     */
    private static boolean isVoiceCapable(Context context) {
        return getResBooleanByPackageName(context, "config_voice_capable",
                "com.android.internal", "android");
    }

    /**
     * Same lookup for the SMS-capability flag; a missing flag counts as capable.
     */
    private static boolean isSmsCapable(Context context) {
        return getResBooleanByPackageName(context, "config_sms_capable",
                "com.android.internal", "android");
    }

    /**
     * Reads a boolean resource, looking in packageName first and then in defaultPackageName.
     * @param context {@link Context}
     * @return boolean the resource value, true if it is not found
     */
    private static boolean getResBooleanByPackageName(Context context, String valueName,
                                                      String packageName, String defaultPackageName) {
        try {
            Resources res = context.getResources();
            int resid = res.getIdentifier(valueName, "bool", packageName);
            if (resid > 0) {
                return res.getBoolean(resid);
            } else {
                // If not found, fall back to the default package.
                resid = res.getIdentifier(valueName, "bool", defaultPackageName);
                if (resid > 0) {
                    return res.getBoolean(resid);
                } else {
                    // The flag is found in neither package, so the result is true, and
                    // isWifiOnlyMode and isDataOnlyMode both report false.
                    return true;
                }
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "NotFoundException: " + e.getMessage());
            return true;
        }
    }

    /**
     * wifi only device
     * @param context {@link Context}
     * @return boolean wifi only device
     */
    public static boolean isWifiOnlyMode(Context context) {
        // Wi-Fi only means neither voice nor SMS capability: voice false and SMS false give true,
        // and either capability gives false.
        return !isVoiceCapable(context) && !isSmsCapable(context);
    }

    /**
     * Data only device.
     * @param context {@link Context}
     * @return boolean data only device.
     */
    public static boolean isDataOnlyMode(Context context) {
        // Data only means no voice but SMS: voice false with SMS true gives true, and voice true
        // gives false without reading the SMS flag.
        return !isVoiceCapable(context) ? isSmsCapable(context) : false;
    }


    /**
     * Filter image file from incoming files
     * @param context {@link Context}
     * @param oldImageUri old Image uri
     * @return newImageUri new Image uri
     */
    public static ArrayList<Uri> filterImageUri(final Context context,
                    ArrayList<Uri> oldImageUri, boolean isNeedToast) {
        // Returns null for null inputs. Otherwise it returns a new list, in the original order, of
        // the Uris that pass isSupportPic; the input list is not changed.
        if (context == null || oldImageUri == null) {
            return null;
        }

        ArrayList<Uri> newImageUri = new ArrayList<Uri>();
        boolean supportPic;
        int oldImageCount = oldImageUri.size();
        for (int i = 0; i < oldImageCount; i++) {
            // Each Uri is wrapped in a UriImage so its MIME type and path can be tested.
            supportPic = NotesUtils.isSupportPic(new UriImage(context, oldImageUri.get(i)));
            if (supportPic) {
                newImageUri.add(oldImageUri.get(i));
            }
        }
        // The toast shows once, and only when the caller asked for it and at least one Uri was
        // dropped; an empty input never toasts.
        if (isNeedToast && newImageUri.size() < oldImageCount) { 
            Toast.makeText(context, R.string.toast_for_more_type_files, Toast.LENGTH_SHORT).show();
        }
        return newImageUri;
    }


    /**
     * Resizes an image and hands the result to the share callback.
     * @param context Context {@link Context}
     * @param imageUri image file Uri
     * @param handler {@link Handler}
     * @param cb {@link ResizeImageResultCallback}
     * @param isNeedHide not support pic need hide
     * @param imageCount image count
     * @param isShowInOneNote is one show one note
     */
    @SuppressWarnings("unused")
    public static void resizeImage(
            final Context context,
            final Uri imageUri,
            final Handler handler,
            final ResizeImageResultCallback cb,
            boolean isNeedHide,
            int imageCount,
            boolean isShowInOneNote) {
        Log.i(TAG, "resizeImage");
        // Runs synchronously on the caller's thread, and user feedback goes through handler.post.
        // Any null argument makes it return without calling the callback.
        if (context == null || imageUri == null || handler == null || cb == null) {
            return;
        }
        // Holds the original width and height, read before resizing, and handed to the callback as
        // size.
        final int[] originsize = new int[2];
        final UriImage image = new UriImage(context, imageUri);

        // An unsupported image only gets a toast; the callback is not called.
        if (!isSupportPic(image)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.Dialog_EditNote_UnsupportedOK, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        originsize[0] = image.getWidth();
        originsize[1] = image.getHeight();
        byte[] bytes = getResizeImageBytes(context, image, imageUri);
        // The camera temp file is deleted once the bytes are produced, whether or not this Uri
        // came from it.
        removeTempPictureFile(context);
        // After the failure toast is queued, an empty result still reaches the callback below, so
        // the callback must handle a zero-length array.
        if (0 == bytes.length) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.Dialog_NoteDetail_InsertImage_fail, Toast.LENGTH_SHORT).show();
                }

            });
        }
        cb.onResizeResultForShare(bytes, originsize, handler, isNeedHide, imageCount, isShowInOneNote);
        return;
    }

    /**
     * @param context Context {@link Context}
     * @param image Image {@link UriImage}
     * @param imageUri image file uri
     * @return image bytes
     */
    public static byte[] getResizeImageBytes(Context context, UriImage image, Uri imageUri) {
        Log.i(TAG, "getResizeImageBytes");
        if (context == null || image == null || imageUri == null) {
            return byte_zero;
        }
        // Width and height come from the UriImage; if either is 0, the aspect factor stays 1.
        final int imageWith = image.getWidth();
        final int imageHeight = image.getHeight();

        final int widthLimit = getMaxImageWidth();
        float heightLimitScale = 1.0f;
        // The aspect factor is the long side over the short side. Factors up to 2 are reset to 1,
        // and factors at or above MAX_HEIGHTLIMITSCALE are capped at 5. For example, 1000x3000
        // gives 3.0 and heightLimit 1920*3 = 5760, while 1000x1500 gives 1.5, which resets to 1
        // and heightLimit 1920.
        if (0 != imageHeight && 0 != imageWith) {
            if (imageHeight > imageWith) {
                heightLimitScale = (float) imageHeight / imageWith;
            } else {
                heightLimitScale = (float) imageWith / imageHeight;
            }
            if (Float.compare(heightLimitScale, 2.0f) <= 0) {
                heightLimitScale = 1.0f;
            } else if (heightLimitScale >= MAX_HEIGHTLIMITSCALE) {
                heightLimitScale = MAX_HEIGHTLIMITSCALE;
            }
        }
        int heightLimit = (int) (getMaxImageHeight() * heightLimitScale);
        int widthLimitTemp = widthLimit;
        int heightLimitTemp = heightLimit;
        // Swaps the limits when the box and the image differ in orientation. For example, a
        // 3000x1000 landscape image gets heightLimit 5760 and widthLimit 1024. The box is taller
        // but the image is not, so the limits swap to width 5760 and height 1024. A square image
        // also swaps, because imageHeight > imageWith is false while the box is taller.
        if (heightLimitTemp != widthLimitTemp && ((imageHeight > imageWith) != (heightLimitTemp > widthLimitTemp))) {
            widthLimitTemp = heightLimit;
            heightLimitTemp = widthLimit;
        }

        // Scaling and encoding happen in UriImage.getResizedImageData, with getMaxMessageSize as
        // the byte budget.
        return UriImage.getResizedImageData(
                imageWith,
                imageHeight,
                widthLimitTemp,
                heightLimitTemp,
                getMaxMessageSize(),
                imageUri,
                context);
    }

    /**
     * @param context {@link Context}
     * @param imageUri Uri of image
     * @param handler {@link Handler}
     * @param cb {@link ResizeImageResultCallback}
     * @param append If image need to append
     */
    public static void resizeImageAsync(final Context context,
                                        final Uri imageUri,
                                        final Handler handler,
                                        final ResizeImageResultCallback cb,
                                        final boolean append) {
        Log.i(TAG, "resizeImageAsync");
        if (context == null || imageUri == null) {
            return;
        }
        // The work runs on a new named thread. Dialogs, toasts and the callback are posted back
        // through handler, so cb.onResizeResult runs on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] originsize = new int[2];
                final UriImage image = new UriImage(context, imageUri);
                // make sure the storage permission is granted for file uris
                if (imageUri.getScheme().equals("file") && append) {
                    boolean mIsStoragePermissionEnable = CompatManager.getInstance().
                            checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!mIsStoragePermissionEnable) {
                        // permission is invalid
                        handler.sendEmptyMessage(104);
                        return;
                    }
                }
                Log.v(TAG, "getContentType():" + image.getContentType());
                // Unlike resizeImage, an unsupported image here gets an alert dialog with a single
                // dismiss button; the callback is not called.
                if (!isSupportPic(image)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.Dialog_EditNote_UnsupportedPic);
                            builder.setMessage(R.string.Dialog_EditNote_ChoosePic);
                            builder.setNegativeButton(context.getResources().getString(
                                    R.string.Dialog_EditNote_UnsupportedOK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                            builder.show();
                        }
                    });
                    return;
                }
                originsize[0] = image.getWidth();
                originsize[1] = image.getHeight();
                // Resizing happens on the worker thread; bytes is final so the posted runnable can
                // read it.
                final byte[] bytes = getResizeImageBytes(context, image, imageUri);
                removeTempPictureFile(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As in resizeImage, the callback runs even when bytes is empty, right
                        // after the failure toast.
                        if (0 == bytes.length) {
                            Toast.makeText(context, R.string.Dialog_NoteDetail_InsertImage_fail,
                                           Toast.LENGTH_SHORT).show();
                        }
                        cb.onResizeResult(bytes, originsize, append);
                    }

                });
            }
        }, "NotesUtils.resizeImageAsync").start();
    }

    /**
     * Same constant as the storage threshold, used as the byte budget for a resized image.
     */
    public static int getMaxMessageSize() {
        return MIN_AVAILIBBLE_STORAGESIZE;
    }

    public static int getMaxImageHeight() {
        return MAX_IMAGEHEIGHT;
    }

    public static int getMaxImageWidth() {
        return MAX_IMAGEWIDTH;
    }

    /**
     * Copy image from source directory to target.
     * @param source Image source path
     * @param target Image target path
     */
    public static void copyImageFile(File source, File target) {
        if (source == null || !source.exists() || target == null) {
            Log.d(TAG, "intent to copy file but the source or the target is not available!");
            return;
        }

        boolean result;
        // Creates the target if missing; an existing target is overwritten when the output stream
        // opens it. If creation throws IOException, the copy is still attempted.
        if (!target.exists()) {
            try {
                result = target.createNewFile();
                if (!result) {
                    Log.w(TAG, "create file fail");
                    return;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        long begin = System.currentTimeMillis();
        FileInputStream input = null;
        FileOutputStream out = null;

        try {
            input = new FileInputStream(source);
            out = new FileOutputStream(target);
            // Copies in 1 KB chunks until read returns -1, so a file of any size is copied without
            // being loaded whole.
            byte[] buff = new byte[1024];
            int len;
            while ((len = input.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            // The copy is made owner-only readable and writable. Errors are only printed, and the
            // finally block closes both streams whatever happens.
            target.setReadable(true, true);
            boolean flag = target.setWritable(true, true);
            Log.i(TAG, "set image file permission result = " + flag);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(input);
        }
        Log.i(TAG, "Copy image bytes to file, usage: " + (System.currentTimeMillis() - begin));
    }

    /**
     * Moves each cached image whose name starts with uuid plus "_" into the permanent image
     * directory. The cache file is deleted only after the target exists with the same length, so a
     * failed or partial copy leaves the source for a later attempt.
     */
    public static void copyRelatedIamgeFilesFromCache(Context context, String uuid) {
        File cacheImageDir = getCacheImageFileDir(context);

        if (cacheImageDir.exists()) {
            File[] images = cacheImageDir.listFiles();
            if (null != images) {
                for (File file : images) {
                    if (null != file && file.getName().startsWith(uuid + IMAGE_NAME_SEPARATOR)) {
                        File target = new File(NotesUtils.getImageFileDir(context), file.getName());
                        copyImageFile(file, target);
                        if (!target.exists() || target.length() != file.length()) {
                            Log.w(TAG, "copy cache image file failed + " + file.getName());
                            continue;
                        }
                        if (!file.delete()) {
                            Log.d(TAG, "delete cache iamge file failed + " + file.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Copy image bytes to {@link #IMAGE_FILE_SUBDIR}
     * @param context Context {@link Context}
     * @param bytes Image bytes
     * @param name Image name.
     * @return String absolute path of the written file, or null on failure.
     */
    public static String copyBytesToCache(Context context, byte[] bytes, String name) {
        long begin = System.currentTimeMillis();
        if (context == null) {
            return null;
        }
        // Returns null without writing when isStorageFull reports less than
        // MIN_AVAILIBBLE_STORAGESIZE bytes free, or when bytes is null.
        if (isStorageFull(context)) {
            return null;
        }

        if (bytes == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            // An empty name falls back to the current Date's toString as the file name.
            if (TextUtils.isEmpty(name)) {
                name = (new Date()).toString();
            }
            // The file goes into the permanent image directory from getImageFileDir, which also
            // creates that directory; an existing file of the same name is overwritten.
            File output = new File(getImageFileDir(context), name);
            fos = new FileOutputStream(output);
            fos.write(bytes, 0, bytes.length);
            output.setReadable(true, true);
            if (!output.setWritable(true, true)) {
                Log.i(TAG, "set image file permission failed");
            }
            // On success the absolute path is returned from inside try, and finally still closes
            // the stream. Any I/O failure falls through to the null below.
            return output.getAbsolutePath();
        } catch (FileNotFoundException e) {
            //Ignore
        } catch (IOException e) {
            //Ignore
        } finally {
            IoUtils.closeQuietly(fos);
        }
        Log.i(TAG, "Copy image bytes to file, usage: " + (System.currentTimeMillis() - begin));
        return null;
    }

    /**
     * @param context {@link Context}
     * @param originalFilePath Image storage path
     * @param destFileName Image name
     * @param destWidth Image width
     * @param destHeight Image height
     * @return boolean Image generate thumbnails
     */
    public static boolean generateThumbnail(Context context, String originalFilePath, String destFileName, int destWidth, int destHeight) {
        // The bitmap is decoded by BitmapUtil.decodeSampledBitmapFromFile for destWidth by
        // destHeight and saved under destFileName in the thumbs directory. The result is false
        // when decoding gave null, when the name was empty (the path is then null) or when saving
        // failed.
        Bitmap listitemThumbBitmap = BitmapUtil.decodeSampledBitmapFromFile(originalFilePath,
                destWidth,
                destHeight);
        boolean result = saveBitmap(NotesUtils.getThumbFileByName(context, destFileName), listitemThumbBitmap);
        if (!result) {
            Log.w(TAG, "save thumbnail Bitmap(" + destFileName + ") failed.");
        }
        return result;
    }

    /**
     * Saves a bitmap as PNG to a new file.
     * @param path path of the file to create
     * @param bitmap bitmap to save
     * @return boolean true if the file was created and written
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (null == bitmap || null == path) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(path);

            // Writes only when createNewFile makes a fresh file. If the path already exists, the
            // method returns false and leaves that file untouched.
            if (file.createNewFile()) {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "save bitmap thumbnail failed.", e);
        } finally {
            IoUtils.closeQuietly(fos);
        }

        return false;
    }

    /**
     * @param attachmentPrefix the attachment header is unique to each note.
     * @param width image width
     * @param height image height
     * @return String image file name
     */
    public static synchronized String constructImageFileName(CharSequence attachmentPrefix, int width, int height) {
        // Produces "<prefix>_<width>_<height>_<millis>.jpg". resolvImageFileName parses this
        // layout back, so keep the two in step. The millis move past the last name's, so two
        // pictures of one size named in the same millisecond do not share a file.
        sLastImageMillis = Math.max(sLastImageMillis + 1, System.currentTimeMillis());
        // Example: prefix "ab$cd", size 640x480, last millis 100 and clock 100 give millis 101 and
        // the name "ab$cd_640_480_101.jpg".
        return new StringBuffer().append(attachmentPrefix)
                .append(IMAGE_NAME_SEPARATOR)
                .append(width)
                .append(IMAGE_NAME_SEPARATOR)
                .append(height)
                .append(IMAGE_NAME_SEPARATOR)
                .append(sLastImageMillis)
                .append(".jpg").toString();
    }

    /**
     * @param Filename Picture Filename
     * @return long[]
     */
    public static long[] resolvImageFileName(final String Filename) {
        if (!TextUtils.isEmpty(Filename)) {
            String[] names = Filename.split(IMAGE_NAME_SEPARATOR);
            // Exactly four parts are required. For example, "ab$cd_640_480_101.jpg" splits into
            // "ab$cd", "640", "480" and "101.jpg", giving {640, 480}. Prefixes from
            // getUniqueAttachmentPrefix contain no "_", which keeps the count at four; a prefix
            // with "_" changes the count and the method throws.
            if (4 == names.length) {
                long[] result = new long[2];
                for (int i = 1; i < 3; i++) {
                    // A non-numeric width or height becomes 0 through stringToInt instead of
                    // throwing.
                    result[i - 1] = stringToInt(names[i]);
                }
                return result;
            }
        }
        // Reached for null, empty or wrongly shaped names; the exception is unchecked, so callers
        // are not forced to handle it.
        throw new RuntimeException("Bad file format Exception.");
    }

    /**
     * Parses a decimal int and returns 0 on failure: "640" gives 640, while "64x" and null give 0.
     * A result of 0 cannot be told apart from a parsed "0".
     */
    public static int stringToInt(final String string) {
        int temp = 0;

        try {
            temp = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse fail" + e.toString());
        }

        return temp;
    }

    /**
     * @return String uuid
     */
    public static String getUniqueAttachmentPrefix() {
        // modify the UUID to be a fragment of the image file name
        return UUID.randomUUID().toString().replace("-", "$");
    }

    /**
     * @param context  {@link Context}
     * @param attachmentPrefix the attachment header is unique to each note.
     */
    public static void deleteRelatedImage(Context context, CharSequence attachmentPrefix) {
        // Matches names that start with the prefix plus "_", so prefix "ab" removes
        // "ab_640_480_101.jpg" but not "abc_640_480_101.jpg". Only the permanent image directory
        // is searched; thumbnails are handled by deletethumbImage.
        String prefix = new StringBuilder().append(attachmentPrefix).append("_").toString();
        File target = getImageFileDir(context);
        File[] imageFiles = target.listFiles();

        if (imageFiles != null) {
            for (File f : imageFiles) {
                if (f.getName().startsWith(prefix)) {
                    if (!f.delete()) {
                        Log.i(TAG, "delete related image file failed");
                    }
                }
            }
        }
    }

    /**
     * Unlike deleteRelatedImage, this matches the prefix anywhere in the name, not only at the
     * start. An empty prefix is refused, because contains with an empty string matches every file.
     * A missing thumbs folder makes listFiles return null, and nothing happens.
     */
    public static void deletethumbImage(Context context, CharSequence attachmentPrefix) {
        if (TextUtils.isEmpty(attachmentPrefix)) {
            Log.w(TAG, "deletethumbImage attachmentPrefix is null.");
            return;
        }
        File folderFile = new File(context.getApplicationInfo().dataDir + NotesUtils.THUMB_IMAGE_FILE_DIR);
        File[] imageFiles = folderFile.listFiles();
        if (imageFiles != null) {
            for (File f : imageFiles) {
                if (f.getName().contains(attachmentPrefix)) {
                    if (!f.delete()) {
                        Log.i(TAG, "delete related image file failed");
                    }
                }
            }
        }
    }

    /**
     * @param context {@link Context}
     */
    public static void ensureImageFileDirExists(Context context) {
        // Both directories live under the app's data directory. A failed mkdirs is only logged, so
        // later writes into them can still fail.
        File imageFileDir = new File(context.getApplicationInfo().dataDir,
                NotesUtils.IMAGE_FILE_SUBDIR);
        if (!imageFileDir.exists()) {
            // Check the result, for find the error while executting mk directory action.
            if (!imageFileDir.mkdirs()) {
                Log.i(TAG, "mk image dir failed");
            }
        }

        imageFileDir = new File(context.getApplicationInfo().dataDir,
                NotesUtils.THUMB_IMAGE_FILE_DIR);
        if (!imageFileDir.exists()) {
            // Check the result, for find the error while executting mk directory action.
            if (!imageFileDir.mkdirs()) {
                Log.i(TAG, "make THUMB_IMAGE_FILE_DIR failed");
            }
        }
    }

    /**
     * @param context {@link Context}
     */
    public static File getImageFileDir(Context context) {
        // Runs on every lookup, so getImageFileDir also creates the thumbs directory as a side
        // effect.
        ensureImageFileDirExists(context);
        File file = new File(context.getApplicationInfo().dataDir,
                NotesUtils.IMAGE_FILE_SUBDIR);
        return file;
    }

    /**
     * Cache counterpart of getImageFileDir, under getCacheDir; images stay here until
     * copyRelatedIamgeFilesFromCache moves them.
     */
    public static File getCacheImageFileDir(Context context) {
        File file = new File(context.getCacheDir(),
                NotesUtils.IMAGE_FILE_SUBDIR);

        if (!file.exists()) {
            // Check the result, for find the error while executting mk directory action.
            if (!file.mkdirs()) {
                Log.d(TAG, "File cache dir mk failed");
            }
        }

        return file;
    }

    /**
     * Renames the images that start with relatedUuid so they use newUuid instead.
     * @param context {@link Context}
     * @param relatedUuid original Image name
     * @param newUuid  new Image name
     */
    public static void renameRelatedImagesFile(Context context, String relatedUuid, String newUuid) {
        // An empty relatedUuid is refused. Otherwise the image directory entries accepted by the
        // filter built from relatedUuid plus the separator are renamed one by one.
        if (TextUtils.isEmpty(relatedUuid)) {
            return;
        }
        File[] files = getImageFileDir(context).listFiles(
                new FileFilter(relatedUuid + NotesUtils.IMAGE_NAME_SEPARATOR));
        if (null != files) {
            for (File file : files) {
                reNameFile(context, file, relatedUuid, newUuid);
            }
        }
    }

    /**
     * @param context {@link Context}
     * @param file {@link File}
     * @param relatedUuid original Image name
     * @param newUuid  new Image name
     */
    private static void reNameFile(Context context, File file, String relatedUuid, String newUuid) {
        if (null != file) {
            // Each occurrence of relatedUuid in the name is replaced, so "old_640_480_101.jpg"
            // with newUuid "new" becomes "new_640_480_101.jpg". A failed rename leaves the file as
            // it is and is only logged.
            File dest = new File(getImageFileDir(context),
                    file.getName().replace(relatedUuid, newUuid));
            if (!file.renameTo(dest)) {
                Log.w(TAG, "rename filename: " + file.getName() + " failed.");
            }
        }
    }


    /**
     * @param note select the string.
     * @param coloredString text to highlight
     * @param color ARGB of color
     * @return SpannableString Highlight in search
     */
    public static SpannableString setSelect(String note, String coloredString, int color) {
        int startIndex;
        int firstIndex;
        SpannableString spannableTitle = new SpannableString(note);
        // Both texts are lowercased character by character, keeping their length, and final sigma
        // is folded to the ordinary sigma, so a search for "σ" also matches a word ending in "ς".
        String lowwerCaseNote = lowerSameLength(note).
                replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);
        String lowwerCaseColoredString =
                lowerSameLength(coloredString).
                replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);
        // Matches never overlap, because after a hit the search resumes at the hit's end: "aa" in
        // "aaaa" colors 0-2 and 2-4, never 1-3. An empty search string colors nothing, since the
        // loop needs a positive length.
        firstIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString);
        int searchTextLength = lowwerCaseColoredString.length();
        while (searchTextLength > 0 && firstIndex >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // Indexes found in the lowered copy apply directly to spannableTitle, because
            // lowerSameLength keeps every character at its position.
            spannableTitle.setSpan(colorSpan, firstIndex,
                    firstIndex + searchTextLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = firstIndex + searchTextLength;
            firstIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString, startIndex);
        }
        return spannableTitle;
    }

    /**
     * @param note select the string.
     * @param coloredString text to highlight
     * @param color ARGB of color
     */
    public static void setSelect(CharSequence note, String coloredString, int color) {
        int startIndex;
        int firstIndex;
        // Spans are added in place, so only a SpannableStringBuilder is accepted; any other
        // CharSequence is left unchanged and nothing is returned.
        if (!(note instanceof SpannableStringBuilder)) {
            return;
        }
        SpannableStringBuilder spannableTitle = (SpannableStringBuilder) note;
        String lowwerCaseNote = lowerSameLength(note.toString()).
                replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);
        String lowwerCaseColoredString =
                lowerSameLength(coloredString).
                replace(GREEK_SMALL_FINAL_SIGMA, GREEK_SMALL_FINAL_SIGMA_TWO);
        firstIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString);
        int searchTextLength = lowwerCaseColoredString.length();
        while (searchTextLength > 0 && firstIndex >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableTitle.setSpan(colorSpan, firstIndex,
                    firstIndex + searchTextLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = firstIndex + searchTextLength;
            firstIndex = lowwerCaseNote.indexOf(lowwerCaseColoredString, startIndex);
        }
    }

    /**
     * Lowercases each character on its own, so the result keeps the length of s and its indexes
     * match the original text.
     */
    public static String lowerSameLength(String s) {
        // Character.toLowerCase maps one char to one char, so a match at index i in the result
        // covers the same chars in s. Lowercasing the whole string at once can change its length
        // for some characters.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            sb.append(Character.toLowerCase(s.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Receives resize results, where size holds the original {width, height} read before scaling.
     * resizeImageAsync calls onResizeResult on the handler's thread and passes its append flag
     * through. resizeImage calls onResizeResultForShare on the caller's thread and passes its
     * handler and share flags along.
     */
    public interface ResizeImageResultCallback {

        void onResizeResult(byte[] imageBytes, int[] size, boolean append);

        void onResizeResultForShare(byte[] imageBytes, int[] size, Handler handler, boolean isNeedHide, int imageCount, boolean isShowInOneNote);
    }

    /**
     * @param activity input method manager activity
     * @return boolean
     */
    public static boolean hiddenImm(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Acts only when the window has a focused view: focus is cleared and the keyboard is
        // hidden for that view's window. The result is hideSoftInputFromWindow's, or false when
        // nothing is focused or the activity is null.
        InputMethodManager imm = InputMethodManager.peekInstance();
        final View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            return imm.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
        return false;
    }

    /**
     * showSoftInput
     * @param target inputFiledView
     */
    public static void showSoftInput(final View target) {
        if (target != null) {
            try {
                final InputMethodManager imm = (InputMethodManager)
                		target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                final boolean result =
                        imm.showSoftInput(target, 0);

                Log.i(TAG, "showsoft with the result: " + result + " currentTime: " + System.currentTimeMillis());
                // If the first request is refused, one retry is posted to the view 50 ms later and
                // its result is not checked. A RuntimeException from the service lookup or the
                // call is logged and swallowed.
                if (!result) {
                    target.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imm.showSoftInput(target, 0);
                        }
                    }, 50);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "show imm error.");
            }
        }
    }


    /**
     * Check the selection range, if it is not legal, then change it.
     * @param selection start and end of the selection
     * @param target the text the selection belongs to
     * @throws IllegalArgumentException if the target or the selection is illegal
     */
    public static void checkAndLegalizeSelectionRange(int[] selection, final CharSequence target) {
        // Clamps selection in place to 0 <= start <= end <= target.length(). With a target of
        // length 5, {-3, 10} becomes {0, 5}, and {7, 2} becomes {2, 2}. The end is clamped before
        // start is compared with it, so start is pulled down to the already-clamped end.
        if (target == null || selection == null || selection.length != 2) {
            throw new IllegalArgumentException("NotesUtils: " +
                    "Check the range, while the target is illegal");
        }

        if (selection[0] < 0) {
            selection[0] = 0;
        }
        if (selection[1] < 0) {
            selection[1] = 0;
        }

        if (selection[1] > target.length()) {
            selection[1] = target.length();
        }
        if (selection[0] > selection[1]) {
            selection[0] = selection[1];
        }
    }

    /**
     * NOTES DEFINED EMPTY
     * @param s the CharSequence.
     * @return boolean true if it is empty once line breaks and surrounding whitespace are removed
     */
    public static boolean isEmptyDefinedByNotes(CharSequence s) {
        // Null, "", "\n \n" and "   " all count as empty, while any visible character makes the
        // text non-empty.
        if (TextUtils.isEmpty(s)) {
            return true;
        }

        return TextUtils.isEmpty(s.toString().replace("\n", "").trim());
    }

    /**
     * @param context {@link Context}
     * @return boolean
     */
    public static boolean isStorageFull(Context context) {
        // Measures free space on the external storage directory. For example, 1000 available
        // blocks of 4096 bytes give 4096000 bytes, which is below 5120000, so the result is true
        // and NotePadReporter.reportLackOfMemory is called. If StatFs rejects the path, the result
        // is false.
        boolean result = false;
        File path = Environment.getExternalStorageDirectory();
        StatFs stat;
        long blockSize;
        long availableBlocks;
        long availSize;
        try {
            stat = new StatFs(path.getPath());
        } catch (IllegalArgumentException e) {
            /*
             * The path.getPath does not exist.
             */
            Log.w(TAG, "isStorageFull : IllegalArgumentException = "
                    + e.getMessage());
            return result;
        }

        blockSize = stat.getBlockSizeLong();
        availableBlocks = stat.getAvailableBlocksLong();
        // The product is computed in long, since block count times block size can exceed the int
        // range.
        availSize = availableBlocks * blockSize;

        Log.d(TAG, "Current data storage available size: " + availSize);

        result = availSize < MIN_AVAILIBBLE_STORAGESIZE;

        if (result) {
            NotePadReporter.reportLackOfMemory(context);
        }

        return result;
    }

    /**
     * @param view {@link View}
     */
    public static void setDroidSansChineseslim(View view) {
        if (null == view) {
            return;
        }

        try {
            // The typeface is created once and then reused for later calls. An exception during
            // creation leaves the view unchanged, and the cached typeface is applied only when
            // checkFontDir returns true.
            if (mTypefaceDroidSansChineseslim == null) {
                mTypefaceDroidSansChineseslim = Typeface.create("chnfzxh", 0);
                }
        } catch (RuntimeException e) {
            return;
        } catch (Exception e) {
            Log.e(TAG, "Typeface.createFromFile exception : " + e);
            return;
        }
        if (checkFontDir()) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(mTypefaceDroidSansChineseslim);
            } else if (view instanceof Button) {
                Button button = (Button) view;
                button.setTypeface(mTypefaceDroidSansChineseslim);
            }
        }

    }

   /**
    * @return boolean
    */
    private static boolean checkFontDir() {
        // Check enviromental condition
        File file = new File((String) null, FONTS_DIRECTIONARY_PATH);
        // The null parent makes the File refer to FONTS_DIRECTIONARY_PATH alone. The method
        // returns false when the default language code lacks "zh". For a "zh" language it returns
        // false when that directory exists and lists at least one entry, and true when the
        // directory is missing, is not a directory or is empty.
        String curLang = Locale.getDefault().getLanguage();
        if (!curLang.toLowerCase(Locale.ENGLISH).contains("zh")) {
            return false;
        }
        if (file.exists() && file.isDirectory()) {
            if ((file.listFiles() != null) && (file.listFiles().length > 0)) {
                return false;
            } else {
                return true;
            }
        }

        return true;
    }


    /**
     * @param view {@link View}
     * @return boolean
     */
    @SuppressWarnings("unused")
    public static boolean isRtlLocale(View view) {
        // A null view gives false. Otherwise a language code containing "ur" counts as
        // right-to-left directly, and other locales use the layout direction that TextUtils
        // derives from the default locale.
        String currentLang = Locale.getDefault().getLanguage();
        if (view != null) {
            if (currentLang.contains("ur")) {
                return true;
            }
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

     /**
     * @param list widget ids
     * @return long array
     */
    public static long[] changeToArray(ArrayList<Long> list) {
        // Unboxes each Long in list order, and an empty list gives an empty array. A null element
        // would throw NullPointerException on unboxing.
        Long[] ids = list.toArray(new Long[list.size()]);
        long[] foldId = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            foldId[i] = ids[i];
        }
        return foldId;
    }

    public static Context createContextForUser(Context context) {
        Context contextForUser = context;
        // Builds a restricted package context for the current user. If the id is negative, or the
        // package is not found for that user, the original context is returned.
        int userId = ActivityManager.getCurrentUser();
        Log.d(TAG, "userId = " + userId);
        if (userId >= 0) {
            try {
                contextForUser = context
                        .createPackageContextAsUser(context.getPackageName(),
                                Context.CONTEXT_RESTRICTED,
                                new UserHandle(userId));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return contextForUser;
    }




    /**
     * @param context {@link Activity}
     * @param file {@link File}
     * @param requestCode request code of the result
     */
    public static void viewImagesInGallery(Activity context, File file, int requestCode) {
        //avoid NullPointerException
        if (context == null) {
            Log.w(TAG, "viewImagesInGallery : context is null");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Read permission is granted on the FileProvider Uri so the viewer can open the
            // private file. With a null file the intent carries no data or type, and a missing
            // viewer is only logged.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(VIEW_AS_URI_IMAGE, true);
            if (null != file) {
                Uri uri = FileProvider.getUriForFile(context,AUTHORITIES, file);
                intent.setDataAndType(uri, CONTENTTYPE_IMAGE);
            }
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "viewImagesInGallery:can't open attachment.");
        }
    }

    /**
     * Copy image file to SD card.
     * @param context {@link Context}
     * @param file Image {@link File}
     * @return String targetFile.getAbsolutePath
     */
    public static String copyImageFileToSdCard(final Context context, File file){
        //avoid NullPointerException
        if (null == context || null == file || !file.exists()) {
            Log.w(TAG, "copyImageFileToSdCard : intent to copy file but the context or the file is null!");
            return null;
        }
        File targetFile = null;
        long begin = System.currentTimeMillis();
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // The copy keeps the source's name inside the external cache images directory and
            // overwrites an earlier copy of the same name. deleteImageFileInSDcard later clears
            // that directory.
            targetFile = new File(getExternalCacheImageFileDir(context).getAbsolutePath() +
                    File.separator + file.getName());
            input = new FileInputStream(file);
            output = new FileOutputStream(targetFile);
            byte[] buff = new byte[1024];
            int len;
            while ((len = input.read(buff)) != -1) {
                output.write(buff, 0, len);
            }
            output.flush();
        } catch (FileNotFoundException fnfe) {
            Log.w(TAG, "copyImageFileToSdCard : image file not found.");
        } catch (IOException ioe) {
            Log.w(TAG, "copyImageFileToSdCard : copy image file not success.");
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
        }

        final long end = System.currentTimeMillis();
        final long lostTime = end - begin;
        Log.i(TAG, "copyImageFileToSdCard : Copy image file to sdcard, usage: " + lostTime);
        return targetFile.getAbsolutePath();
    }


    /**
     * Get external dir to save image.
     * @param context {@link Context}
     * @return File
     */
    public static File getExternalCacheImageFileDir(Context context){

        //avoid NullPointerException
        if (null == context) {
            Log.w(TAG, "getExternalCacheImageFileDir : context is null");
            return null;
        }
        // Creates the directory if needed; a failed mkdirs is only logged, and the File is
        // returned anyway.
        File file = new File(context.getExternalCacheDir(),
                NotesUtils.IMAGE_FILE_SUBDIR);

        if(!file.exists()){
            if(!file.mkdirs()){
                Log.w(TAG, "getExternalCacheImageFileDir : External image cache dir mk failed");
            }
        }
        return file;
    }
    /**
     * Delete the file in sdcard after use.
     * @param context {@link Context}
     */
    public static void deleteImageFileInSDcard(Context context) {
        //avoid NullPointerException
        if (null == context) {
            Log.w(TAG, "deleteImageFileInSDcard : context is null");
            return;
        }
        // Deletes the files directly inside the external images directory, then the directory
        // itself, which File.delete removes only once it is empty.
        File imageFileDir = new File(context.getExternalCacheDir(),
                NotesUtils.IMAGE_FILE_SUBDIR);

        if (!imageFileDir.exists()) {
            return;
        }
        final long begin = System.currentTimeMillis();
        File[] imageFiles = imageFileDir.listFiles();
        if (imageFiles != null) {
            for (File f: imageFiles) {
                if (!f.delete()) {
                    Log.w(TAG, "deleteImageFileInSDcard : delete image file in sdcard failed");
                }
            }
        }
        if (!imageFileDir.delete()) {
            Log.w(TAG, "deleteImageFileInSDcard : delete image dir in sdcard failed");
        }
        final long end = System.currentTimeMillis();
        final long lostTime = end - begin;
        Log.i(TAG, "deleteImageFileInSDcard : delete image file in sdcard, usage: " + lostTime);
    }

    /**
     * Get id of drawable.
     *
     * @param context context.
     * @param name name of resource.
     * @param packageName package of resource.
     * @return id of drawable.
     */
    public static int getDrawableExId(Context context, String name, String packageName) {
        // As with Resources.getIdentifier generally, the result is 0 when packageName has no
        // drawable of that name.
        return context.getResources().getIdentifier(name, "drawable",
                packageName);
    }

    /**
     * Returns only a path and does not create the file, which saveBitmap creates later. An empty
     * name gives null, and the thumbs folder is created here if missing.
     */
    public static String getThumbFileByName(Context context, String thumbName) {
        if (TextUtils.isEmpty(thumbName)) {
            return null;
        }
        File folderFile = new File(context.getApplicationInfo().dataDir + NotesUtils.THUMB_IMAGE_FILE_DIR);
        if (!folderFile.exists() && folderFile.mkdirs()) {
            Log.d(TAG, "make dirs success !");
        }
        return new File(folderFile, thumbName).getAbsolutePath();
    }

    public static HwNotePadApplication getApplication(Context mContext) {
        // Casts the application context, so an application of any other class throws
        // ClassCastException.
        Context context = mContext.getApplicationContext();
        return (HwNotePadApplication) context;
    }

    /**
     * Judge whether application is running foreground.
     *
     * @param context context.
     * @return boolean true: running foreground, false: running background.
     */
    public static boolean isRunningForeground(Context context) {
        // Foreground means the top activity's class name starts with this package's name; for
        // example, package "com.example.android.notepad" matches a top activity
        // "com.example.android.notepad.X". A null from either lookup gives false.
        String packageName = NotesUtils.getPackageName(context);
        String topActivityClassName = NotesUtils.getTopActivityName(context);
        Log.v(TAG, "packageName = " + packageName +
                " ,topActivityClassName = " + topActivityClassName);
        if (packageName != null && topActivityClassName != null &&
                topActivityClassName.startsWith(packageName)) {
            Log.d(TAG, "---> isRunningForeGround");
            return true;
        }
        Log.d(TAG, "---> isRunningBackGround");
        return false;
    }

    /**
     * Get the top activity's name.
     *
     * @param context context.
     * @return String the top activity's name.
     */
    public static String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager =
                (ActivityManager) (context.getSystemService(android.content.Context.
                        ACTIVITY_SERVICE));
        // Asks for at most one running task and reads its top activity; the result is null when
        // the list is null or empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            topActivityClassName = f.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * Get current APK package name.
     *
     * @param context context.
     * @return String the package name.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @param content is the memo
     * @return whether the view has todo
     */
    public static boolean hasTodo(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        boolean hasTodo = false;
        // Splits content on a fixed delimiter and reads each element's text before its first "|".
        // The method returns true at the first element whose text NoteElement.Type.valueOf
        // resolves to Bullet. Elements with no "|" are skipped.
        String[] allElements = content.split("<>><><<<");
        for (String s : allElements) {
            int index = s.indexOf("|");
            if (index >= 0
                    && NoteElement.Type.Bullet == NoteElement.Type.valueOf(s
                    .substring(0, index))) {
                hasTodo = true;
                break;
            }
        }
        return hasTodo;
    }

    /**
     * @param context context
     * @return isUsingRtlLocale or not
     */
    public static boolean isDeviceUsingRtlLanguage(Context context) {
        if (context == null) {
            Log.w(TAG, "isDeviceUsingRtlLanguage-> " +
                    "context is null, return false");
            return false;
        }
        // The answer comes from this app's device_using_ldrtl boolean resource; a null context
        // gives false.
        return context.getResources().getBoolean(R.bool.device_using_ldrtl);
    }

    /**
     * Converts a color string to the "#aarrggbb" hex form.
     *
     * @param color String color
     * @return String ARGB hex color, or the input if it cannot be parsed
     */
    public static String parseColorToARGB(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and color names. For
        // example, "#FF0000" becomes "#ffff0000", with full alpha made explicit and the hex in
        // lowercase. Empty or unparsable input is returned unchanged.
        if (TextUtils.isEmpty(color)) {
            return color;
        }

        String strColor;
        try {
            int intColor = Color.parseColor(color);
            // transform format
            int tempColor = Color.argb(Color.alpha(intColor), Color.red(intColor),
                    Color.green(intColor), Color.blue(intColor));
            strColor = "#" + Integer.toHexString(tempColor);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "getColor format exception");
            return color;
        }
        return strColor;
    }
}
