/*
 * Extends EditText so that, while linking is on, its text is rebuilt with clickable spans for
 * e-mail and web addresses, date/time phrases and phone numbers, and touches reach a
 * SpandLinkMovementMethod before normal editing. setLinkeable sets the auto-link mask and movement
 * method, then re-runs setText so the overridden setText can wrap the URLSpans that auto-linking
 * produced. Two more calls swap between a text-selection mode and the span click mode. The bound
 * NoteElement gets focus and caret moves, and has its reporting paused while spans change.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.Utils;
import com.huawei.tmr.util.TMRManagerProxy;

import java.util.Locale;

public class SpandTextView extends EditText implements SpandLinkMovementMethod.SpandTouchMonitor {
    private static final String TAG = "SpanedTextView";
    private NoteElement mElement;
    private boolean mInSelectionMode = false;

    private SelectionDoneCallback mSelectionDoneCallBack = null;

    /**
     * Set by the constructor; returning false leaves the long click unconsumed, so the view's own
     * long-click handling still runs after onEditSpanSelect.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onEditSpanSelect();
            return false;
        }
    };

    /**
     * Receives touches that onTouchOutsideSpanText forwards, and this default one only logs;
     * setSpandTouchMonitor can replace it, and with null the forwarding does nothing.
     */
    SpandLinkMovementMethod.SpandTouchMonitor mSpanTouchMonitor =
            new SpandLinkMovementMethod.SpandTouchMonitor() {
        @Override
        public void onTouchOutsideSpanText() {
            Log.d(TAG, "mIsLinkable " + mIsLinkable);
        }

        @Override
        public void onSpanTextPressed(boolean pressed) {
        }

        @Override
        public boolean isEditTextClickable() {
            return true;
        }
    };

    public interface SelectionDoneCallback {
        void onSelectionDone();
    }

    private boolean mIsLinkable = false;

    public SpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(mOnLongClickListener);
        // Link colour starts from the theme colour resource and is replaced by
        // Utils.getControlColor when that returns non-zero, zero meaning no control colour.
        int themeColorAccent = context.getResources().getColor(R.color.current_theme_color);
        int accentColor = Utils.getControlColor(context);
        if (accentColor != 0) {
            themeColorAccent = accentColor;
        }
        setLinkTextColor(themeColorAccent);
    }

    public SpandTextView(Context context) {
        this(context, null);
    }

    public void setSpandTouchMonitor(SpandLinkMovementMethod.SpandTouchMonitor monitor) {
        mSpanTouchMonitor = monitor;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // With the auto-link mask from setLinkeable in place, this first store runs Linkify, so
        // getText() now holds the URLSpans read below.
        super.setText(text, type);

        if (!isLinkable()) {
            return;
        }
        CharSequence sequence = getText();

        if (TextUtils.isEmpty(sequence)) {
            return;
        }
        // Works on a copy, and the URLSpans are collected before handleText runs, so the date and
        // phone spans it adds are not wrapped by the loop.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urlSpans = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);
        // handleText finds positions in the caller's text but sets spans on this builder from
        // getText(), so it relies on both holding the same characters.
        handleText(text, strBuilder);

        if (urlSpans == null || urlSpans.length == 0) {
            super.setText(strBuilder, type);
            return;
        }

        for (URLSpan span : urlSpans) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            // A URL with neither an e-mail nor a web prefix yields null and keeps only its
            // URLSpan.
            ClickableSpan spanClick = createSpandClickable(span, sequence);

            if (spanClick != null) {
                strBuilder.setSpan(spanClick, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calling super.setText rather than setText keeps this override from running again on its
        // own result.
        super.setText(strBuilder, type);
    }

    private void handleText(CharSequence text, SpannableStringBuilder strBuilder) {
        if (text == null) {
            return;
        }
        String time = text.toString();
        int[] notePos = Utils.getTimePosition(time);
        int[] numberPos = TMRManagerProxy.getMatchedPhoneNumber(time, Locale.getDefault()
                .getCountry());

        if (notePos != null) {
            // Only entries where i % 3 == 2 are used: entry i is a start and entry i + 1 an
            // inclusive end, turned exclusive by adding one, e.g. notePos[2] = 5 and notePos[3] =
            // 14 give the range 5 to 15; a span is added only if Utils.getTime finds a time there.
            for (int i = 0; i < notePos.length; i++) {
                if (i > 0 && i % 3 == 2) {
                    int startPos = notePos[i];
                    int endPos = notePos[i + 1] + 1;
                    String data = strBuilder.substring(startPos, endPos);
                    long[] times = Utils.getTime(data);
                    if (times.length > 0) {
                        strBuilder.setSpan(new HwDateClickableSpan(data, getContext(), times),
                                startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        if (numberPos == null) {
            return;
        }
        // numberPos[0] is the match count, followed by start/end pairs: {2, 0, 11, 20, 31} marks
        // numbers at 0 to 11 and 20 to 31, each prefixed tel: for TelephoneClickableSpan.
        for (int j = 0; j < numberPos[0]; j++) {
            int startNumberPos = numberPos[j * 2 + 1];
            int endNumberPos = numberPos[j * 2 + 2];
            String number = strBuilder.substring(startNumberPos, endNumberPos);
            number = "tel:" + number;
            strBuilder.setSpan(new TelephoneClickableSpan(getContext(), number), startNumberPos,
                    endNumberPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private ClickableSpan createSpandClickable(URLSpan span, CharSequence sequence) {
        int type = SpanUtils.findPrefix(span.getURL());
        // 0: no prefix, 1: e-mail, 2: web address
        if (0 != type) {
            if (1 == type) {
                return new EmailClickableSpan(getContext(), span.getURL(), sequence);
            } else if (2 == type) {
                return new BrowerClickableSpan(getContext(), span.getURL(), sequence);
            }
        }
        return null;
    }

    @Override
    public void onTouchOutsideSpanText() {
        if (mSpanTouchMonitor != null) {
            mSpanTouchMonitor.onTouchOutsideSpanText();
        }
    }

    @Override
    public void onSpanTextPressed(boolean pressed) {
        setSelected(pressed);
        setPressed(pressed);
    }

    // make all type editTextClickable
    @Override
    public boolean isEditTextClickable() {
        return true;
    }

    /**
     * Routes touches through the movement method when links are enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Without linking or with empty text the default EditText handling applies; if that
            // throws, the exception is logged and the event falls through to the movement method
            // instead.
            if (!isLinkable() || TextUtils.isEmpty(getText())) {
                return super.onTouchEvent(event);
            }
        } catch (Exception exe) {
            Log.e(TAG, "super.onTouchEvent:" + event + exe.getMessage());
        }
        MovementMethod method = getMovementMethod();
        if (null == method) {
            return false;
        }
        if (method.onTouchEvent(this, getText(), event)) {
            return true;
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception exe) {
            Log.e(TAG, "method.onTouchEvent:" + event + exe.getMessage());
            return false;
        }
    }

    /**
     * Arrow-key movement replaces the link movement method so text can be selected rather than
     * spans clicked; the new long-click listener selects the whole text and replaces the
     * constructor's one, which switchToSpanClickMode does not put back.
     */
    public void switchToSelectionMode() {
        setMovementMethod(ArrowKeyMovementMethod.getInstance());
        setLongClickable(true);
        mInSelectionMode = true;

        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Selection.setSelection(getText(), 0, getText().length());
                return false;
            }

        });
    }

    public void switchToSpanClickMode() {
        if (!mInSelectionMode) {
            return;
        }
        mInSelectionMode = false;

        if (mSelectionDoneCallBack != null) {
            mSelectionDoneCallBack.onSelectionDone();
            mSelectionDoneCallBack = null;
        }

        // Posted so it runs after the current event is handled; it reinstalls the link movement
        // method and hands a synthetic ACTION_UP at 0,0 straight to TextView's onTouchEvent,
        // skipping this class's override.
        post(new Runnable() {

            @Override
            public void run() {
                setMovementMethod(new SpandLinkMovementMethod(SpandTextView.this));
                long now = SystemClock.uptimeMillis();
                SpandTextView.super.onTouchEvent(MotionEvent.obtain(
                        now, now,
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }

        });
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
    }

    public void setOnSelectionDone(SelectionDoneCallback selectionDoneCallBack) {
        mSelectionDoneCallBack = selectionDoneCallBack;
    }

    /**
     * Element reporting is disabled before the spans change and enabled again after, so the span
     * edits happen between the two calls.
     */
    public void setLinkeable(boolean linkeable) {
        mIsLinkable = linkeable;
        if (mElement != null) {
            mElement.disableElementReportTransient();
        }
        if (linkeable) {
            setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
            setMovementMethod(new SpandLinkMovementMethod(this));
            // Passing the current text back through setText makes the override above add the
            // clickable spans under the new mask.
            setText(getText());
        } else {
            setAutoLinkMask(0);
            Editable text = getText();
            TabSpanHelper.removeSpans(text, ClickableSpan.class);
            TabSpanHelper.removeSpans(text, URLSpan.class);
            setMovementMethod(getDefaultMovementMethod());
        }
        if (mElement != null) {
            mElement.enableElementReport();
        }
    }

    public boolean isLinkable() {
        return mIsLinkable;
    }

    public void setNoteElement(NoteElement element) {
        mElement = element;
    }

    /**
     * Focuses the bound element and moves its selection to the end; does nothing before
     * setNoteElement.
     */
    void onEditSpanSelect() {
        if (mElement != null) {
            mElement.requestFocus();
            mElement.moveSelectionToEnd();
        }
    }
}
