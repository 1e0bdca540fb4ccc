/*
 * Lays out a note's content elements and its reminder notes as vertically stacked views, and
 * renders that same view tree either into one share bitmap or into paged PDF output. The nested
 * LinearDisplayImpl keeps mElements and mReminders matched by index to the child views of
 * mViewContainer and mRemindersContainer, and compares each incoming list against them so that
 * views already shown are kept and only differences are added, moved or removed. initView must run
 * first, because it binds the context and containers that every other method reads. Printing goes
 * through PrintDisplayOperator, which clips successive vertical slices of the scroll view's child
 * onto pages. computePrintPageCount runs that pass with no document just to count pages, and
 * printSelf repeats it against a real PrintedPdfDocument.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.StaticLayout;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.note.ReminderNote;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.span.TitleSpan;
import com.example.android.notepad.util.HwWatermark;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract a note screen uses to place NoteElements into views, to move focus, and to export the
 * laid-out content for printing or sharing.
 */
public interface DisplayPolicy {

    /**
     * Applies display colors to views that are already placed, so callers run it after initView
     * and after elements have been placed.
     */
    void initDisplay();

    /**
     * Shows the given time, in milliseconds, as the note's date line.
     */
    void setDisplayTime(long time);

    /**
     * Decides whether the date line may take focus when the note opens, which leaves initial focus
     * free for the content when input is wanted.
     */
    void setShowInputWhenCreate(boolean show);

    /**
     * Binds the policy to the given content view and returns the root view to show.
     */
    View initView(NoteContentView view);

    /**
     * 将这些笔记内容放置到相应的容器中显示
     */
    void placeNoteElement(List<NoteElement> es);

    /**
     * 适当分割显示，防止卡顿
     */
    void placeNoteElement(List<NoteElement> es, int mostSize);

    /**
     * 将当前笔记内容放置到相应的容器中显示
     */
    void placeNoteElement(NoteElement e);

    /**
     * 去除这些笔记的焦点
     */
    void clearFocus();

    /**
     * 可以从外部请求某个焦点，如果容器支持
     *
     * @return 是否请求焦点成功
     */
    boolean focusIn(NoteElement e);

    /**
     * 要求显示策略计算一共有多少页需要打印，不同的策略计算方式不一样
     *
     * @return how many pages for current display policy needed to print self
     */
    int computePrintPageCount(Rect bound, PrintAttributes attributes);

    /**
     * 打印 : this will print the whole note content to the document
     *
     * @param printDocument 表示生成的PDF文件
     * @param pageRanges 要打印的页面范围
     * @param attributes 打印的属性描述
     */
    void printSelf(PrintedPdfDocument printDocument,
                   PageRange[] pageRanges, PrintAttributes attributes);

    /**
     * 获取分享界面的分享bitmap
     *
     * @return the bitmap for share
     */
    Bitmap getShareBitmap();
    
    /**
     * 直接显示的方式, 各view垂直排列显示的
     */
    static class LinearDisplayImpl implements DisplayPolicy {
        /**
         * Neighbor-pair categories that fitViewPaddingTop uses to pick the spacing above an
         * element from its type and the type of the element before it. Order inside a pair does
         * not matter, so Text above Bullet and Bullet above Text both map to TYPE_TEXT_AND_BULLET.
         */
        public static final int TYPE_TEXT_AND_TEXT = 0;
        public static final int TYPE_TEXT_AND_BULLET = 1;
        public static final int TYPE_BULLET_AND_BULLET = 2;
        public static final int TYPE_TEXT_AND_ATTACHMENT = 3;
        public static final int TYPE_ATTACHMENT_AND_ATTACHMENT = 4;
        public static final int TYPE_BULLET_AND_ATTACHMENT = 5;
        private static final String TAG = "DisplayPolicy";
        /**
         * Smallest shrink factor printAttachment accepts in portrait; an attachment that would
         * need a smaller factor to fit even an empty page is split across pages unscaled instead.
         */
        private static final float MAX_SCALE_RATE = 0.5F;
        /**
         * Landscape pages are shorter, so a stronger shrink down to this factor is still accepted
         * there before the attachment is split.
         */
        private static final float MAX_SCALE_RATE_FOR_LANDSCAPE = 0.3F;
        /**
         * Upper bound on bitmap allocation attempts in getShareBitmap; with SCALE_RATE at 0.9 the
         * tenth and last attempt uses 0.9^9, about 0.39 of full size.
         */
        private static final int MAX_SCALE_TIME = 10;
        /**
         * Factor applied to the share bitmap scale after each OutOfMemoryError.
         */
        private static final float SCALE_RATE = 0.9F;
        /**
         * Standard DateUtils flags for the date line: date, year and time with an abbreviated
         * month, with noon and midnight printed as clock times rather than words.
         */
        private static final int FORMAT_DATE_TIME = DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_NOON
                | DateUtils.FORMAT_NO_MIDNIGHT
                | DateUtils.FORMAT_ABBREV_MONTH;
        private TextView mDateText;
        private Context mContext;
        private ScrollView mScrollView;
        private LinearLayout mViewContainer;
        /**
         * Elements currently shown, in the same order as the child views of mViewContainer;
         * removeElement and placeNoteElementAtIndex index both together, so the two must never
         * drift apart.
         */
        private List<NoteElement> mElements = new ArrayList<NoteElement>();
        private LinearLayout mRemindersContainer;
        private LinearLayout mHeadersContainer;
        /**
         * Reminder of the last reminder note placed or moved by placeReminder; initDisplay and
         * printReminder pass it to Reminder.isExpired to choose the greyed colors.
         */
        private Reminder mReminder;
        /**
         * Reminder notes currently shown, matched by index to the child views of
         * mRemindersContainer.
         */
        private List<ReminderNote> mReminders = new ArrayList<ReminderNote>();
        /**
         * Print state for the pass in progress; computePrintPageCount or printSelf creates it and
         * printSelfInner sets it back to null when the pass ends.
         */
        private PrintDisplayOperator mParams;
        /**
         * Each of these names serves both as the shared-preferences file name and as the key read
         * inside that file.
         */
        private static final String ADD_WATERMARK_SWITCH = "addWatermark";
        private static final String ADD_WATERMARK_CONTENT = "addWatermarkContent";
        private SharedPreferences mSharedPreWatermark;
        /**
         * Whether the share bitmap gets a watermark band; refreshed from preferences on every
         * getShareBitmap call.
         */
        private boolean mIsWatermarked = false;
        /**
         * Posts the deferred second placement batch of placeNoteElement(List, int) onto the main
         * thread.
         */
        Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Colors the date line, greys the reminder location and time when the reminder is expired,
         * and gives each text and bullet element its default colors; attachments are left as they
         * are. It returns early when initView has not yet bound the date or reminder views.
         */
        @Override
        public void initDisplay() {
            if (mDateText == null || mRemindersContainer == null) {
                return;
            }
            mDateText.setTextColor(mContext.getResources().getColor(
                    R.color.notecontent_date_text_color));

            // Both lookups expect the reminder layout to contain these ids; a missing one makes
            // the setTextColor calls below throw when the reminder is expired.
            TextView location = (TextView) mRemindersContainer
                    .findViewById(R.id.content_location);
            TextView time = (TextView) mRemindersContainer
                    .findViewById(R.id.content_time);
            boolean isOverTime = Reminder.isExpired(mContext, mReminder);
            if (isOverTime) {
                location.setTextColor(mContext.getResources().getColor(
                        R.color.settings_option_tittle_color));
                time.setTextColor(mContext.getResources().getColor(
                        R.color.settings_option_tittle_color));
            }

            // 遍历，初始化它的具体元素
            int size = mElements.size();

            // Walks mElements in display order; only Text and Bullet types get colors here.
            for (int i = 0; i < size; i++) {
                final NoteElement entry = mElements.get(i);
                switch (entry.getType()) {
                    case Text:
                        initText(entry);
                        break;
                    case Bullet:
                        initButtletText(entry);
                        break;
                    case Attachment:
                        break;
                }
            }
        }

        /**
         * @param entry 使文本元素变成正确的显示，使文本载入日志中，颜色的区分
         */
        private void initText(NoteElement entry) {
            // The element's view must be a TextView, otherwise the cast throws ClassCastException.
            TextView text = (TextView) entry.getView(mContext);

            text.setTextColor(mContext.getResources().getColor(
                    R.color.text_todo_default));
        }

        /**
         * @param entry 使Bullet元素变成正确的显示，使它载入日志中的颜色区分
         */
        private void initButtletText(NoteElement entry) {
            // A bullet view is a ViewGroup holding an EditText and a CompoundButton; both are
            // found by type among its direct children, not by id.
            ViewGroup bulletGroup = (ViewGroup) entry.getView(mContext);
            TextView bulletText = findTextViewInBulletView(bulletGroup);
            CompoundButton bulletBox = findBoxInBulletView(bulletGroup);

            // Without a checkbox nothing changes; without a text view the drawable is still loaded
            // but neither view is touched.
            if (bulletBox == null) {
                return;
            }

            boolean checked = bulletBox.isChecked();
            int coloredtextId = 0;
            Drawable todoIcon;
            int todoSelectorIcon = R.drawable.bullet_selector;

            // Text color follows the checked state, while the checkbox background is always reset
            // to bullet_selector.
            if (checked) {
                coloredtextId = R.color.text_todo_done;
            } else {
                coloredtextId = R.color.text_todo_default;
            }

            todoIcon = mContext.getResources().getDrawable(todoSelectorIcon);

            int color = mContext.getResources().getColor(coloredtextId);

            if (bulletText == null) {
                return;
            }

            bulletText.setTextColor(color);
            bulletBox.setBackground(todoIcon);
        }

        /**
         * @param entry 打印前将文本设为打印配色
         */
        private void printTextFirstPage(NoteElement entry) {
            // Switches plain text to its print color; printIfBlackTheme calls this only when the
            // print colors differ from the screen colors.
            TextView text = (TextView) entry.getView(mContext);

            text.setTextColor(mContext.getResources().getColor(
                       R.color.text_todo_default_print));
        }
        


        /**
         * Root NoteContentView passed to initView; every container lookup starts from it.
         */
        private View mAllContentContainer;

        /**
         * Renders the reminder block, the element container and an optional watermark band into
         * one bitmap as wide as the element container. Its height is the reminder height plus the
         * container height plus a frame of 24dp top padding and the watermark height. When
         * allocation runs out of memory the size is retried at 0.9 of the previous scale, up to
         * ten attempts. It returns null when the views are missing, the size is not positive, or
         * every attempt fails.
         */
        @Override
        public Bitmap getShareBitmap() {
            Bitmap result = null;
            // Shared by the bitmap size and the canvas transform, so views are drawn at exactly
            // the size the bitmap was allocated for.
            float scale = 1; // a scale ratio eg: 0.9

            if (mViewContainer == null || mRemindersContainer == null) {
                Log.w(TAG, "view is null");
                return result;
            }

            // Only the reminder block's height and the element container's width are used; the
            // bitmap width comes from the element container alone.
            int H = mRemindersContainer.getHeight();
            int W = mViewContainer.getWidth();

            int i = 0;
            boolean isblackThemes = Utils.isBlackThemes(mContext);
            // The watermark text defaults to the Wartermark_default string and the switch defaults
            // to on when nothing has been stored.
            mSharedPreWatermark = mContext.getSharedPreferences(
                    ADD_WATERMARK_CONTENT, Context.MODE_PRIVATE);
            String watermarkName = mSharedPreWatermark.getString(
                    ADD_WATERMARK_CONTENT, mContext.getResources().getString(
                            R.string.Wartermark_default));
            mSharedPreWatermark = mContext.getSharedPreferences(
                    ADD_WATERMARK_SWITCH, Context.MODE_PRIVATE);
            mIsWatermarked = mSharedPreWatermark.getBoolean(
                    ADD_WATERMARK_SWITCH, true);
            float ratio = (mContext.getResources().getDisplayMetrics().density);
            // 24dp converted to pixels, for example 72 px at density 3.0; this sets the band's top
            // margin and the text's left inset.
            int topPadding = (int) (24 * ratio);
            int watermarkHieight = HwWatermark.getWaterMarkHeight(mContext,
                    watermarkName);
            // Example: container 1000, reminders 200, topPadding 72 and watermark 60 give frameH
            // 132 and h 1332.
            int frameH = topPadding + watermarkHieight;
            int h = mViewContainer.getHeight() + H + frameH;

            // A view that has not been laid out yet has zero size, and Bitmap.createBitmap rejects
            // a non-positive size, so null comes back before any attempt.
            if (W <= 0 || h <= 0) {
                return null;
            }

            // i++ counts attempts 0 through 9, so at most ten allocations happen; the loop stops
            // as soon as one succeeds.
            while (result == null && i++ < MAX_SCALE_TIME) {
                int bitmapWidth = (int) (W * scale);
                int bitmapHeight = (int) (h * scale);

                try {
                    result = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                            Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.i(TAG, "create bitmap error with rate : " + scale);
                    scale *= SCALE_RATE;
                }
            }
            StaticLayout watermark = null;
            // The watermark layout is built only after allocation, since
            // HwWatermark.createWatermark receives the final bitmap.
            if (result != null && mIsWatermarked) {
                watermark = HwWatermark.createWatermark(mContext, result,
                        watermarkName, isblackThemes);
            }
            if (result != null) {
                Canvas canvas = new Canvas(result);
                int color;
                // The background matches the theme because views are drawn over it and transparent
                // areas would otherwise stay transparent.
                if (isblackThemes) {
                    color = Color.BLACK;
                } else {
                    color = Color.WHITE;
                }
                canvas.drawColor(color);
                // All view drawing is scaled by the same factor as the bitmap; the note is drawn
                // below the reminder block. Both are taken back before the watermark band.
                canvas.save();
                canvas.scale(scale, scale);
                // A reminder block that is not visible is neither drawn nor offset for, so the
                // elements start at the top of the bitmap.
                if (mRemindersContainer.getVisibility() == View.VISIBLE) {
                    mRemindersContainer.draw(canvas);
                    canvas.translate(0, H);
                }
                mViewContainer.draw(canvas);
                canvas.restore();
                if (watermark != null) {
                    // The band is clipped in bitmap pixels because the scale was restored; with h
                    // 1332, frameH 132 and scale 0.9 it runs from 1080 to 1198.8, covering
                    // whatever the views drew there.
                    canvas.clipRect(0, (h - frameH) * scale, W * scale, h
                            * scale);
                    if (isblackThemes) {
                        color = Color.BLACK;
                    } else {
                        color = Color.WHITE;
                    }
                    canvas.drawColor(color);
                    // Puts the watermark's origin topPadding in from the left edge and topPadding
                    // below the band's top: with the same numbers it lands at 64.8 and 1144.8.
                    canvas.translate(topPadding * scale, (topPadding + h
                            - frameH)
                            * scale);
                    watermark.draw(canvas);
                }
            }
            return result;
        }

        /**
         * Binds the context and containers from the given content view; every other method reads
         * these, so this must run first. The scroll view's touch listener returns false on every
         * path, so it only observes touches and never stops scrolling or the children's own
         * handling.
         */
        @Override
        public View initView(NoteContentView view) {
            mContext = view.getContext();

            mAllContentContainer = view;
            mRemindersContainer = (LinearLayout) mAllContentContainer.
                    findViewById(R.id.note_reminders_container);
            mHeadersContainer = (LinearLayout) mAllContentContainer.
                    findViewById(R.id.note_reminders_header_view_container);
            mScrollView = (ScrollView) mAllContentContainer
                    .findViewById(R.id.note_content_container_scrollview);
            mViewContainer = (LinearLayout) mAllContentContainer
                    .findViewById(R.id.note_elements_container);
            mScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches outside the scroll view's content, or inside the footer view, are
                    // ignored here.
                    if (!isTouchScrollViewChild((int) event.getX(),
                            (int) event.getY())) {
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            View last = findLastChild(mViewContainer);

                            if (last instanceof NoteTextView) {
                                ((NoteTextView) last).getWindowVisibleDisplayFrame(new Rect());
                            } else {
                                // When the tap's Y lies above the container height minus the last
                                // child's height, Utils.setSelectionInNoteTextView is called; for
                                // example with a container 900 high and a last child 300 high,
                                // taps with Y under 600 qualify.
                                int height = last.getHeight();
                                int height2 = mViewContainer.getHeight();

                                if (height2 - height > event.getY()) {
                                    Utils.setSelectionInNoteTextView(last.getContext());
                                }
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            break;
                    }

                    return false;
                }

            });

            // Not focusable in touch mode, so tapping the date does not take focus; clearFocus
            // turns this on only to park focus on the date.
            mDateText = (TextView) mAllContentContainer
                    .findViewById(R.id.notecontent_date_text);
            mDateText.setFocusableInTouchMode(false);

            return mAllContentContainer;
        }

        /**
         * Descends through the last child at each level until it reaches a non-group view or an
         * empty group. A trailing note_tag view is stepped over to the child before it, and a
         * footer_view found in that position is stepped over by taking the third child from the
         * end, so a group ending in element, footer, tag yields the element. ViewGroup.getChildAt
         * returns null for an out-of-range index, which ends the descent with null.
         */
        final View findLastChild(View v) {
            View result = v;

            while (result instanceof ViewGroup) {
                ViewGroup view = (ViewGroup) result;

                int childCount = view.getChildCount();

                if (childCount == 0) {
                    break;
                }

                View o = result = view.getChildAt(childCount - 1);
                if (o.getId() == R.id.note_tag) {
                    result = view.getChildAt(childCount - 2);
                }

                if (result.getId() == R.id.footer_view) {
                    result = view.getChildAt(childCount - 3);
                }
            }

            return result;
        }

        /**
         * x and y are in the scroll view's own coordinates, so child bounds are shifted up by
         * scrollY before comparing. The result is true only for a point inside the first child's
         * bounds and not inside footer_view's shifted bounds; an empty scroll view gives false.
         */
        final boolean isTouchScrollViewChild(int x, int y) {
            if (mScrollView.getChildCount() <= 0) {
                return false;
            }

            {
                int scrollY = mScrollView.getScrollY();
                View scrollViewChild = mScrollView.getChildAt(0);
                View footerView = mScrollView.findViewById(R.id.footer_view);
                boolean isTouchInFooterView = ((y >= footerView.getTop()
                        - scrollY && y < footerView.getBottom()
                        - scrollY) && (x >= footerView.getLeft() 
                                && x < footerView.getRight()));
                boolean touchLowerThanViewContainer = (y >= scrollViewChild
                        .getTop() - scrollY && y < scrollViewChild.getBottom()
                        - scrollY);
            return (!isTouchInFooterView && touchLowerThanViewContainer)
                    && (x >= scrollViewChild.getLeft() && x < scrollViewChild
                            .getRight());
            }
        }

        /**
         * Splits the list into reminder notes and all other elements, keeping the relative order
         * of each group; reminders go to the reminder container and the rest are compared against
         * mElements. A null list leaves the display unchanged. Example: Reminder R, Text A, Bullet
         * B places R in the reminder area and A, B in the element container.
         */
        @Override
        public void placeNoteElement(List<NoteElement> es) {
            if (es == null) {
                return;
            }

            // Works on a copy, so removing the reminders does not change the caller's list.
            List<NoteElement> viewElements = new ArrayList<NoteElement>(es);
            List<ReminderNote> reminders = new ArrayList<ReminderNote>();
            for (NoteElement element : es) {
                if (element.getType() == NoteElement.Type.Reminder) {
                    reminders.add((ReminderNote) element);
                }
            }
            for (ReminderNote reminder : reminders) {
                // List.remove(Object) drops the first equal entry, so each reminder removes one
                // matching occurrence.
                viewElements.remove(reminder);
            }
            placeReminderMoreEffective(reminders);
            placeViewMoreEffective(mElements, viewElements);
        }

        @Override
        public boolean focusIn(NoteElement e) {
            // Keeps the date line from being reachable by touch focus while an element asks for
            // focus; a null element returns false.
            mDateText.setFocusableInTouchMode(false);

            return e != null ? e.requestFocus() : false;
        }

        @Override
        public void placeNoteElement(NoteElement e) {
            // Appending at size places the element last, or moves it to the end when it is already
            // shown.
            placeNoteElementAtIndex(e, mElements.size());
        }

        /**
         * @param e 在当前显示布局中，找显示这个元素
         * @return 找到，就返回该元素所处位置，找不到或把它传为null就会是-1
         */
        private int indexOfElement(NoteElement e) {
            if (e == null) {
                return -1;
            }

            return mElements.indexOf(e);
        }

        /**
         * Inserts e at idx in both mElements and mViewContainer, or moves it there when it is
         * already shown. idx may equal the current size, which appends; a null element, an
         * out-of-range idx or an element already at idx change nothing.
         */
        private void placeNoteElementAtIndex(NoteElement e, int idx) {
            if (e == null || idx > mElements.size() || idx < 0) {
                return;
            }

            int oldIndex = indexOfElement(e);

            if (oldIndex == idx) {
                return;
            }

            // 需要交换位置
            View v = e.getView(mContext);

            // Bullet views get a listener that swallows every touch event.
            if (e.getType() == NoteElement.Type.Bullet) {
                v.setOnTouchListener(new OnElementTouchListener());
            }

            // Moving an element down: it is removed first, which shifts later entries up by one,
            // so idx is lowered to land just before the element that was at idx. Example: in five
            // elements, moving index 1 to 4 inserts it at 3, right before the element originally
            // at 4.
            if (oldIndex != -1) {
                // 先将该试图删除
                // 如果移除的项本来就是存在，则需要我们这里将编号重新设置
                if (idx > oldIndex) {
                    idx--;
                }

                mElements.remove(e);
                // The view is detached only when it has a parent, since removeView on an
                // unattached view has nothing to remove.
                if (v.getParent() != null) {
                    mViewContainer.removeView(v);
                }
            }

            mElements.add(idx, e);
            // Padding is refitted after insertion so the element's index, and so its neighbor, are
            // already final; the element after it is refitted only when placeViewMoreEffective
            // reaches it.
            fitViewPaddingTop(e);

            // change existing margin params to linear layout proper params
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null
                    && params instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams lparams
                        = new LinearLayout.LayoutParams(
                        (ViewGroup.MarginLayoutParams) params);
                v.setLayoutParams(lparams);
            }
            mViewContainer.addView(v, idx);

        }

        /**
         * Sets the element view's top padding from the type pair it forms with the element
         * directly above it in mElements. The first element, an element not in mElements, and a
         * Text under Text pair all use the text-text spacing. NoteTextView instances keep their
         * padding, and a view is touched only when the value differs.
         */
        private void fitViewPaddingTop(NoteElement e) {
            int index = indexOfElement(e);
            int type = TYPE_TEXT_AND_TEXT;

            if (index > 0) {
                NoteElement before = mElements.get(index - 1);
                NoteElement.Type bt = before.getType();
                NoteElement.Type et = e.getType();

                // Same-type pairs only count for bullets; a Text under Text pair keeps the initial
                // TYPE_TEXT_AND_TEXT, as does any pair of types not listed here.
                if (bt == et && (bt == NoteElement.Type.Bullet)) {
                    type = TYPE_BULLET_AND_BULLET;
                } else if (((et == NoteElement.Type.Text) && (bt == NoteElement.Type.Bullet))
                        || ((et == NoteElement.Type.Bullet) && (bt == NoteElement.Type.Text))) {

                    type = TYPE_TEXT_AND_BULLET;
                } else if (((et == NoteElement.Type.Text) && (bt == NoteElement.Type.Attachment))
                        || ((et == NoteElement.Type.Attachment) && (bt == NoteElement.Type.Text))) {
                    type = TYPE_TEXT_AND_ATTACHMENT;
                } else if (((et == NoteElement.Type.Attachment) && (bt == NoteElement.Type.Attachment))) {
                    type = TYPE_ATTACHMENT_AND_ATTACHMENT;
                } else if (((et == NoteElement.Type.Bullet) && (bt == NoteElement.Type.Attachment))
                        || ((et == NoteElement.Type.Attachment) && (bt == NoteElement.Type.Bullet))) {
                    type = TYPE_BULLET_AND_ATTACHMENT;
                }
            }

            int paddingBetween;
            switch (type) {
                case TYPE_TEXT_AND_TEXT:
                    paddingBetween = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_text_text_margin_top);
                    break;
                case TYPE_TEXT_AND_BULLET:
                    paddingBetween = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_text_bullet_margin_top);
                    break;
                case TYPE_BULLET_AND_BULLET:
                    paddingBetween = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_bullet_bullet_margin_top);
                    break;
                case TYPE_TEXT_AND_ATTACHMENT:
                    paddingBetween = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_text_attachment_margin_top);
                    break;
                case TYPE_ATTACHMENT_AND_ATTACHMENT:
                    paddingBetween = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_attachment_attachment_margin_top);
                    break;
                case TYPE_BULLET_AND_ATTACHMENT:
                    paddingBetween = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_attachment_bullet_margin_top);
                    break;
                default:
                    paddingBetween = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_text_text_margin_top);
            }
            View view = e.getView(mContext);
            int viewPaddingTop = view.getPaddingTop();

            // setPaddingRelative changes only the top, keeping start, end and bottom padding as
            // they are.
            if (paddingBetween != viewPaddingTop
                    && !(view instanceof NoteTextView)) {
                view.setPaddingRelative(
                        view.getPaddingStart(), paddingBetween,
                        view.getPaddingEnd(), view.getPaddingBottom());
            }
        }

        /**
         * Hides the soft keyboard, then parks focus on the date line so no element keeps it. The
         * scroll offset is saved before the date takes focus and reapplied afterwards, so moving
         * focus leaves the visible position where it was.
         */
        @Override
        public void clearFocus() {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mDateText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // store last scroll view position
            int scrollDistance = mScrollView.getScrollY();

            // move focus to the date view
            mDateText.setFocusableInTouchMode(true);
            mDateText.requestFocus();

            // re-scroll to original view
            mScrollView.scrollTo(0, scrollDistance);
        }

        @Override
        public void setDisplayTime(long time) {
            // Formats with FORMAT_DATE_TIME through NotePadDateUtils; initView must have bound
            // mDateText.
            String createTime = NotePadDateUtils.formatDateTime(mContext, time,
                    FORMAT_DATE_TIME);

            mDateText.setText(createTime);
        }

        @Override
        public void setShowInputWhenCreate(boolean showInput) {
            // When input should show at creation, the date line is made unfocusable in both modes
            // so it cannot take the initial focus away from the content.
            mDateText.setFocusable(!showInput);
            mDateText.setFocusableInTouchMode(!showInput);
        }

        /**
         * Brings mReminders and mRemindersContainer in line with reminders and rebuilds the header
         * container from scratch, adding each reminder's commendatory view when it has one. The
         * reminder container is shown only for a non-empty list, and the header container is shown
         * as soon as one header view is added. The first placement appends everything, an empty
         * list clears everything, and otherwise positions are compared in order.
         */
        private void placeReminderMoreEffective(List<ReminderNote> reminders) {
            mHeadersContainer.removeAllViews();
            if (reminders.size() > 0) {
                mRemindersContainer.setVisibility(View.VISIBLE);
            } else {
                mRemindersContainer.setVisibility(View.GONE);
                mHeadersContainer.setVisibility(View.GONE);
            }
            // Nothing shown yet: each reminder is appended at the current end of mReminders.
            if (mReminders.size() == 0) {
                mRemindersContainer.removeAllViews();
                for (ReminderNote reminderNote : reminders) {
                    placeReminder(reminderNote, mReminders.size());
                    View v = reminderNote.createCommendatoryView(mContext);
                    if (v != null) {
                        mHeadersContainer.setVisibility(View.VISIBLE);
                        mHeadersContainer.addView(v);
                    }
                }
            } else if (reminders.size() == 0) {
                mRemindersContainer.removeAllViews();
                mReminders.clear();
            } else {
                // 比较差异点，并更新差异点
                int size = reminders.size();
                int viewPlaceIndex = -1;
                int i = 0;

                // For each position i: an entry already at i stays; an unknown entry is inserted
                // at i; an entry found further down causes the entries from i to index-1 to be
                // dropped, and i is visited again so the entry, now at i, matches. Example: shown
                // A, B, C and new A, C: at i=1 C is found at 2, B is dropped, and the revisit of
                // i=1 finds C in place.
                for (i = 0; i < size; i++) {
                    viewPlaceIndex = i;
                    ReminderNote e = reminders.get(i);
                    int index = mReminders.indexOf(e);
                    View v = e.createCommendatoryView(mContext);
                    if (v != null) {
                        mHeadersContainer.setVisibility(View.VISIBLE);
                        mHeadersContainer.addView(v);
                    }
                    if (index == i) {
                        // 位置未变，此处不必进行其他处理
                    } else if (index == -1) {
                        // 新增的项
                        placeReminder(e, i);

                    } else if (index > i) {
                        // 向前移动
                        for (int j = index - 1; j >= i; j--) {
                            // An index outside mReminders ends the whole update at once, skipping
                            // the trailing cleanup.
                            if (j < 0 || j >= mReminders.size()) {
                                return;
                            }

                            mReminders.remove(j);
                            mRemindersContainer.removeViewAt(j);
                        }

                        // The header view added on this pass is taken back out, because the
                        // revisit of i creates and adds a new one.
                        if (v != null) {
                            mHeadersContainer.removeView(v);
                        }

                        // 在某些情况下可能调换了两个Reminder位置，这样添加顺序需要调整
                        i--;
                    }
                }

                // 添加完成后，我们需要将最后放置位置之后到 mReminders.size()间的项目删除
                // 这些项最好是从后向前删除
                int mLastIndex = mReminders.size();
                for (int j = mLastIndex - 1; j > viewPlaceIndex; j--) {
                    if (j < 0 || j >= mReminders.size()) {
                        return;
                    }
                    mReminders.remove(j);
                    mRemindersContainer.removeViewAt(j);
                }
            }
        }

        /**
         * @param e  请求考虑将该元素安放到适当位置
         * @param idx 目标位置
         */
        private void placeReminder(ReminderNote e, int idx) {
            if (e == null || idx > mReminders.size() || idx < 0) {
                return;
            }

            // Same move-or-insert rule as placeNoteElementAtIndex, applied to mReminders and
            // mRemindersContainer, without the padding step.
            int oldIndex = mReminders.indexOf(e);

            if (oldIndex == idx) {
                return;
            }

            // 需要交换位置
            View v = e.getView(mContext);
            // Recorded before any early return below, so mReminder follows the last reminder note
            // that gets placed or moved here.
            mReminder = e.getReminder();
            if (oldIndex != -1) {
                // 先将该试图删除
                // 如果移除的项本来就是存在，则需要我们这里将编号重新设置
                if (idx > oldIndex) {
                    // Moving down removes the entry first, so idx is lowered by one to keep it
                    // just before the entry originally at idx.
                    idx--;
                }

                mReminders.remove(e);
                if (v.getParent() != null) {
                    mRemindersContainer.removeView(v);
                }
            }

            mReminders.add(idx, e);

            // change existing margin params to linear layout proper params
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams lparams = new LinearLayout.
                        LayoutParams((ViewGroup.MarginLayoutParams) params);
                v.setLayoutParams(lparams);
            }
            mRemindersContainer.addView(v, idx);
        }

        /**
         * Brings mElements and mViewContainer in line with elements while reusing views already
         * shown; a null list changes nothing.
         */
        public void placeViewMoreEffective(List<NoteElement> oldList, List<NoteElement> elements) {
            if (elements == null) {
                return;
            }

            // Nothing shown yet: the container is emptied and each element is appended through
            // placeNoteElement, which also fits its padding.
            if (mElements.size() == 0) {
                mViewContainer.removeAllViews();

                for (NoteElement e : elements) {
                    placeNoteElement(e);
                }
            } else {
                // 比较差异点，并更新差异点
                int size = elements.size();
                int viewPlaceIndex = 0;
                int i = 0;

                // Same position-by-position comparison as for reminders. Example: shown T1, B1, T2
                // and new T1, T2: at i=1 T2 is found at 2, B1 is removed, the revisit finds T2 in
                // place and refits its padding for a Text under Text pair. An insertion such as A,
                // C to A, B, C adds B at 1, and C is refitted when i reaches 2.
                for (i = 0; i < size; i++) {
                    viewPlaceIndex = i;
                    NoteElement e = elements.get(i);
                    int index = mElements.indexOf(e);

                    if (index == i) {
                        // The element is in place, but its neighbor above may have changed, so its
                        // spacing is recomputed.
                        fitViewPaddingTop(e);
                    } else if (index == -1) {
                        // 新增的项
                        placeNoteElementAtIndex(e, i);

                    } else if (index > i) {
                        // 向前移动
                        for (int j = index - 1; j >= i; j--) {
                            // 从后往前，删除i到index间的项
                            removeElement(j);
                        }

                        // 在某些情况下可能调换了两个元素位置，这样添加顺序需要调整
                        i--;
                    }
                }

                // 添加完成后，我们需要将最后放置位置之后到 mElements.size()间的项目删除
                // 这些项最好是从后向前删除
                int mLastIndex = mElements.size();
                for (int j = mLastIndex - 1; j > viewPlaceIndex; j--) {
                    removeElement(j);
                }
            }
        }

        /**
         * Removes the list entry and the child view at the same index, which holds only while the
         * two stay matched; out-of-range indexes are ignored.
         */
        private void removeElement(int idx) {
            if (idx < 0 || idx >= mElements.size()) {
                return;
            }

            mElements.remove(idx);
            mViewContainer.removeViewAt(idx);
        }

        /**
         * Places only the first mostSize elements now and, when the list is longer, places the
         * full list 200 ms later on the main looper. The later call compares against what was
         * already placed, so the leading views are kept and only the rest are added. If the date
         * line held focus after the first batch, focus is parked on it again after the full list
         * is placed. A negative mostSize makes subList throw.
         */
        @Override
        public void placeNoteElement(List<NoteElement> es, int mostSize) {
            if (es == null) {
                return;
            }

            // Kept before es is narrowed, so the deferred Runnable places the whole list.
            List<NoteElement> originList = es;
            boolean isNeedSyncfuture = false;
            int size = es.size();

            // 先显示一部分，其余延后显示，避免卡顿现象
            if (size > mostSize) {
                es = es.subList(0, mostSize);
                isNeedSyncfuture = true;
            }
            placeNoteElement(es);

            if (isNeedSyncfuture) {
                final boolean needClearFocus = mDateText != null ? mDateText.isFocused() : false;
                mHandler.postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                placeNoteElement(originList);

                                if (needClearFocus) {
                                    clearFocus();
                                }
                            }

                        }, 200);
            }
        }

        /**
         * Runs a full print pass without a document: PrintDisplayOperator then only advances its
         * counters, and the returned pageIndex is how many pages the content needs at the bound's
         * width, at least 1. It returns 0 when the scroll view's child is missing or has not been
         * laid out.
         */
        @Override
        public int computePrintPageCount(Rect bound, PrintAttributes attributes) {
            final View view = mScrollView.getChildAt(0);
            if (view == null || view.getWidth() <= 0) {

                return 0;
            }
            mParams = new PrintDisplayOperator(bound, view, attributes);

            int count = printSelfInner();

            Log.i(TAG, "computePrintPageCount: " + count);

            return count;
        }

        /**
         * Switches the date line, title spans and expired reminder texts to print colors when the
         * screen and print date colors differ, then runs the print pass, drawing only pages inside
         * ranges. Nothing is printed without a document or a laid-out scroll child.
         */
        @Override
        public void printSelf(final PrintedPdfDocument printDocument,
                              final PageRange[] ranges, final PrintAttributes attributes) {
            if (printDocument == null) {
                return;
            }

            final View view = mScrollView.getChildAt(0);
            if (view == null || view.getWidth() <= 0) {
                return;
            }

            int colorCards = mContext.getResources().getColor(
                    R.color.notecontent_date_text_color);
            int colorPrint = mContext.getResources().getColor(
                    R.color.notecontent_date_text_color_print);
            // Differing screen and print date colors are taken to mean the dark theme is active.
            boolean isBlackTheme = (colorCards != colorPrint);

            if (isBlackTheme) {
                TextView textData = (TextView) view.
                        findViewById(R.id.notecontent_date_text);
                textData.setTextColor(mContext.getResources().getColor(
                        R.color.notecontent_date_text_color_print));
                TitleSpan.setColor(mContext.getResources().getColor(
                        R.color.text_todo_default_print));
                printReminder(view);
            }
            mParams = new PrintDisplayOperator(printDocument, view, ranges, attributes);

            printSelfInner();
        }

        public void printReminder(View view) {
            // Expects the reminder container and its location and time views inside the given
            // view; only an expired reminder gets the print grey, and other states keep their
            // colors.
            LinearLayout reminderContainers = (LinearLayout) view.
                    findViewById(R.id.note_reminders_container);
            TextView location = (TextView) reminderContainers.
                    findViewById(R.id.content_location);
            TextView time = (TextView) reminderContainers.
                    findViewById(R.id.content_time);
            boolean isOverTime = Reminder.isExpired(mContext, mReminder);
            if (isOverTime) {
                location.setTextColor(mContext.getResources().getColor(
                        R.color.settings_option_tittle_color_print));
                time.setTextColor(mContext.getResources().getColor(
                        R.color.settings_option_tittle_color_print));
            }
        }

        /**
         *
         * get drawable of tint by color
         *
         * @param originalDrawable tint source
         * @param color tint color
         * @return drawable which tint color
         */
        public static Drawable getColorDrawable(Drawable originalDrawable,
                                                int color) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            Drawable drawable = originalDrawable.mutate();
            drawable.setTint(color);
            return drawable;
        }

        /**
         * Runs one print pass: first the strip above the element container, then every element in
         * order. A page that cannot be started ends the pass early, with the stack trace printed;
         * finish always closes the page left open, and the page index reached is returned. mParams
         * is cleared afterwards, so each pass needs a new PrintDisplayOperator.
         */
        int printSelfInner() {
            int pageIndex;
            try {
                try {
                    mParams.beginPrint();
                    // 先打印最上边的修饰
                    printUpperDecorates();

                    // 再遍历，处理它的具体元素
                    printElements();
                } catch (CanNotStartNewPageException ce) {
                    ce.printStackTrace();
                }
            } finally {
                mParams.finish();
                pageIndex = mParams.pageIndex;
                // no more use for mParams
                mParams = null;
            }

            return pageIndex;
        }

        void printUpperDecorates() {
            // Everything above the element container's top edge, such as the date and reminder
            // area, is mapped as one block and shrunk to the remaining space if it is taller.
            int height = mViewContainer.getTop();

            mParams.printViewAreaToPaper(height, PrintDisplayOperator.PRINT_MAPPING_TYPE_SCALE_IF_BIGGER);
        }

        /**
         * Walks mElements in order, and each mapping takes the next slice of the view from
         * currentClipY, so the list order must match the vertical order of the views. An element
         * that fits the remaining space is mapped whole; a taller one is split or scaled according
         * to its type.
         */
        void printElements() {
            // 遍历，处理它的具体元素
            int size = mElements.size();

            for (int i = 0; i < size; i++) {
                final NoteElement entry = mElements.get(i);
                View entryView = entry.getView(mContext);
                final int entryViewHeight = entryView.getHeight();
                // A last NoteTextView holding only a newline right after an attachment is skipped,
                // so nothing below the attachment is printed.
                if ((entryView instanceof NoteTextView)
                        && (i == size - 1)) {
                    EditText edittext = (EditText) entryView;
                    if (edittext.getText().toString().equals("\n")
                            && (size - 2 >= 0)
                            && (mElements.get(size - 2)
                            .getType() == NoteElement.Type.Attachment)) {
                        continue;
                    } else {
                        mParams.validatePage();
                    }
                } else {
                    mParams.validatePage();
                }
                // Same screen-versus-print color check as printSelf, repeated for each element so
                // that text and bullets get print colors before being drawn.
                int colorCards = mContext.getResources().getColor(
                        R.color.notecontent_date_text_color);
                int colorPrint = mContext.getResources().getColor(
                        R.color.notecontent_date_text_color_print);
                boolean isBlackTheme = (colorCards != colorPrint);

                if (isBlackTheme) {
                    printIfBlackTheme(entry);
                }

                // The element height fits, so the slice is drawn one to one on the current page.
                if (entryViewHeight <= mParams.remanentAeraY) {
                    // in current page, and we mapping it directly
                    mParams.printViewAreaToPaper(entryViewHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
                } else {
                    switch (entry.getType()) {
                        case Text:
                            printText(entry);
                            break;
                        case Bullet:
                            printBullet(entry);
                            break;
                        case Attachment:
                            printAttachment(entry);
                            break;
                    }
                }
            }
        }

        /**
         * Only Text and Bullet elements have print colors; attachments print as shown.
         */
        private void printIfBlackTheme(final NoteElement entry) {
            switch (entry.getType()) {
                case Text:
                    printTextFirstPage(entry);
                    break;
                case Bullet:
                    printBulletFirstPage(entry);
                    break;
            }
        }

        /**
         * @param view 打印view的paddingTop
         */
        void printViewPaddintTop(View view) {
            // The padding strip is mapped unscaled and may continue onto following pages.
            int height = view.getPaddingTop();

            mParams.printViewAreaToPaper(height, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
        }

        /**
         * @param view 打印view的paddingBottom
         */
        void printViewPaddingBottom(View view) {
            int height = view.getPaddingBottom();

            mParams.printViewAreaToPaper(height, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
        }

        /**
         * 对附件的打印处理
         */
        private void printAttachment(NoteElement e) {
            // Chooses how to place an attachment taller than the remaining space. mayScale is the
            // shrink needed to fit here, needScale the shrink needed to fit an empty page.
            // Portrait example with page height 1000 and 300 remaining: a 500 view has mayScale
            // 0.6 and is shrunk into the 300; an 800 view has mayScale 0.375 but needScale 1.25,
            // so it moves to a new page at full size; a 2500 view has needScale 0.4 and is split
            // unscaled across pages.
            int viewHeight = e.getView(mContext).getHeight();
            final float mayScale = (float) mParams.remanentAeraY / viewHeight;
            final float minScale;
            if (mParams.isLandscape) {
            	 minScale = MAX_SCALE_RATE_FOR_LANDSCAPE;
            } else {
                 minScale = MAX_SCALE_RATE;
            }

            //根据横向打印和竖向打印，设置相应的缩放比例
            if (Float.compare(mayScale, minScale) < 0) { // less than
                final float needScale = (float) mParams.
                        scaledPrintedAreaHeight / viewHeight;

                if (Float.compare(needScale, minScale) < 0) {
                    // much longer than layout's max height : even start
                    // new page can not fit.
                    // so draw it with PRINT_MAPPING_TYPE_NOSCALE
                    mParams.printViewAreaToPaper(viewHeight, PrintDisplayOperator.
                            PRINT_MAPPING_TYPE_NOSCALE);

                } else {
                    if (mParams.isANewPage()) {
                        // already in new page, scaled to new page
                        mParams.printViewAreaToPaper(viewHeight, PrintDisplayOperator.
                                PRINT_MAPPING_TYPE_SCALE_IF_BIGGER);
                    } else {
                        // current page, start a new page and draw
                        mParams.printViewAreaToPaper(viewHeight, PrintDisplayOperator.
                                PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER);
                    }
                }
            } else {
                // just scale it now
                mParams.printViewAreaToPaper(viewHeight, PrintDisplayOperator.
                        PRINT_MAPPING_TYPE_SCALE_IF_BIGGER);
            }
        }

        /**
         * @param entry 对文本的打印，当宽度过长时自动换行
         */
        private void printText(NoteElement entry) {
            TextView text = (TextView) entry.getView(mContext);

            printViewPaddintTop(text);

            // handle each line on print specifically
            Rect lineRectBounds = mParams.rectCache;

            int lineNumbers = text.getLineCount();
            for (int j = 0; j < lineNumbers; j++) {
                mParams.validatePage();

                // 可以尽可能多的绘制，尽可能的不费垂直空间
                text.getLineBounds(j, lineRectBounds);
                int lineHeight = lineRectBounds.height();

                // A line as tall as or taller than the remaining space is printed alone; the
                // mapping below moves it to a new page when it is taller.
                if (lineHeight >= mParams.remanentAeraY) {
                    // remanent area can not hold the line
                } else {
                    // try fit as much as possible
                    // hopefully many lines can fit to this page
                    while (++j < lineNumbers) {
                        // Paired with the j-- below, so the outer loop's j++ resumes at the first
                        // line not yet printed; when every line fits, j reaches lineNumbers and
                        // the outer loop ends.
                        text.getLineBounds(j, lineRectBounds);
                        if (lineRectBounds.height() + lineHeight
                                > mParams.remanentAeraY) {
                            // can not hold more : break to previous
                            j--;
                            break;
                        }
                        lineHeight += lineRectBounds.height();
                    }
                }

                // here we have lineHeight Area in j row
                mParams.printViewAreaToPaper(lineHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER);
            }

            printViewPaddingBottom(text);
        }

        /**
         * @param bulletView bullet项的视图
         * @return 其中的文本框，找不到则为null
         */
        private TextView findTextViewInBulletView(ViewGroup bulletView) {
            TextView result = null;
            int count = bulletView.getChildCount();

            for (int i = 0; i < count; i++) {
                // The first EditText among the direct children wins; deeper levels are not
                // searched.
                if (bulletView.getChildAt(i) instanceof EditText) {
                    result = (TextView) bulletView.getChildAt(i);
                    break;
                }
            }

            return result;
        }

        /**
         * @param bulletView bullet项的视图
         * @return 其中的复选框，找不到则为null
         */
        private CompoundButton findBoxInBulletView(ViewGroup bulletView) {
            CompoundButton result = null;
            int count = bulletView.getChildCount();

            for (int i = 0; i < count; i++) {
                // The first CompoundButton among the direct children wins.
                if (bulletView.getChildAt(i) instanceof CompoundButton) {
                    result = (CompoundButton) bulletView.getChildAt(i);
                    break;
                }
            }

            return result;
        }

        /**
         * @param e 打印前将bullet项设为打印配色
         */
        private void printBulletFirstPage(NoteElement e) {

            ViewGroup bulletView = (ViewGroup) e.getView(mContext);
            TextView bulletText = findTextViewInBulletView(bulletView);
            CompoundButton bulletBox = findBoxInBulletView(bulletView);

            if (bulletBox == null) {
                return;
            }
            boolean checked = bulletBox.isChecked();
            int coloredtextId = 0;
            Drawable todoIcon;

            if (checked) {
                todoIcon = mContext.getResources().getDrawable(R.drawable.ic_notepad_todo_main);
                coloredtextId = R.color.text_todo_done_print;
            } else {
                todoIcon = mContext.getResources().getDrawable(R.drawable.ic_notepad_wait_todo_main);
                coloredtextId = R.color.text_todo_default_print;
            }
            int dotoColor = mContext.getResources().getColor(
                    R.color.todo_color_print);
            todoIcon = getColorDrawable(todoIcon, dotoColor);

            int color = mContext.getResources().getColor(coloredtextId);

            if (bulletText == null) {
                return;
            }

            bulletText.setTextColor(color);
            bulletBox.setBackground(todoIcon);
        }

        /**
         * @param e 对bullet项的打印，当长度过长时逐行分页打印
         */
        private void printBullet(NoteElement e) {

            ViewGroup bulletView = (ViewGroup) e.getView(mContext);
            TextView bulletText = findTextViewInBulletView(bulletView);
            CompoundButton bulletBox = findBoxInBulletView(bulletView);

            if (bulletText == null || bulletBox == null) {
                return;
            }

            printViewPaddintTop(bulletView);

            // The first print run always covers the lines beside the checkbox, so the checkbox and
            // the lines next to it are printed in one piece.
            int checkboxBottom = bulletBox.getBottom();
            int bulletLineNumbers = bulletText.getLineCount();
            Rect lineRectBounds = mParams.rectCache;

            for (int j = 0; j < bulletLineNumbers; j++) {
                mParams.validatePage();

                // 可以尽可能多的绘制，尽可能的不费垂直空间
                bulletText.getLineBounds(j, lineRectBounds);
                int lineHeight = lineRectBounds.height()
                        + (j == 0 ? bulletText.getTotalPaddingTop() : 0);

                if (j == 0) /* first line */ {
                    while (j < bulletLineNumbers &&
                            checkboxBottom > lineRectBounds.bottom
                            && j < bulletLineNumbers - 1) {
                        bulletText.getLineBounds(++j, lineRectBounds);
                        lineHeight += lineRectBounds.height();
                    }
                    if (checkboxBottom > lineRectBounds.bottom) {
                        // 当全部打印完包含第一行都没有占满一个checkbox的时候，
                        // 需要把整个checkbox加上
                        lineHeight = bulletBox.getHeight();
                    }
                }

                // After the first run, lines are grouped exactly as in printText.
                if (lineHeight >= mParams.remanentAeraY) {
                    // remanent area can not hold the line
                } else {
                    // try fit as much as possible
                    // hopefully many lines can fit to this page
                    while (++j < bulletLineNumbers) {
                        bulletText.getLineBounds(j, lineRectBounds);
                        if (lineRectBounds.height() + lineHeight
                                > mParams.remanentAeraY) {
                            // can not hold more, break with j setted
                            j--;
                            break;
                        }
                        lineHeight += lineRectBounds.height();
                    }
                }

                mParams.printViewAreaToPaper(lineHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER);
            }

            // The rest of the bullet view below the lower of the checkbox bottom and the last
            // line's bottom is mapped unscaled; lineRectBounds still holds the last line measured.
            int bulletPaddingBottom;
            if (checkboxBottom > lineRectBounds.bottom) {
                bulletPaddingBottom = bulletView.getHeight() - checkboxBottom;
            } else {
                bulletPaddingBottom = bulletView.getHeight() - lineRectBounds.bottom;
            }
            mParams.printViewAreaToPaper(bulletPaddingBottom, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
        }


        /**
         * this is a runtime exception that should never happen. So make it be
         * runtime will not force you try-catch it, simplify the code.
         */
        static class CanNotStartNewPageException extends RuntimeException {
            /**
             * Thrown when PdfDocument.startPage gives back null; printSelfInner catches it and
             * ends the pass.
             */
            private static final long serialVersionUID = 1179172387322051289L;

            public CanNotStartNewPageException() {
                super();
            }

            public CanNotStartNewPageException(String message) {
                super(message);
            }
        }

        /**
         * Returns true for every event, so the bullet view's own onTouchEvent is never reached
         * through the view itself.
         */
        static class OnElementTouchListener implements
                View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 无法点击Bullet区域，放弃点击
                return true;
            }

        }

        /**
         * Tracks print progress in two coordinates: currentClipY is how far down the view has been
         * used, and currentYPerPage is how much of the current page is used, measured in view
         * pixels, with the page height divided by scale. Each slice is drawn by clipping the whole
         * container to that band. Without a document only the counters move, which is how the page
         * count is computed.
         */
        static class PrintDisplayOperator {

            /**
             * 打印时本页面不能打印下全部view，映射方式有如下模式
             */
            public static final int PRINT_MAPPING_TYPE_NOSCALE = 0;
            /**
             * SCALE_IF_BIGGER squeezes a too-tall slice into the remaining space;
             * NEWPAGE_IF_BIGGER starts a new page and draws the slice there, squeezed if it is
             * taller than a page; NOSCALE fills the rest of each page at full size and continues
             * on the next.
             */
            public static final int PRINT_MAPPING_TYPE_SCALE_IF_BIGGER = 1;
            public static final int PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER = 2;

            /**
             * 打印本页面的要绘制的区域
             */
            final View container;

            final PrintedPdfDocument document; // may be null

            /**
             * Container width in view pixels; scale maps it onto the page content width.
             */
            final int viewWdth;

            /**
             * Page content height in view pixels. Example: a content rect 500 wide and 800 high
             * with a 1000-wide view gives scale 0.5 and a height of 1600.
             */
            final int scaledPrintedAreaHeight;

            /**
             * Room left on the current page in view pixels, kept equal to scaledPrintedAreaHeight
             * minus currentYPerPage after each draw.
             */
            int remanentAeraY;

            int currentYPerPage;

            int currentClipY;

            /**
             * One-based page number; isCurrentPageNeedDraw compares it with zero-based PageRange
             * indexes.
             */
            int pageIndex;

            PageRange[] printedRanges;

            /**
             * a scale property: value < 1 means scale down
             */
            float scale = 1f;

            /**
             * Null when no document is set or the current page lies outside the printed ranges;
             * drawing is skipped then while the counters still advance.
             */
            Canvas canvas;

            PdfDocument.Page page;

            /**
             * Scratch rectangle for line bounds, shared by printText and printBullet.
             */
            Rect rectCache;

            final boolean isLandscape;

            /**
             * Rejects a missing or unlaid-out container and the case where both geometry and
             * document are null, throwing RuntimeException. When a document is given, its page
             * content rect replaces geometry. scale is the page content width over the view width,
             * and the content rect scaled by its inverse gives the page height in view pixels.
             */
            private PrintDisplayOperator(final PrintedPdfDocument document,
                                         Rect geometry,
                                         final View container,
                                         PageRange[] ranges,
                                         PrintAttributes attrs) {
                currentClipY = 0;
                pageIndex = 1;
                scale = 1f;
                rectCache = new Rect();

                if (container == null || container.getWidth() <= 0) {
                    throw new RuntimeException("not allow printed container "
                            + "null or width less than 0, isnull: "
                            + (container == null));
                }

                if (geometry == null && document == null) {
                    throw new RuntimeException(
                            "not allow both geometry and document are null! ");
                }

                this.document = document;

                geometry = document != null ? document.getPageContentRect()
                        : geometry;

                this.container = container;

                final Rect printAreaRect = new Rect(geometry);

                this.viewWdth = container.getWidth();

                this.scale = (float) printAreaRect.width() / viewWdth;

                // Rect.scale multiplies every edge by the factor, so with scale 0.5 an 800-high
                // content rect becomes 1600.
                printAreaRect.scale(1 / this.scale);

                this.scaledPrintedAreaHeight = printAreaRect.height();

                printedRanges = ranges;

                // No ranges means every page is drawn.
                if (printedRanges == null) {
                    printedRanges = new PageRange[]{PageRange.ALL_PAGES};
                }

                // Orientation comes from the print attributes; without them the page is treated as
                // portrait.
                if (attrs != null) {
                    // mediaSize specific orientation
                    this.isLandscape = !attrs.isPortrait();
                } else {
                    this.isLandscape = false;
                }
            }

            /**
             * Used only to count pages: no document, and all pages are treated as in range.
             */
            public PrintDisplayOperator(Rect geometry, final View container,
                                        PrintAttributes attrs) {
                this(null, geometry, container, null, attrs);
            }

            public PrintDisplayOperator(final PrintedPdfDocument document,
                                        final View container, PageRange[] ranges,
                                        PrintAttributes attrs) {
                // document must not be null here, because its page content rect is read before the
                // main constructor runs.
                this(document, document.getPageContentRect(), container,
                        ranges, attrs);
            }

            /**
             * <br>
             * DESCRIPTION:CALL FINISH TO FINALLY CLOSE CURRENT LOCKED OPERATED
             * PAGE.
             * </br>
             * <p/>
             * <br>
             * NOTE: YOU SHOULD ALWAYS CALL THIS METHOD ONCE YOUR DRAW WORK'S
             * DONE!
             * </br>
             */
            public void finish() {
                // Closes the page still open at the end of a pass; without a document or an open
                // page it does nothing.
                if (page != null && document != null) {
                    document.finishPage(page);
                }
            }

            /**
             * Resets counters to an empty first page. With a document, page 1 is opened only when
             * it lies inside the ranges, and its canvas is scaled and shifted so that view row 0
             * lands at the page top.
             */
            void beginPrint() {
                // init params
                currentYPerPage = 0;
                remanentAeraY = scaledPrintedAreaHeight - currentYPerPage;
                currentClipY = 0;
                pageIndex = 1;

                if (document == null) {
                    return;
                }

                if (!isCurrentPageNeedDraw()) {
                    // 只有显示声明要打印的页面才进行绘制
                    return;
                }

                page = document.startPage(pageIndex);

                if (page == null) {
                    Log.e(TAG, "null page at index: " + pageIndex);
                    throw new CanNotStartNewPageException(
                            "failed to start page at: " + pageIndex);
                }
                
                canvas = getProperCanvas(page, scale, currentClipY);
            }

            /**
             * Does nothing on a page that is still empty, so repeated calls never produce blank
             * pages. Otherwise it advances pageIndex, closes the open page, and opens the next one
             * only when it lies inside the ranges, with its canvas shifted so the next view row
             * starts at the top. It returns true on every path that does not throw.
             */
            boolean startNewPage() {
                if (isANewPage()) {
                    return true;
                }

                currentYPerPage = 0;
                remanentAeraY = scaledPrintedAreaHeight - currentYPerPage;
                pageIndex++;

                if (document == null) {
                    return true;
                }

                if (page != null) {
                    document.finishPage(page);
                    page = null;
                    canvas = null;
                }

                if (!isCurrentPageNeedDraw()) {
                    return true;
                }

                page = document.startPage(pageIndex);

                if (page == null) {
                    throw new CanNotStartNewPageException(
                            "failed to start page at: " + pageIndex);
                }
                
                canvas = getProperCanvas(page, scale, currentClipY);

                return true;
            }

            boolean isANewPage() {
                return currentYPerPage == 0;
            }

            /**
             * True once the used height reaches the page height, which makes validatePage start a
             * new page.
             */
            boolean isNeedStartNewPage() {
                return currentYPerPage >= scaledPrintedAreaHeight;
            }

            /**
             * Scales view pixels to page units and shifts up by transY, so drawing the whole
             * container places view row transY at the top of the page.
             */
            Canvas getProperCanvas(PdfDocument.Page page, float scale, int transY) {
                Canvas canvas = page.getCanvas();
                canvas.scale(scale, scale);
                canvas.translate(0, -transY);

                return canvas;
            }

            /**
             * Takes willDrawInView pixels of the view starting at currentClipY. If they fit the
             * remaining space they are drawn one to one; otherwise the mapping type decides.
             * NOSCALE example with 300 remaining, page 1000 and 1500 to draw: 300 on this page,
             * 1000 on the next, 200 on the third.
             */
            void printViewAreaToPaper(int willDrawInView, int mappingType) {
                validatePage();

                // The snapshot serves the first two branches; the NOSCALE loop reads the field
                // because each filled page resets it.
                final int remanentAeraY = this.remanentAeraY;

                Log.d(TAG, "current status: " + this
                        + " willdrawInView: " + willDrawInView);

                if (willDrawInView <= remanentAeraY) {
                    drawViewInPageCanvas(willDrawInView, willDrawInView);

                } else {
                    switch (mappingType) {
                        case PRINT_MAPPING_TYPE_SCALE_IF_BIGGER: {
                            drawViewInPageCanvas(willDrawInView, remanentAeraY);
                            break;
                        }

                        case PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER: {
                            startNewPage();
                            if (willDrawInView <= scaledPrintedAreaHeight) {
                                drawViewInPageCanvas(willDrawInView, willDrawInView);
                            } else {
                                drawViewInPageCanvas(willDrawInView, scaledPrintedAreaHeight);
                            }

                            break;
                        }

                        case PRINT_MAPPING_TYPE_NOSCALE:
                        // fall down
                        default: {
                            // the remaining area changes as pages are filled
                            while ((willDrawInView - this.remanentAeraY) >= 0) {
                                willDrawInView -= this.remanentAeraY;
                                drawViewInPageCanvas(this.remanentAeraY, this.remanentAeraY);
                                validatePage();
                            }
                            if (willDrawInView != 0) {
                                drawViewInPageCanvas(willDrawInView, willDrawInView);
                            }
                        }
                    }
                }
            }

            /**
             * Draws the view band starting at currentClipY into a space toPaperAbleHeight tall.
             * When the two heights differ, the band is shrunk by their ratio about its top edge
             * and moved right by half the freed width to center it: with width 1000 and ratio 0.5
             * the shift is 500 scaled units. The counters advance even when nothing is drawn,
             * which keeps page counting and skipped pages in step.
             */
            private void drawViewInPageCanvas(int willDrawInView, int toPaperAbleHeight) {
                if (willDrawInView == 0) {
                    return;
                }

                if (document != null && canvas != null && isCurrentPageNeedDraw()) {
                    canvas.save();

                    // clip the view to draw: using the toPaperAbleHeight [remanentAeraY], not willDrawInView
                    canvas.clipRect(0, currentClipY, viewWdth, currentClipY + toPaperAbleHeight);
                    if (willDrawInView != toPaperAbleHeight && toPaperAbleHeight != 0) {
                        Log.d(TAG, "drawView, canvas may scale(v|p): "
                                + willDrawInView + " | " + toPaperAbleHeight);

                        float scale = (float) toPaperAbleHeight / willDrawInView;
                        canvas.scale(scale, scale, 0, currentClipY);

                        //translate to middle
                        float trans = viewWdth * ((1f / scale - 1) / 2);
                        canvas.translate(trans, 0);
                    }

                    container.draw(canvas);
                    canvas.restore();
                }

                currentClipY += willDrawInView;
                currentYPerPage += toPaperAbleHeight;
                remanentAeraY = scaledPrintedAreaHeight - currentYPerPage;
            }

            /**
             * Every slice-mapping path calls this first, so a full page is closed before more is
             * drawn.
             */
            void validatePage() {
                if (isNeedStartNewPage()) {
                    startNewPage();
                }
            }

            // For Debug method
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("r, cpY, cvy, pcount : ").append(remanentAeraY)
                        .append(" | ").append(currentYPerPage).append(" | ")
                        .append(currentClipY).append(" | ").append(pageIndex)
                        .append(" | ");

                return sb.toString();
            }

            /**
             * PageRange indexes are zero-based, so page number 1 matches a range containing 0.
             */
            boolean isCurrentPageNeedDraw() {
                for (PageRange pr : printedRanges) {
                    if (pr != null && pr.contains(pageIndex - 1)) {
                        return true;
                    }
                }

                return false;
            }
        }

    }
}
