/*
 * A movement method that forwards everything except touch to the platform LinkMovementMethod but
 * discards its results. Keys, trackball and generic motion are reported as unhandled, and
 * arbitrary selection as unsupported. Touch events are mapped to a text offset, and the pressed
 * state is reported to a SpandTouchMonitor. On release, a short tap clicks the first ClickableSpan
 * at that offset or else tells the monitor the tap fell outside span text. The monitor is called
 * without a null check, so it must be supplied.
 */
package com.example.android.notepad.ui;

import android.annotation.SuppressLint;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SpandLinkMovementMethod implements MovementMethod {
    MovementMethod target = LinkMovementMethod.getInstance();
    /**
     * Time of the last down event, compared on up against the long-press timeout.
     */
    long mTickClickDown = 0;

    public interface SpandTouchMonitor {
        public void onTouchOutsideSpanText();

        public boolean isEditTextClickable();

        public void onSpanTextPressed(boolean isPressDown);
    }

    SpandTouchMonitor mSpanTouchMonitor = null;

    public SpandLinkMovementMethod(SpandTouchMonitor touchOutsideHandler) {
        mSpanTouchMonitor = touchOutsideHandler;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        target.initialize(widget, text);
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable text, int keyCode,
            KeyEvent event) {
        // The target's result is ignored and false returned, so the view falls back to its own key
        // handling.
        target.onKeyDown(widget, text, keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable text, int keyCode,
            KeyEvent event) {
        target.onKeyUp(widget, text, keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
        target.onKeyOther(view, text, event);
        return false;
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        target.onTakeFocus(widget, text, direction);
    }

    @Override
    public boolean onTrackballEvent(TextView widget, Spannable text,
            MotionEvent event) {
        target.onTrackballEvent(widget, text, event);
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onGenericMotionEvent(TextView widget, Spannable text,
            MotionEvent event) {
        target.onGenericMotionEvent(widget, text, event);
        return false;
    }

    @Override
    public boolean canSelectArbitrarily() {
        target.canSelectArbitrarily();
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
            MotionEvent event) {

        int action = event.getAction();
        boolean ret = false;

        Layout layout = widget.getLayout();
        if (layout == null) {
            return ret;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Turns view coordinates into layout coordinates by removing the total padding and adding
        // the current scroll.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // Offset at the view's right edge on that line; a tap mapping to the same offset, such as
        // one in blank space after the line's text, does not fire a span.
        int lastOffset = layout.getOffsetForHorizontal(line, widget.getWidth());
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

        if (action == MotionEvent.ACTION_DOWN) {
            mSpanTouchMonitor.onSpanTextPressed(true);
            mTickClickDown = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_UP) {
            mSpanTouchMonitor.onSpanTextPressed(false);
            // With a 500 ms timeout, an up 300 ms after down counts as a tap; at 600 ms neither a
            // span click nor the outside callback fires.
            boolean isNotLongPress = System.currentTimeMillis() < (mTickClickDown + ViewConfiguration
                    .getLongPressTimeout()) ? true : false;
            if (link.length > 0 && isNotLongPress && off < lastOffset) {
                link[0].onClick(widget);
                ret = true;
            }
            if (!ret && isNotLongPress) {
                mSpanTouchMonitor.onTouchOutsideSpanText();
            }
        } else if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            // Cancel or outside only clears the pressed state; no click is delivered.
            mSpanTouchMonitor.onSpanTextPressed(false);
        }

        return ret;
    }
}
