/*
 * Runs the editor's picture, sharing, incoming-share, printing and link jobs end to end under
 * Robolectric with native graphics, playing the outside apps itself. Gallery is a content provider
 * serving solid-colour files. PrintSpooler swaps PrintManager's binder for a proxy that catches
 * the print adapter, and PdfEngine shadows PdfDocument's native calls so pages render into bitmaps
 * and come out as a small PDF. Tests open an editor with newNote, tap items through menu and
 * performIdentifierAction, and answer started activities with Robolectric's result API. They then
 * check the app's images folder, the notes provider and drawn pixels. Picture work runs on named
 * threads, which finishBackground joins before idling.
 */
package com.example.android.notepad;

import static com.example.android.notepad.UserActions.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Layout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.settings.WatermarkActivity;
import com.example.android.notepad.reminder.TimeSetupActivity;
import com.example.android.notepad.util.CompatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editor's pictures, sharing, shares from other apps, printing and links, each run from the
 * app's start as the user does it. The test plays the gallery and camera apps, the print spooler
 * and the device's PDF engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteMediaJobsTest {

    /**
     * Set before each test launches anything, so the list's first loads already run inline.
     */
    @Before
    public void runBackgroundTasksInPlace() {
        // the list's loaders and thumbnails use AsyncTask: their background part runs at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void picturesFromGalleryAndCameraAreStoredShownAndViewed() throws Exception {
        // Writes an 800x600 blue JPEG into the gallery folder and returns its content uri.
        Uri picture = Gallery.install().add("beach.jpg", 800, 600, Color.BLUE);
        NotePadActivity list = Host.launch().get();
        NoteEditor editor = newNote(list);

        // gallery
        menu(editor, R.id.split_editor_tool_bar).performIdentifierAction(R.id.menu_attachment, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The picked file is resized on a thread of that name, and the picture appears only after
        // it ends and its posted work runs.
        finishBackground("NotesUtils.resizeImageAsync");

        // camera: it writes into the uri the app hands it
        menu(editor, R.id.split_editor_tool_bar).performIdentifierAction(R.id.take_picture, 0);
        ShadowActivity.IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri comes from the app's own file provider. The test writes a 120x90 red JPEG
        // through it, as a camera app would, and then returns RESULT_OK with no data.
        assertEquals("com.example.android.notepad.files", output.getAuthority());
        try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            solid(120, 90, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);
        finishBackground("NotesUtils.resizeImageAsync");

        List<ImageView> shown = pictures(editor);
        assertEquals(2, shown.size());
        // Taps the title bar's editor item before checking what was stored.
        menu(editor, R.id.layout_split_action_bar).performIdentifierAction(R.id.menu_note_editor, 0);
        Host.idle();

        // stored: both files in the images folder, named in the note, the first one as its thumbnail
        File[] files = new File(editor.getApplicationInfo().dataDir, "images").listFiles();
        assertEquals(2, files.length);
        try (Cursor c = editor.getContentResolver().query(DBConstants.NotesTable.CONTENT_URI,
                new String[] {"html_content", "has_attachment", "first_attach_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // has_attachment is 1 once the note holds pictures.
            assertEquals(1, c.getInt(1));
            for (File file : files) {
                // Every stored file is named in the note's html and is not empty.
                assertTrue(c.getString(0), c.getString(0).contains(file.getName()));
                assertTrue(file.length() > 0);
            }
            // the thumbnail is the note's first picture
            String other = files[0].getName().equals(c.getString(2)) ? files[1].getName() : files[0].getName();
            assertTrue(c.getString(0).indexOf(c.getString(2)) < c.getString(0).indexOf(other));
        }
        // the note shows both pictures; the second one went in at the caret, which the first insert left above it
        assertColor(Color.RED, pixelOf(shown.get(0)));
        assertColor(Color.BLUE, pixelOf(shown.get(1)));

        // detail mode: tapping a picture, small or wide, opens it in a viewer
        for (int i = 0; i < 2; i++) {
            // Taps the picture's parent row over the picture; a tap in detail mode starts a view
            // intent.
            tap((View) pictures(editor).get(i).getParent(), pictures(editor).get(i));
            ShadowActivity.IntentForResult view = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
            assertEquals("com.example.android.notepad.files", view.intent.getData().getAuthority());
            try (InputStream in = editor.getContentResolver().openInputStream(view.intent.getData())) {
                // The viewer's uri is served by the app's file provider, and its pixel at (10, 10)
                // must be red for the first picture and blue for the second.
                assertColor(i == 0 ? Color.RED : Color.BLUE, BitmapFactory.decodeStream(in).getPixel(10, 10));
            }
        }

        // the list shows the note with its thumbnail
        editor.finish();
        settle();
        ImageView thumb = list.findViewById(R.id.image_thumb);
        assertTrue(thumb.isShown());
        assertColor(Color.RED, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void pictureRulesRefuseUnsupportedFormatsFullStorageAndAnEleventhPicture() throws Exception {
        Gallery gallery = Gallery.install();
        Uri svg = gallery.add("logo.svg", 30, 30, Color.BLACK);
        Uri picture = gallery.add("dot.jpg", 30, 20, Color.BLUE);
        NotePadActivity list = Host.launch().get();
        NoteEditor editor = newNote(list);

        // The gallery's .svg file holds JPEG bytes; only its reported type marks it as SVG, so the
        // refusal dialog follows the type.
        insertFromGallery(editor, svg);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unsupported picture", shadowOf(refused).getTitle().toString());
        refused.dismiss();
        assertEquals(0, pictures(editor).size());

        // Registers 1000 blocks with 1 free and 1 available for external storage, so the insert
        // finds too little room and shows a toast. giveStorage then restores room for the rest of
        // the test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        insertFromGallery(editor, picture);
        assertEquals("Could not insert the picture", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pictures(editor).size());
        Host.giveStorage();

        // Eleven inserts into a note with no pictures: the eleventh is refused with a toast,
        // leaving exactly 10 views and 10 stored files.
        for (int i = 0; i < 11; i++) {
            insertFromGallery(editor, picture);
        }
        assertEquals("A note can hold up to 10 pictures", ShadowToast.getTextOfLatestToast());
        assertEquals(10, pictures(editor).size());
        assertEquals(10, new File(editor.getApplicationInfo().dataDir, "images").listFiles().length);
    }

    @Test
    public void noteIsSharedAsTextAsOnePictureWithWatermarkAndWithItsPictures() throws Exception {
        Uri picture = Gallery.install().add("cat.jpg", 200, 150, Color.GREEN);
        NotePadActivity list = Host.launch().get();
        NoteEditor editor = newNote(list);
        type(editor, "Lunch at noon");
        insertFromGallery(editor, picture);
        menu(editor, R.id.layout_split_action_bar).performIdentifierAction(R.id.menu_note_editor, 0);
        Host.idle();

        // The Text share is a plain-text ACTION_SEND whose text is the note's text.
        Intent text = share(editor, "Text");
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("Lunch at noon", text.getStringExtra(Intent.EXTRA_TEXT).trim());

        // the whole note as one picture, with the watermark (on by default) under it
        Bitmap marked = readBitmap(editor, share(editor, "Picture"));
        // Checks for dark pixels in the bottom band, where the watermark goes, and anywhere from
        // the top down, where the text is.
        assertTrue(hasDarkPixel(marked, marked.getHeight() - watermarkBand(editor)));
        assertTrue(hasDarkPixel(marked, 0));

        // with a time reminder above the note, the watermark is still under it
        Host.installReminderService();
        // Taps the note's first element before asking for a reminder.
        UserActions.tap(UserActions.elements(editor).get(0));
        menu(editor, R.id.split_editor_tool_bar).performIdentifierAction(R.id.add_remind, 0);
        Host.idle();
        // Item 0 of the reminder dialog starts TimeSetupActivity for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent setup = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Runs that activity on a copy of the intent, clicks its action bar's icon2 view, and
        // hands its result code and intent back to the editor as the system would.
        TimeSetupActivity time = Robolectric.buildActivity(TimeSetupActivity.class, new Intent(setup)).setup().get();
        time.getActionBar().getCustomView().findViewById(android.R.id.icon2).performClick();
        shadowOf(editor).receiveResult(setup, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        menu(editor, R.id.layout_split_action_bar).performIdentifierAction(R.id.menu_note_editor, 0);
        Host.idle();
        Bitmap reminded = readBitmap(editor, share(editor, "Picture"));
        // The reminder adds height to the shared picture, yet the bottom band still has to hold
        // the watermark.
        assertTrue(reminded.getHeight() > marked.getHeight());
        assertTrue(hasDarkPixel(reminded, reminded.getHeight() - watermarkBand(editor)));

        // the user switches the watermark off in the settings
        WatermarkActivity settings = Robolectric.buildActivity(WatermarkActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.watermark_switch)).setChecked(false);
        // With the watermark off the picture keeps the same height, and its bottom band has no
        // dark pixel.
        settings.finish();
        Bitmap plain = readBitmap(editor, share(editor, "Picture"));
        assertEquals(reminded.getHeight(), plain.getHeight());
        assertFalse(hasDarkPixel(plain, plain.getHeight() - watermarkBand(editor)));

        Intent all = share(editor, "Text and pictures");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, all.getAction());
        // The combined share is ACTION_SEND_MULTIPLE, and its text ends with a blank line and then
        // the note's text.
        assertTrue(all.getStringExtra(Intent.EXTRA_TEXT).trim().endsWith("\n\nLunch at noon"));
        ArrayList<Uri> photos = all.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, photos.size());
        assertEquals("com.example.android.notepad.files", photos.get(0).getAuthority());
        File stored = new File(editor.getApplicationInfo().dataDir, "images").listFiles()[0];
        try (InputStream in = editor.getContentResolver().openInputStream(photos.get(0))) {
            // The shared stream must hold the stored file's exact bytes, so the picture is served
            // as stored and not encoded again.
            assertArrayEquals(Files.readAllBytes(stored.toPath()), readAll(in));
        }
    }

    @Test
    public void picturesSharedByAnotherAppMakeNotesOfTenAndTextMakesANote() throws Exception {
        Gallery gallery = Gallery.install();
        ArrayList<Uri> pictures = new ArrayList<>();
        // Twelve pictures: the first ten blue and the last two red, so where each one landed can
        // be told by colour.
        for (int i = 0; i < 12; i++) {
            pictures.add(gallery.add("p" + i + ".jpg", 40, 30, i < 10 ? Color.BLUE : Color.RED));
        }
        Host.launch();
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        NoteEditor editor = shareTarget(send);
        // The share work runs on a thread of that name and must finish before the notes are read.
        finishBackground("EditorFragment.share");

        // pictures 11 and 12 were saved at once as a second note
        List<String> stored = storedNotes(editor);
        assertEquals(1, stored.size());
        // The overflow note's content starts with the Text| prefix and a title counting 2 shared
        // pictures. Splitting on the Attachment| marker gives one more piece than there are
        // markers, for example three pieces for two markers.
        assertTrue(stored.get(0), stored.get(0).startsWith("Text|Shared pictures (2)"));
        assertEquals(2, stored.get(0).split("Attachment\\|").length - 1);
        // the first ten are in this note, under its title
        List<ImageView> shown = pictures(editor);
        assertEquals(10, shown.size());
        for (ImageView picture : shown) {
            assertColor(Color.BLUE, pixelOf(picture));
        }
        // Pressing back stores the open note, which comes second in _id order because the overflow
        // note was stored first.
        editor.onBackPressed();
        Host.idle();
        stored = storedNotes(editor);
        assertEquals(2, stored.size());
        assertTrue(stored.get(1), stored.get(1).startsWith("Text|Shared pictures (1)"));
        assertEquals(10, stored.get(1).split("Attachment\\|").length - 1);
        // One stored file for each of the twelve pictures, across both notes.
        assertEquals(12, new File(editor.getApplicationInfo().dataDir, "images").listFiles().length);

        // shared text
        NoteEditor textEditor = shareTarget(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Call back after lunch"));
        // Back stores the note made from the shared text as a third note.
        textEditor.onBackPressed();
        Host.idle();
        stored = storedNotes(textEditor);
        assertEquals(3, stored.size());
        assertTrue(stored.get(2), stored.get(2).contains("Call back after lunch"));
    }

    @Test
    @Config(shadows = PdfEngine.class)
    public void printMenuLaysTheNoteOutInPdfPages() throws Exception {
        NotePadActivity list = Host.launch().get();
        NoteEditor editor = newNote(list);
        // A title and 80 more lines, so that laying out on A4 needs at least two pages.
        StringBuilder lines = new StringBuilder("Packing list");
        for (int i = 1; i <= 80; i++) {
            lines.append("\nline ").append(i);
        }
        type(editor, lines.toString());
        menu(editor, R.id.layout_split_action_bar).performIdentifierAction(R.id.menu_note_editor, 0);
        Host.idle();
        // Installed once the editor exists, so the print request reaches the proxy in that
        // editor's PrintManager.
        PrintSpooler spooler = PrintSpooler.install(editor);

        editor.findViewById(R.id.tool_bar_more).performClick();
        // The print item sits in the more menu's popup, not in a tool bar.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_print, 0);
        Host.idle();

        File pdf = new File(editor.getCacheDir(), "printed.pdf");
        // Lays the document out and writes all its pages into the cache file, returning the page
        // count from the layout.
        int pages = spooler.printTo(pdf);
        assertTrue("pages " + pages, pages >= 2);
        byte[] document = Files.readAllBytes(pdf.toPath());
        String text = new String(document, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        // The lookahead skips /Type /Pages, so only page objects are counted, and they must match
        // the layout's page count.
        assertEquals(pages, text.split("/Type /Page\\b(?!s)").length - 1);
        // the first page carries the note's text, the last one its end
        List<Bitmap> images = PdfEngine.pageImages(document);
        assertEquals(pages, images.size());
        assertTrue(hasDarkPixel(images.get(0), 0));
        assertTrue(hasDarkPixel(images.get(pages - 1), 0));
    }

    /**
     * Plays the system's print spooler: takes the document the app hands to PrintManager and
     * asks it for its layout on A4 and for all its pages, as the print dialog does.
     */
    static class PrintSpooler implements InvocationHandler {
        /**
         * The app's print adapter, caught by invoke; it stays null until the app calls print.
         */
        PrintDocumentAdapter adapter;

        static PrintSpooler install(Activity activity) throws Exception {
            PrintSpooler spooler = new PrintSpooler();
            PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            // Replaces PrintManager's private binder with a proxy, so each IPrintManager call the
            // app makes goes to invoke.
            Field service = PrintManager.class.getDeclaredField("mService");
            service.setAccessible(true);
            service.set(manager, Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                    new Class<?>[] {IPrintManager.class}, spooler));
            // on a device an activity's PrintManager holds that activity; Robolectric gives it the base context
            Field context = PrintManager.class.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(manager, activity);
            return spooler;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only print is caught. Its second argument holds the app's adapter in the private
            // mDocumentAdapter field.
            if ("print".equals(method.getName())) {
                Field field = args[1].getClass().getDeclaredField("mDocumentAdapter");
                field.setAccessible(true);
                adapter = (PrintDocumentAdapter) field.get(args[1]);
            }
            // Every call, print included, returns null to PrintManager.
            return null;
        }

        int printTo(File file) throws IOException {
            assertNotNull("nothing was sent to print", adapter);
            // A4 at 300 dpi, in colour and with no margins, asked for as the print dialog would.
            PrintAttributes a4 = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
            // One-element arrays let the anonymous callbacks hand results back. The asserts after
            // each call need those callbacks to have run by then.
            final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
            final PageRange[][] written = new PageRange[1][];
            // Calls the adapter in its lifecycle order: onStart, onLayout, onWrite, onFinish.
            adapter.onStart();
            // A null old-attributes argument makes this the first layout.
            adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo result, boolean changed) {
                    info[0] = result;
                }
            }, new Bundle());
            assertNotNull("layout failed", info[0]);
            // The file is created or cut to zero length before the adapter writes into it.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
                adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                written[0] = pages;
                            }
                        });
            } catch (IOException closedByTheApp) {
                // the document closes the descriptor itself
            }
            assertNotNull("write failed", written[0]);
            adapter.onFinish();
            // The page count comes from the layout's document info, not from the written file.
            return info[0].getPageCount();
        }
    }

    /**
     * The device's PDF engine (Robolectric has none): each page is drawn into a bitmap, and the
     * document is written as a PDF with one picture per page.
     */
    @Implements(PdfDocument.class)
    public static class PdfEngine {
        /**
         * Static maps, shared by every document the shadow makes: finished page bitmaps by
         * document id, and the page being drawn for each document.
         */
        static final Map<Long, List<Bitmap>> sDocuments = new HashMap<>();
        static final Map<Long, Bitmap> sOpenPage = new HashMap<>();
        static long sNextId = 1;

        @Implementation
        protected long nativeCreateDocument() {
            // Ids start at 1 and grow across all documents made in the process.
            long id = sNextId++;
            sDocuments.put(id, new ArrayList<Bitmap>());
            return id;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top,
                int right, int bottom) throws Exception {
            // Each page is a white bitmap the page's size; the content margins are not used.
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            sOpenPage.put(document, page);
            // Asks Canvas's native nInitRaster for a canvas over the bitmap and returns that
            // handle, so whatever the app draws on the page lands in the bitmap. This needs the
            // native graphics mode set on the test class.
            Method init = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            init.setAccessible(true);
            long canvas = (Long) init.invoke(null, page.getNativeInstance());
            return canvas;
        }

        @Implementation
        protected void nativeFinishPage(long document) {
            // Moves the open page into the document's list, keeping pages in the order they were
            // finished.
            sDocuments.get(document).add(sOpenPage.remove(document));
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // Object 1 is the catalog, object 2 the page tree, and each page i takes three objects
            // from n = 3 + 3i: the page, its content stream, and its image. With two pages the
            // kids are 3 0 R 6 0 R, using objects 3 to 5 and 6 to 8.
            List<Bitmap> pages = sDocuments.get(document);
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            write(pdf, "%PDF-1.4\n");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            // offsets gets each object's byte offset in object-number order, so entry k belongs to
            // object k + 1.
            offsets.add(pdf.size());
            write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
            offsets.add(pdf.size());
            write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n");
            for (int i = 0; i < pages.size(); i++) {
                Bitmap page = pages.get(i);
                int w = page.getWidth();
                int h = page.getHeight();
                int n = 3 + 3 * i;
                offsets.add(pdf.size());
                write(pdf, n + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                        + "] /Resources << /XObject << /Im " + (n + 2) + " 0 R >> >> /Contents " + (n + 1)
                        + " 0 R >> endobj\n");
                // Maps the image's unit square onto the whole w by h page from the origin.
                String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q";
                offsets.add(pdf.size());
                write(pdf, (n + 1) + " 0 obj << /Length " + draw.length() + " >> stream\n" + draw
                        + "\nendstream endobj\n");
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // Each page is stored as a 90-quality JPEG under DCTDecode, which pageImages
                // relies on.
                page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                offsets.add(pdf.size());
                write(pdf, (n + 2) + " 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                        + jpeg.size() + " >> stream\n");
                jpeg.writeTo(pdf);
                write(pdf, "\nendstream endobj\n");
            }
            // The xref table's own offset goes after startxref in the trailer.
            int xref = pdf.size();
            // The table has one entry more than offsets, for the free object 0 that comes first.
            write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                // Offsets are written as ten digits; Locale.ROOT keeps them ASCII digits in any
                // default locale.
                write(pdf, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
            }
            write(pdf, "trailer << /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref
                    + "\n%%EOF\n");
            pdf.writeTo(out);
        }

        @Implementation
        protected void nativeClose(long document) {
            sDocuments.remove(document);
        }

        private static void write(ByteArrayOutputStream out, String text) {
            // ISO-8859-1 gives one byte per character, so the length of the all-ASCII draw string
            // equals its byte length.
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            out.write(bytes, 0, bytes.length);
        }

        /** The page pictures of a PDF this engine wrote, in page order. */
        static List<Bitmap> pageImages(byte[] pdf) {
            // Decoded as ISO-8859-1, each character's index equals its byte index, so the
            // matcher's end can be used as a byte offset into the PDF.
            String text = new String(pdf, StandardCharsets.ISO_8859_1);
            Matcher image = Pattern.compile("/DCTDecode /Length (\\d+) >> stream\n").matcher(text);
            List<Bitmap> out = new ArrayList<>();
            while (image.find()) {
                // The JPEG starts right after stream and its newline and runs for the length given
                // in the image dictionary.
                out.add(BitmapFactory.decodeByteArray(pdf, image.end(), Integer.parseInt(image.group(1))));
            }
            return out;
        }
    }

    @Test
    public void linksInANoteOpenTheirDialogsAndSendTheirIntents() throws Exception {
        NotePadActivity list = Host.launch().get();
        NoteEditor editor = newNote(list);
        // The typed text holds a web link, an email address, a phone number and a date with a
        // time, one per line.
        type(editor, "Tickets https://example.com/show\nAsk ann@example.com\nOffice 650-555-0123\nParty 2026-12-24 19:30");
        menu(editor, R.id.layout_split_action_bar).performIdentifierAction(R.id.menu_note_editor, 0);
        Host.idle();

        Intent web = tapLink(editor, "example.com/show", "Open");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/show", web.getDataString());

        Intent contact = tapLink(editor, "ann@example.com", "Create new contact");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("ann@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // A phone number's dialog offers both calling and messaging, and each entry starts its own
        // intent.
        Intent call = tapLink(editor, "650-555-0123", "Call");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:650-555-0123", call.getDataString());
        Intent sms = tapLink(editor, "650-555-0123", "Send message");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:650-555-0123", sms.getDataString());

        // a calendar prompt that another note's date raised ends without a result
        list.findViewById(R.id.app_bar_text_add).performClick();
        ActivityController<NoteEditor> other =
                Robolectric.buildActivity(NoteEditor.class, shadowOf(list).getNextStartedActivity()).setup();
        Host.idle();
        type(other.get(), "Trip 2026-12-30 08:00");
        menu(other.get(), R.id.layout_split_action_bar).performIdentifierAction(R.id.menu_note_editor, 0);
        Host.idle();
        tapSpan(other.get(), "2026-12-30 08:00");
        // Answers its calendar permission request with empty arrays, as when the request is
        // cancelled, and then destroys that editor.
        other.get().onRequestPermissionsResult(CompatManager.REQUEST_CALENDAR, new String[0], new int[0]);
        other.pause().stop().destroy();
        // Has the platform report that a rationale should be shown for the calendar permission
        // before the date in the first editor is tapped.
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);

        // a date asks for the calendar permission first, then offers to add the event
        tapSpan(editor, "2026-12-24 19:30");
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CALENDAR, asked[0]);
        // Grants the permission, then hands the result back with the request code the editor asked
        // with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        editor.onRequestPermissionsResult(shadowOf(editor).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Host.idle();
        Intent event = pickEntry(editor, "Add to calendar");
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        // The expected start is the typed date and time in the default time zone with seconds and
        // milliseconds at zero. The event's title is the note's first line.
        Calendar party = Calendar.getInstance();
        party.set(2026, Calendar.DECEMBER, 24, 19, 30, 0);
        party.set(Calendar.MILLISECOND, 0);
        assertEquals(party.getTimeInMillis(), event.getLongExtra("beginTime", 0));
        assertEquals("Tickets https://example.com/show", event.getStringExtra("title"));
    }

    /** Taps the link over that text in the shown note and the entry of its dialog; returns the started intent. */
    static Intent tapLink(Activity editor, String linkText, String entry) {
        // The tap must open a dialog, and the named entry in it must start an activity.
        tapSpan(editor, linkText);
        return pickEntry(editor, entry);
    }

    static Intent pickEntry(Activity editor, String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView items = dialog.getListView();
        // Entries are matched by the text of their items; the click passes a null view and the
        // position as the id.
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                Host.idle();
                dialog.dismiss();
                // Dismisses the dialog and returns the activity the entry started, failing when
                // there is none.
                Intent started = shadowOf(editor).getNextStartedActivity();
                assertNotNull("nothing started for " + entry, started);
                return started;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** A finger tap on the middle of that text in the note's text views. */
    static void tapSpan(Activity editor, String linkText) {
        ViewGroup elements = editor.findViewById(R.id.note_elements_container);
        for (int i = 0; i < elements.getChildCount(); i++) {
            // Only TextView children are searched, EditText included, and only the first one
            // holding the text is tapped.
            if (!(elements.getChildAt(i) instanceof TextView)) {
                continue;
            }
            TextView view = (TextView) elements.getChildAt(i);
            int start = view.getText().toString().indexOf(linkText);
            if (start < 0) {
                continue;
            }
            // Aims at the middle character of the text. Text found at 8 with length 16 gives
            // offset 16, and x and y come from the layout plus the view's total padding.
            int offset = start + linkText.length() / 2;
            Layout layout = view.getLayout();
            int line = layout.getLineForOffset(offset);
            float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
            float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
            long down = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // Up follows down by 50 ms, short of a long press.
            event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            Host.idle();
            return;
        }
        throw new AssertionError("no text " + linkText);
    }

    /** Another app shares: the system offers this app's editor for the intent and starts it. */
    static NoteEditor shareTarget(Intent send) {
        // The manifest's filters must offer exactly one activity for the intent, the editor, which
        // the test then starts explicitly by class name.
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0);
        assertEquals(1, targets.size());
        assertEquals(NoteEditor.class.getName(), targets.get(0).activityInfo.name);
        send.setClassName(targets.get(0).activityInfo.packageName, targets.get(0).activityInfo.name);
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, send).setup().get();
        Host.idle();
        return editor;
    }

    /** The stored notes' plain contents, oldest first. */
    static List<String> storedNotes(Activity activity) {
        List<String> out = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(DBConstants.NotesTable.CONTENT_URI,
                new String[] {"content"}, null, null, "_id")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    /** Taps share in the detail tool bar and the entry of the share-type dialog; returns what the chooser offers. */
    static Intent share(NoteEditor editor, String entry) {
        // Share opens a dialog of share types, and the picked entry starts a chooser.
        editor.findViewById(R.id.tool_bar_share).performClick();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                Host.idle();
                Intent chooser = shadowOf(editor).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // Returns the chooser's wrapped intent, which is the actual share.
                return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            }
        }
        throw new AssertionError("no share entry " + entry);
    }

    static Bitmap readBitmap(Activity activity, Intent send) throws IOException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture must be served from the app's own file provider.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.android.notepad.files", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Height of the band under the note that the watermark may use. */
    static int watermarkBand(Activity activity) {
        // 24 dp in pixels, then halved. At density 1.5 that is (int) 36.0 / 2 = 18 px, and at
        // density 2 it is 24 px.
        return (int) (24 * activity.getResources().getDisplayMetrics().density) / 2;
    }

    static boolean hasDarkPixel(Bitmap bitmap, int fromY) {
        for (int y = fromY; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // White sums to 765, so a pixel counts as dark when its red, green and blue sum to
                // under 600. Alpha is ignored, and rows are scanned from fromY to the bottom.
                if (Color.red(p) + Color.green(p) + Color.blue(p) < 600) {
                    return true;
                }
            }
        }
        return false;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Types into the text line that has the caret. */
    static void type(Activity editor, String text) {
        // Falls back to the first element when nothing has focus; either view must be an EditText.
        EditText field = (EditText) editor.getCurrentFocus();
        if (field == null) {
            field = (EditText) ((ViewGroup) editor.findViewById(R.id.note_elements_container)).getChildAt(0);
        }
        // Inserts at the caret, or at 0 when the field has no selection and getSelectionStart
        // returns -1.
        field.getText().insert(field.getSelectionStart() < 0 ? 0 : field.getSelectionStart(), text);
        Host.idle();
    }

    static void insertFromGallery(NoteEditor editor, Uri picture) throws InterruptedException {
        // The same gallery round trip as the first test, waiting for the resize thread each time.
        menu(editor, R.id.split_editor_tool_bar).performIdentifierAction(R.id.menu_attachment, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        finishBackground("NotesUtils.resizeImageAsync");
    }

    static NoteEditor newNote(NotePadActivity list) {
        list.findViewById(R.id.app_bar_text_add).performClick();
        // The add button starts the editor's intent, which Robolectric records instead of
        // launching, and the test builds the editor from it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        Host.idle();
        return editor;
    }

    /** The menu of the editor's bottom tool bar or its title bar, whose items the user taps. */
    static Menu menu(Activity editor, int barId) {
        ViewGroup bar = editor.findViewById(barId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Returns the menu of the first ActionMenuView child of the bar.
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                return ((ActionMenuView) bar.getChildAt(i)).getMenu();
            }
        }
        throw new AssertionError("no edit menu");
    }

    static List<ImageView> pictures(Activity editor) {
        List<ImageView> out = new ArrayList<>();
        ViewGroup elements = editor.findViewById(R.id.note_elements_container);
        for (int i = 0; i < elements.getChildCount(); i++) {
            View child = elements.getChildAt(i);
            // A picture element is a group whose second child is an ImageView; other elements are
            // skipped.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1
                    && ((ViewGroup) child).getChildAt(1) instanceof ImageView) {
                out.add((ImageView) ((ViewGroup) child).getChildAt(1));
            }
        }
        return out;
    }

    /** Same colour within what JPEG changes. */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            // Compares blue, green and red (shifts 0, 8 and 16), ignoring alpha, and allows each
            // channel to differ by up to 15. 0x0000FF against 0x0508F2 differs by 5, 8 and 13 and
            // passes.
            int diff = Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff));
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), diff < 16);
        }
    }

    /** The colour at the middle of what the view shows. */
    static int pixelOf(View view) {
        // The view must be laid out with a nonzero size, since Bitmap.createBitmap refuses zero
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }

    /** A finger tap on the row, over the middle of the given child. */
    static void tap(View row, View over) {
        // Coordinates are in the row's space, taken from the child's bounds within it.
        float x = over.getLeft() + over.getWidth() / 2f;
        float y = over.getTop() + over.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
        Host.idle();
    }

    /** Waits for the app's worker threads of that name, then runs what they posted. */
    static void finishBackground(String name) throws InterruptedException {
        // Three rounds of joining threads of that name, up to 10 s each, then idling, so that a
        // thread started by work one round runs is waited for in the next.
        for (int round = 0; round < 3; round++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (name.equals(t.getName())) {
                    t.join(10000);
                }
            }
            Host.idle();
        }
    }

    /** Plays the gallery app: serves pictures by content uri. */
    public static class Gallery extends ContentProvider {
        /**
         * The authority the gallery uris use; install registers the provider under it.
         */
        static final String AUTHORITY = "com.android.gallery3d.provider";

        static Gallery install() {
            return Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
        }

        Uri add(String name, int width, int height, int color) throws IOException {
            // Files live in a gallery folder beside the cache folder; file(uri) finds them again
            // by the uri's last path segment.
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "gallery");
            dir.mkdirs();
            Bitmap bitmap = solid(width, height, color);
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Names ending .png are written as PNG and all others as JPEG, whatever their
                // extension.
                bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.parse("content://" + AUTHORITY + "/" + name);
        }

        private File file(Uri uri) {
            return new File(new File(getContext().getCacheDir().getParentFile(), "gallery"), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the file's display name and byte size, the columns OpenableColumns
            // names.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            // Types are chosen by file name alone: .png, .svg, and image/jpeg for the rest.
            return name.endsWith(".png") ? "image/png" : name.endsWith(".svg") ? "image/svg+xml" : "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert returns null, while delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
