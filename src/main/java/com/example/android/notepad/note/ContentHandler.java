package com.example.android.notepad.note;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.note.NoteElement.Type;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The {@link ContentHandler} is the utils to deal with content
 * used in {@link Noteable} stored in notepad.
 * The user can get some instance of {@link NoteElement} array through
 * findElements method and then get the content by
 * {@link NoteElement#getContent()}. And the user also can convert the
 * {@link NoteElement} array back into note content through the
 * {@link ContentHandler#writeElementsBackToNote(Noteable, List)} method.
 */
public interface ContentHandler {
    /**
     * Separator placed between serialized elements in the flat content. Its characters are not
     * regex metacharacters, so the String.split call in findElements(String, String) matches it
     * literally.
     */
    public static final String ELEMENTS_SPLITER_CONTENT = "<>><><<<";
    /**
     * Separates the type name from the element content inside each flat piece. Readers only look
     * at the first occurrence, so the content itself may contain this character.
     */
    public static final String TYPE_CONTENT_SPLITER = "|";

    /**
     * Returns the note's elements in order. The default implementation returns an empty array for
     * a null note, or when content, HTML content and reminder are all null.
     */
    public NoteElement[] findElements(Noteable note);

    /**
     * This method will convert the element list into a note. If the element
     * list is not null, the input note will have the same content as element
     * list after the method is called. The information include attachment,
     * todo, content, title and html content.
     *
     * @return new note data object if the input note is null , if not,
     *         return the modified input note.
     */
    public Noteable writeElementsBackToNote(Noteable note,
            List<NoteElement> lists);

    /**
     * True for a null note, for a note with no content and no reminder, or when only type prefixes
     * and whitespace remain in the content.
     */
    public boolean isNoteEmpty(Noteable note);

    /**
     * Joins the shareable text of every non-attachment element, putting a newline after each one.
     */
    public String getTxt(List<NoteElement> elementLists);

    /**
     * Turns the path held by each attachment element into a file Uri, keeping list order.
     */
    public ArrayList<Uri> getPhotosUri(List<NoteElement> elementLists);

    /**
     * Builds a note with a single text element from seq, falling back to defaultContent; returns
     * null when both are empty.
     */
    public Noteable constructFromOneCharSequence(CharSequence seq,
            CharSequence defaultContent);

    /**
     * Moves the note's attachment prefix to newUuid and rewrites the attachment paths stored in
     * its content to match.
     */
    public Noteable handleAttachmentUUIDChange(Noteable note, String newUuid,
            String filePathPrefix);

    public static class Builder {
        public ContentHandler build() {
            return new DefaultContentHandler();
        }
    }

    static class DefaultContentHandler implements ContentHandler {
        private final static String TAG = "ContentHandler";
        /**
         * Used to cut the trailing separator off the flat content after the write loop.
         */
        private static final int LENGTH_ELEMENTS_SPLITTER = ELEMENTS_SPLITER_CONTENT
                .length();
        /*
         * default title for attachments is always empty.
         */
        private static final String TITLE_FOR_ATTACHMENT = "";
        /*
         * append this spliter to commenct each notelment while generating title
         * for notes.
         */
        private static final String ELEMENTS_SPLITER_TITLE = "\n";

        /**
         * Creates elements by type for both readers; each handler instance has its own factory.
         */
        NoteElementFactory mFactory = new NoteElementFactory();
        /**
         * Sorts elements by their offset in the parsed HTML text, in ascending order.
         */
        private static final Comparator<NoteElement> mNoteElementComparator = new Comparator<NoteElement>() {

            @Override
            public int compare(NoteElement lhs, NoteElement rhs) {
                return lhs.mSpanStart - rhs.mSpanStart;
            }
        };

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.example.android.notepad.note.ContentHandler#findElements(com.
         * example.android.notepad.data.Noteable)
         */
        @Override
        public NoteElement[] findElements(Noteable note) {
            // Start time, used only for the timing log line below.
            long start = System.currentTimeMillis();
            CharSequence content = note == null ? null : note.getContent();
            CharSequence html_content = note == null ? null : note
                    .getHtmlContent();
            String reminder = note == null ? null : note.getRelatedReminder();
            // With nothing at all to parse, return an empty array rather than a lone empty text
            // element.
            if (content == null && html_content == null && reminder == null) {
                return new NoteElement[0];
            }
            NoteElement[] retArray;

            // HTML content wins whenever present, even if flat content also exists; the flat
            // format is only read when HTML is null.
            if (html_content != null) {
                retArray = findElementsFromHtml(html_content.toString(),
                        reminder);
            } else {
                retArray = findElements(
                        content == null ? "" : content.toString(), reminder);
            }
            // The note cannot be null here: a null note makes all three values null, and that case
            // has already returned.
            Log.i(TAG,
                    "find noteElements from note(id: " + note.getId()
                            + "), usage time: "
                            + (System.currentTimeMillis() - start));
            return retArray;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.example.android.notepad.note.ContentHandler#writeElementsBackToNote
         * (com.example.android.notepad.data.Noteable, java.util.List)
         */
        @Override
        public Noteable writeElementsBackToNote(Noteable note,
                List<NoteElement> lists) {
            // A null list leaves the note untouched and, unlike constructNoteFromElements, does
            // not replace a null note with a new NoteData.
            if (lists == null) {
                return note;
            }
            return constructNoteFromElements(note, lists);
        }

        /**
         * construct the latest original note.
         *
         * @param note
         *            the old note to be updated with latest elements
         * @param lists
         *            the old element Lists.
         * @return the latest note
         */
        private Noteable constructNoteFromElements(Noteable note,
                List<NoteElement> lists) {
            if (note == null) {
                note = new NoteData();
            }
            if (note == null || lists == null) {
                return note;
            }
            // Works on a copy so that removing the reminder elements does not change the caller's
            // list.
            lists = new ArrayList<NoteElement>(lists);
            List<NoteElement> removeLists = new ArrayList<NoteElement>();
            // Reminder elements are taken out of the written content. Only the first one's UUID is
            // kept as the related reminder, and any others are dropped.
            for (NoteElement e : lists) {
                if (e.getType() == NoteElement.Type.Reminder) {
                    removeLists.add(e);
                }
            }

            lists.removeAll(removeLists);
            if (removeLists.size() > 0) {
                note.setRelatedReminder(((ReminderNote) removeLists.get(0))
                        .getReminder().uuid);
            } else {
                // Having no reminder element clears a reminder link left over from an earlier
                // save.
                note.setRelatedReminder(null);
            }
            StringBuilder contentBuilder = new StringBuilder();
            StringBuilder htmlContentBuilder = new StringBuilder();

            StringBuilder titleBuilder = new StringBuilder();
            StringBuilder titleWithoutAtt = new StringBuilder();
            boolean hasAtt = false;
            boolean hasTodo = false;
            String firstAttName = "";

            // Every element becomes an <element type="..."> child of this root, in list order.
            htmlContentBuilder.append("<note>");
            boolean isAttachmentNote = false;
            for (NoteElement e : lists) {
                if (e == null) {
                    continue;
                }
                Type type = e.getType();
                boolean isAttachmentElement = (type == NoteElement.Type.Attachment);
                // Latches to true after the first attachment; it holds the same value as hasAtt.
                isAttachmentNote = isAttachmentNote ? isAttachmentNote
                        : isAttachmentElement;
                hasAtt |= isAttachmentElement;
                // The attachment content is a file path, and only its last segment is kept; e.g.
                // "/dir/pic.jpg" gives "pic.jpg".
                if (isAttachmentElement && TextUtils.isEmpty(firstAttName)) {
                    File f = new File(e.getContent().toString());
                    firstAttName = f.getName();
                }
                hasTodo |= type == NoteElement.Type.Bullet;
                // Appends the type's string form, "|", the content and a trailing separator; e.g.
                // a Text element "hello" becomes "Text|hello" followed by the separator.
                // findElements(String, String) reads these pieces back.
                contentBuilder.append(type.toString()).append(TYPE_CONTENT_SPLITER)
                        .append(e.getContent())
                        .append(ELEMENTS_SPLITER_CONTENT);

                htmlContentBuilder.append("<element").append(" type=\"")
                        .append(type).append("\">");
                // Spannable content goes through Html.toHtml so formatting survives. Any other
                // content is appended as its plain string.
                if (e.getContent() instanceof SpannableStringBuilder) {
                    initSpannableStringBuilder(htmlContentBuilder, e);
                } else {
                    htmlContentBuilder.append(e.getContent().toString());
                }
                htmlContentBuilder.append("</element>");

                CharSequence title = e.getDataTitleContent();
                // Until titleBuilder holds something, each element's title is trimmed and added
                // only if it is not blank. Non-attachment elements still add it to
                // titleWithoutAtt, where a blank title leaves a lone newline. Once titleBuilder is
                // non-empty, later titles are appended untrimmed, each followed by a newline.
                if (titleBuilder.length() == 0) {
                    title = getFirstNoneEmptyTitle(title);
                    if (title.length() != 0) {
                        titleBuilder.append(title).append(ELEMENTS_SPLITER_TITLE);
                    }
                    if (!isAttachmentElement) {
                        titleWithoutAtt.append(title).append(
                                ELEMENTS_SPLITER_TITLE);
                    }

                } else {
                    titleBuilder.append(title).append(ELEMENTS_SPLITER_TITLE);
                    titleWithoutAtt.append(title).append(
                            ELEMENTS_SPLITER_TITLE);
                }
            }
            // Removes the separator that the loop left after the last element; e.g.
            // "Text|a<sep>Text|b<sep>" becomes "Text|a<sep>Text|b".
            if (contentBuilder.length() != 0) {
                contentBuilder.delete(
                        contentBuilder.length() - LENGTH_ELEMENTS_SPLITTER,
                        contentBuilder.length());
            }
            // In a note with attachments, use the title built without attachment titles, unless
            // that title is only whitespace.
            if (isAttachmentNote
                    && titleWithoutAtt.toString().trim().length() > 0) {
                titleBuilder = titleWithoutAtt;
            }

            htmlContentBuilder.append("</note>");
            note.setTitle(titleBuilder);
            note.setContent(contentBuilder);
            note.setHtmlContent(htmlContentBuilder.toString());
            note.setHasAttachment(hasAtt);
            note.setHasTodo(hasTodo);
            note.setFirstAttachName(firstAttName);
            // Every write counts as a modification: the timestamp is refreshed and the note is
            // marked dirty.
            note.setLastModifiedTime(System.currentTimeMillis());
            note.setDirty(true);
            return note;
        }

        /**
         * Initialize the spannable, clear the inner span, and then build the
         * spannableStringBuilder.
         *
         * @param stringBuilder
         * @param noteElement
         */
        private void initSpannableStringBuilder(StringBuilder stringBuilder,
                NoteElement noteElement) {
            // Null inputs append nothing, and the caller still writes the surrounding element
            // tags.
            if (noteElement == null || stringBuilder == null) {
                return;
            }
            try {
                // Span edits happen on this new builder, so the element's own content keeps its
                // color and URL spans.
                SpannableStringBuilder spannableString = new SpannableStringBuilder(
                        noteElement.getContent());
                TabSpanHelper
                        .removeSpans(spannableString, ForegroundColorSpan.class);
                TabSpanHelper.removeSpans(spannableString, URLSpan.class);
                stringBuilder.append(Html.toHtml(spannableString));
            } catch (Exception e) {
                Log.e(TAG, "occur the error :" + e.getMessage());
            }
        }

        /**
         * Creates the NoteElement with {@link NoteElement#getType()} ,
         * {@link NoteElement#getContent()} and the span start.
         *
         * @param type
         * @param c
         * @param spanStart
         */
        private NoteElement createElement(int type, CharSequence c, int spanStart) {
            // The span start is what mNoteElementComparator sorts on.
            NoteElement e = createElement(type, c);
            if (e != null) {
                e.setSpanStart(spanStart);
            }
            return e;
        }

        /**
         * Creates the NoteElement with {@link NoteElement#getType()} and
         * {@link NoteElement#getContent()}.
         *
         * @param type
         * @param c
         */
        private NoteElement createElement(int type, CharSequence c) {
            NoteElement element = null;
            // Type codes are 1 for Text, 2 for Attachment (content stored as a String) and 3 for
            // Bullet. Any other code leaves the element null.
            switch (type) {
            case 1:
                element = mFactory.getNoteElement(Type.Text, c);
                break;

            case 2:
                element = mFactory.getNoteElement(Type.Attachment, c.toString());
                break;
            case 3:
                element = mFactory.getNoteElement(Type.Bullet, c);
                break;

            default:
                break;
            }
            return element;
        }

        /**
         * find the element from content with the element split content format {@link #ELEMENTS_SPLITER_CONTENT}
         *
         * @param content
         * @param reminder
         */
        public NoteElement[] findElements(String content, String reminder) {
            List<NoteElement> list = new ArrayList<NoteElement>();
            // A reminder element, when present, always comes first in the result.
            if (!TextUtils.isEmpty(reminder)) {
                list.add(mFactory.getNoteElement(Type.Reminder, reminder));
            }
            // Only these four type names are accepted. Pieces with another prefix, or with no "|",
            // are skipped.
            String[] noteelement_types = new String[] { "Text", "Bullet",
                    "Attachment", "Reminder" };

            // Empty content splits into a single empty piece with no "|", so the result holds at
            // most the reminder element.
            String[] allElements = content.split(ELEMENTS_SPLITER_CONTENT);
            for (String s : allElements) {
                int index = s.indexOf(TYPE_CONTENT_SPLITER);
                if (index >= 0) {
                    if ((noteelement_types[0].equals(s.substring(0, index)))
                            || (noteelement_types[1].equals(s.substring(0,
                                    index)))
                            || (noteelement_types[2].equals(s.substring(0,
                                    index)))
                            || (noteelement_types[3].equals(s.substring(0,
                                    index)))) {
                        // The type ends at the first "|" and everything after it is content; e.g.
                        // "Text|a|b" gives a Text element with content "a|b".
                        list.add(mFactory.getNoteElement(
                                Type.valueOf(s.substring(0, index)),
                                s.substring(index + 1)));
                    }
                }
            }
            return list.toArray(new NoteElement[list.size()]);
        }

        /**
         * find the elements from content form html. the content in format of html
         *
         * @param content
         * @param reminder
         */
        private NoteElement[] findElementsFromHtml(String content,
                                                   String reminder) {
            List<NoteElement> list = new ArrayList<NoteElement>();
            if (!TextUtils.isEmpty(reminder)) {
                list.add(mFactory.getNoteElement(Type.Reminder, reminder));
            }

            // Each ElementSpan in the parsed text covers one element's characters and carries its
            // type code.
            Spanned spanned = Html.fromHtml(content);
            ElementSpan[] spans = spanned.getSpans(0, spanned.length(),
                    ElementSpan.class);
            if (spans != null) {
                int start;
                int end;
                CharSequence c;
                int type;
                for (ElementSpan elementSpan : spans) {
                    type = elementSpan.mType;
                    start = spanned.getSpanStart(elementSpan);
                    end = spanned.getSpanEnd(elementSpan);
                    c = spanned.subSequence(start, end);
                    // The span start is recorded so that the sort below can restore text order.
                    list.add(createElement(type, c, start));
                }
                // A parsed note without element spans still yields one empty text element at
                // offset 0.
                if (spans.length == 0) {
                    // a note without element spans still gets one empty text element
                    list.add(createElement(1, "", 0));
                }
            }
            // Sorting by span start returns the elements in text order, whatever order getSpans
            // produced them in.
            Collections.sort(list, mNoteElementComparator);
            return list.toArray(new NoteElement[list.size()]);
        }

        @Override
        public boolean isNoteEmpty(Noteable note) {
            if (note == null
                    || (TextUtils.isEmpty(note.getContent()) && TextUtils.isEmpty(note
                            .getRelatedReminder()))) {
                return true;
            }
            // A reminder alone is enough to make a note non-empty.
            if (!TextUtils.isEmpty(note.getRelatedReminder())) {
                return false;
            }
            String cotnent = note.getContent().toString();
            // Removes the "Text|", "Bullet|1" and "Bullet|0" prefixes and newlines, then trims.
            // The note is empty if nothing is left; e.g. "Text|  " becomes "  " and then "".
            return TextUtils
                    .isEmpty(cotnent
                            .replace(Type.Text + TYPE_CONTENT_SPLITER, "")
                            .replace(Type.Bullet + TYPE_CONTENT_SPLITER + "1",
                                    "")
                            .replace(
                                    Type.Bullet
                                            + ContentHandler.TYPE_CONTENT_SPLITER
                                            + "0", "")
                            .replace(ELEMENTS_SPLITER_TITLE, "").trim());
        }

        @Override
        public String getTxt(List<NoteElement> elementLists) {
            Log.d(TAG, "shareTxtOnly");
            // The result ends with a newline whenever at least one element was added.
            StringBuilder builder = new StringBuilder();
            for (NoteElement e : elementLists) {
                if (e.getType() != Type.Attachment) {
                    builder.append(e.getShareableContent()).append(
                            ELEMENTS_SPLITER_TITLE);
                }
            }
            return builder.toString();
        }

        @Override
        public ArrayList<Uri> getPhotosUri(List<NoteElement> mElementLists) {
            Log.d(TAG, "sharePhotosOnly");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            // Each attachment's content is treated as a file system path.
            int m = mElementLists.size();
            for (int i = 0; i < m; i++) {
                if (mElementLists.get(i).getType() == Type.Attachment) {
                    File f = new File(mElementLists.get(i).getContent()
                            .toString());
                    Uri u = Uri.fromFile(f);
                    imageUris.add(u);
                }
            }
            return imageUris;
        }

        /**
         * Returns the first line of the original title from the {@code origin} passed in.
         *
         * @param origin
         *            is the original title, can be more than 1 line, and can
         *            has prefix empty lines.
         *
         * @return the first none empty title.
         */
        private CharSequence getFirstNoneEmptyTitle(CharSequence origin) {

            if (origin == null || origin.toString().trim().length() == 0) {
                return TITLE_FOR_ATTACHMENT;
            }

            // The result is the trimmed input; e.g. "\n\n Hello\nWorld " gives "Hello\nWorld".
            // Blank or null input gives the empty attachment title.
            String originString = origin.toString().trim();
            while (true) {
                int index = originString.indexOf(ELEMENTS_SPLITER_TITLE);
                if (index != -1
                        && TextUtils.isEmpty(originString.substring(0, index)
                                .trim())) {
                    originString = originString.substring(index + 1);
                } else {
                    break;
                }
            }
            return originString.trim();

        }

        @Override
        public Noteable constructFromOneCharSequence(CharSequence seq,
                CharSequence defaultContent) {
            CharSequence c = seq;
            // Emptiness is judged by NotesUtils rules, not just by length.
            if (NotesUtils.isEmptyDefinedByNotes(seq)) {
                if (NotesUtils.isEmptyDefinedByNotes(defaultContent)) {
                    return null;
                }
                c = defaultContent;
            }
            Noteable newNote = new NoteData();
            StringBuilder content = new StringBuilder();
            // Writes only the flat format, e.g. "hi" becomes "Text|hi" with title "hi\n". With no
            // HTML content set, findElements reads this flat content back.
            content.append(Type.Text).append(TYPE_CONTENT_SPLITER).append(c);
            newNote.setTitle(getFirstNoneEmptyTitle(c) + ELEMENTS_SPLITER_TITLE);
            newNote.setContent(content);
            newNote.setHasAttachment(false);
            newNote.setFavorite(false);
            // Each new note gets a fresh attachment prefix from NotesUtils.
            newNote.setAttachmentPrefix(NotesUtils.getUniqueAttachmentPrefix());
            return newNote;
        }

        @Override
        public Noteable handleAttachmentUUIDChange(Noteable note, String newUuid,
                String filePathPrefix) {
            // Missing inputs give null instead of the unchanged note.
            if (note == null || TextUtils.isEmpty(newUuid) || TextUtils.isEmpty(filePathPrefix)) {
                return null;
            }

            // The old prefix must be read before it is overwritten, since it is what the path
            // rewrite matches; e.g. with filePathPrefix "/p/", old "a" and new "b", "/p/a/x.jpg"
            // becomes "/p/b/x.jpg".
            CharSequence old = note.getAttachmentPrefix();
            note.setAttachmentPrefix(newUuid);
            // Rewrites every attachment path that begins with the prefix and the old UUID to use
            // the new UUID, in both the plain content and the HTML content.
            String content = note.getContent().toString()
                    .replace(filePathPrefix + old, filePathPrefix + newUuid);
            note.setContent(content);
            CharSequence htmlContent = note.getHtmlContent();
            // Notes that have only flat content skip the HTML rewrite.
            if (htmlContent != null) {
                note.setHtmlContent(htmlContent.toString()
                        .replace(filePathPrefix + old, filePathPrefix + newUuid));
            }
            return note;
        }
    }

}
