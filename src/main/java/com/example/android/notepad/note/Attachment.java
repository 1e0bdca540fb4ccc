/*
 * Shows an image attachment inside a note as a row that holds an image view between two edit
 * fields. createDisplayView inflates the row and loads the bitmap from the stored path, or from
 * the current image directory when that path is gone. It sizes the image from dimensions read out
 * of the file name and installs a touch listener. That listener either reports a tap on the image
 * or moves the caret into the field before or after it. The caret is a two-slot selection where 0
 * means before the image and 1 means after, and setCurrentSelection, requestFocus and both touch
 * listeners share it.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.android.notepad.R;
import com.example.android.notepad.ui.NoteTextView;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;

public class Attachment extends NoteElement {

    private static final String TAG = "Attachment";

    /**
     * Fixed fallback title, used only while no display view exists to supply a localized string.
     */
    private static final String ALL_ATTACHMENT_TITLE = "图片";

    /**
     * Created in createDisplayView and null until then; onOrientationChange and
     * updateParamsAndTouchListener return early on null.
     */
    private ImageView mImageView;

    /**
     * Caret target chosen when the selection is 0.
     */
    private EditText mLeftText;

    /**
     * Caret target chosen when the selection is 1.
     */
    private EditText mRightText;

    public Attachment(Type type, CharSequence content) {
        super(type, content);
    }

    @Override
    protected View createDisplayView(final Context context) {
        ViewGroup displayView = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.layout_attachment_image, null);
        mDisplayView = displayView;
        mLeftText = (EditText) displayView.findViewById(R.id.attachment_left_text);
        addDefaultEditorSupprot(mLeftText);
        mRightText = (EditText) displayView.findViewById(R.id.attachment_right_text);
        addDefaultEditorSupprot(mRightText);

        if (mRightText instanceof NoteTextView) {
            ((NoteTextView) mRightText).setNeedCutomMeasure(false);
        }

        // A tap on the right field marks the caret as after the image; returning false lets the
        // EditText still handle the touch itself.
        mRightText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setCurrentSelection(1, 1);
                }
                return false;
            }
        });

        ImageView iv = new ImageView(context);
        mImageView = iv;
        Drawable attachencDrawable = null;
        try {
            // The content of an attachment is the image file path.
            String getPath = getContent().toString();
            if (new File(getPath).exists()) {
                attachencDrawable = BitmapDrawable.createFromPath(getPath);
                Log.i(TAG, "Attachment..createDisplayView filepath exists");
            } else {
                // The stored path is stale; look the image up in the current image directory.
                int index = getPath.indexOf("images/");
                // A path without "images/" loads nothing here, so the failure drawable below is
                // shown.
                if (index != -1) {
                    // For example ".../old/images/a.png" gives "a.png", which is then joined to
                    // the current image directory.
                    String iconName = getPath.substring(index + "images/".length());
                    File iconFile = new File(NotesUtils.getImageFileDir(context), iconName);
                    String filepath = iconFile.getPath();
                    if (filepath != null) {
                        attachencDrawable = BitmapDrawable.createFromPath(filepath);
                        // The content is rewritten to the relocated path, so the size lookup below
                        // and later deletion use it.
                        setContent(filepath);
                    }
                    Log.i(TAG, "Attachment..createDisplayView filepath is not exists");
                }
            }
        } catch (OutOfMemoryError t) {
            // An OutOfMemoryError while decoding is caught, so a too-large image shows the failure
            // drawable instead of crashing.
            Log.w(TAG, "create bitmap error");
        }
        if (attachencDrawable == null) {
            attachencDrawable = context.getResources()
                    .getDrawable(R.drawable.ic_notepad_fail_page);
        }
        iv.setBackground(attachencDrawable);
        iv.setScaleType(ImageView.ScaleType.FIT_START);

        // Width (index 0) and height (index 1) come from the file name, not from the decoded
        // bitmap.
        long[] widthHeight = NotesUtils
                .resolvImageFileName(new File(getContent().toString()).getName());
        // preScale is height over width and keeps the aspect ratio while clamping.
        float preScale = (float) (widthHeight[1]) / (widthHeight[0]);
        int showWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.attachement_max_width_portrait);
        int showHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.attachement_max_height_portrait);
        // Clamp width first, then height. With limits 1000x800, a 2000x1000 image becomes
        // 1000x500. A 1000x3000 image has preScale 3, so it keeps width 1000 and then becomes
        // 266x800.
        if (widthHeight[0] > showWidth) {
            widthHeight[0] = showWidth;
            widthHeight[1] = (long) (widthHeight[0] * preScale);
        }
        // The preScale > 0 check avoids dividing by a zero ratio when the parsed height is zero.
        if (widthHeight[1] > showHeight && preScale > 0) {
            widthHeight[1] = showHeight;
            widthHeight[0] = (long) (widthHeight[1] / preScale);
        }

        android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) widthHeight[0], (int) widthHeight[1]);

        iv.setLayoutParams(params);
        // The listener gets the displayed image width so it can tell whether a tap hit the image.
        View.OnTouchListener mTouchListener = new CutomToucheListener(widthHeight[0]);
        displayView.setOnTouchListener(mTouchListener);
        // The image is inserted as child 1 of the inflated row.
        displayView.addView(iv, 1);
        return displayView;
    }

    /**
     * Tells taps from drags. A tap inside the horizontal band of a centered image of originWidth
     * goes to the element listener; otherwise the tap moves the caret to the left or right field.
     */
    class CutomToucheListener implements View.OnTouchListener {

        /**
         * Stays -1 until an ACTION_DOWN records the press position.
         */
        float downX = -1;

        float downY = -1;

        long originWidth = 0;

        public CutomToucheListener(long originWidth) {
            this.originWidth = originWidth;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int width = v.getWidth();
            boolean op = false;
            boolean isLtl = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }

            // A tap is an ACTION_UP within 12 pixels of the down point on both axes. Larger moves
            // skip this block and are still consumed.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && Math.abs(downX - event.getX()) <= 12
                    && Math.abs(downY - event.getY()) <= 12) {

                // Example: a 1080-wide row with a 400-wide image gives the band 340 to 740.
                if (mDisplayView != null
                        && downX > (float) (mDisplayView.getWidth() - originWidth) / 2.0
                        && downX < (float) (mDisplayView.getWidth() + originWidth) / 2.0) {

                    NoteElementEventListener listener = getEnterWatcher()
                            .getNoteElementEventListener();
                    if (listener != null) {
                        boolean b = listener.onAttachmentClicked(Attachment.this);
                        // If the listener handles the click, the event ends here; otherwise the
                        // caret placement below runs.
                        if (b) {
                            return true;
                        }
                    }
                }

                if (isRtlLocale(mDisplayView)) {
                    isLtl = false;
                } else {
                    isLtl = true;
                }

                // op is true for a tap left of min(width/2, originWidth). With width 1080 and
                // image 400, x < 400 sets true and x > 400 sets false. x == 400 returns false
                // without moving focus.
                if (x < Math.min(width / 2, originWidth)) {
                    op = true;
                } else if (x > Math.min(originWidth, width / 2)) {
                    op = false;
                } else {
                    return false;
                }
                EditText viewText = null;
                // XOR of layout direction and side. In LTR a left tap (op true) gives false and
                // picks the left field with selection 0. In RTL the same tap picks the right field
                // with selection 1.
                if (isLtl ^ op) {
                    viewText = mRightText;
                    setCurrentSelection(1, 1);
                } else {
                    viewText = mLeftText;
                    setCurrentSelection(0, 0);
                }

                viewText.requestFocus();
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(viewText, 1);
            }
            // Every event is consumed, so the row never passes touches on.
            return true;
        }

    }

    @Override
    public CharSequence getTitle() {
        if (mDisplayView != null) {
            Context context = mDisplayView.getContext();
            return context.getResources().getString(R.string.Other_NoteList_Picture);
        } else {
            return ALL_ATTACHMENT_TITLE;
        }
    }

    @Override
    public void onDestory() {
        if (mContent != null) {
            File file = new File(mContent.toString());
            if (file.exists()) {
                if (!file.delete()) {
                    Log.d(TAG, "delete file failed!");
                }
            }
        }
    }

    @Override
    public boolean isEmptyContent() {
        // Reports non-empty whatever the content holds.
        return false;
    }

    @Override
    public int[] getCurrentSelection() {
        // Returns a copy so callers cannot change the shared selection array.
        int[] selection = new int[] {
                mCurrentSelection[0], mCurrentSelection[1]
        };
        return selection;
    }

    @Override
    public void setCurrentSelection(int selectionStart, int selectionEnd) {
        // A start below 0 or above 1 collapses to (1,1), after the image; for example (5,5) and
        // (-1,0) both become (1,1). The end is not checked when the start is 0 or 1.
        if (selectionStart < 0) {
            selectionStart = selectionEnd = 1;
        } else if (selectionStart > 1) {
            selectionStart = selectionEnd = 1;
        }
        mCurrentSelection[0] = selectionStart;
        mCurrentSelection[1] = selectionEnd;
    }

    @Override
    public boolean requestFocus() {
        boolean result = false;
        EditText text = null;
        // Both fields exist only after createDisplayView; before that this returns false.
        if (mLeftText != null && mRightText != null) {
            if (mCurrentSelection[0] == 0) {
                result = mLeftText.requestFocus();
                text = mLeftText;
            } else {
                result = mRightText.requestFocus();
                text = mRightText;
            }
        }
        // The keyboard opens only when focus was actually granted.
        if (result) {
            NotesUtils.showSoftInput(text);
        }
        return result;
    }

    @Override
    public void moveSelectionToEnd() {
        setCurrentSelection(1, 1);
    }

    @Override
    public CharSequence getShareableContent() {
        return super.getShareableContent();
    }

    @Override
    public CharSequence getDataTitleContent() {
        return getTitle();
    }

    private boolean isRtlLocale(View view) {
        return NotesUtils.isRtlLocale(view);
    }

    @Override
    public void onOrientationChange(Context context) {
        // Nothing to resize before the view has been created.
        if (context == null || mImageView == null) {
            return;
        }
        updateParamsAndTouchListener(context);
    }

    /**
     * Repeats the sizing from createDisplayView, reusing the image's existing layout params where
     * present.
     */
    private void updateParamsAndTouchListener(Context context) {
        if (mImageView == null) {
            return;
        }
        String fileName = new File(getContent().toString()).getName();
        long[] widthHeight = NotesUtils.resolvImageFileName(fileName);
        float preScale = (float) (widthHeight[1]) / (widthHeight[0]);
        int showWidth = context.getResources().getDimensionPixelSize(
                R.dimen.attachement_max_width_portrait);
        int showHeight = context.getResources().getDimensionPixelSize(
                R.dimen.attachement_max_height_portrait);
        if (widthHeight[0] > showWidth) {
            widthHeight[0] = showWidth;
            widthHeight[1] = (long) (widthHeight[0] * preScale);
        }
        if (widthHeight[1] > showHeight && preScale > 0) {
            widthHeight[1] = showHeight;
            widthHeight[0] = (long) (widthHeight[1] / preScale);
        }

        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        if (params != null) {
            params.width = (int) widthHeight[0];
            params.height = (int) widthHeight[1];
        } else {
            params = new ViewGroup.LayoutParams((int) widthHeight[0], (int) widthHeight[1]);
        }
        Log.w(TAG, " get the layout params : width " + params.width
                + " height " + params.height);
        mImageView.setLayoutParams(params);
        // A new listener replaces the old one so the tap band matches the new image width.
        View.OnTouchListener mTouchListener = new CutomToucheListener(widthHeight[0]);
        mDisplayView.setOnTouchListener(mTouchListener);
    }

}
