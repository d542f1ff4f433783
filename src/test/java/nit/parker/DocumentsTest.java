/*
 * Robolectric tests of the document screen. Each test writes rows through a Catalog, starts
 * DocumentActivity with a catId extra and optionally a specialCatId extra, and then checks the
 * shown list, the started intents, the dialogs and the files under /sdcard. present.pdf is written
 * before each test to play a document already on the card; afterwards the activity is destroyed,
 * the helper is dropped and both files are deleted. Network cases run a Cms server or a one-shot
 * proxy and wait for the progress dialog to close.
 */
package nit.parker;

import static android.os.Looper.getMainLooper;
import static nit.parker.Catalog.tap;
import static nit.parker.Catalog.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import nit.parker.models.Category;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private static final File PRESENT = new File("/sdcard/present.pdf");
    private static final File DOWNLOADED = new File("/sdcard/fittings.pdf");

    private Catalog catalog;
    private ActivityController<DocumentActivity> controller;

    @Before
    public void open() throws Exception {
        catalog = new Catalog();
        Files.write(PRESENT.toPath(), "%PDF-1.4".getBytes());
    }

    @After
    public void close() {
        // Assumes every test started an activity, since controller is still null otherwise.
        controller.destroy();
        catalog.close();
        PRESENT.delete();
        DOWNLOADED.delete();
    }

    @Test
    public void documentsOfASpecialScopeLessThoseOneDocumentLinkHides() throws Exception {
        Category kits = catalog.category(13, "Kits", 1, false, null);
        catalog.document(31, "Kit manual", "kit.pdf", kits);
        catalog.document(32, "Old kit manual", "old_kit.pdf", kits);
        // Arguments are special scope 10, object 32, not visible, and not a category, so document
        // 32 is hidden in that scope.
        catalog.specialLink(10, 32, false, false);
        // A link for a category with the same id as a document hides no document.
        catalog.specialLink(10, 31, false, true);
        DocumentActivity activity = start(new Intent().putExtra("catId", 13).putExtra("specialCatId", 10));
        // The expected texts follow the fragment's view tree in order: the single shown row's
        // name, then its two button labels.
        assertEquals(Arrays.asList("Kit manual", "E-mail", "More info"), texts(activity.findViewById(R.id.documentFragment)));
    }

    @Test
    public void tapOpensAFileOnTheCardOrDownloadsItFirst() throws Exception {
        DocumentActivity activity = fittings();
        // Row 0 is present.pdf, which is already on the card, so it opens at once without any
        // server running.
        tap(activity, R.id.documentFragment, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is offered through the app's content provider rather than as a raw file path.
        assertEquals("content://nit.parker.provider/sdcard/present.pdf", view.getData().toString());

        try (Cms cms = new Cms("stubs/cms/data")) {
            tap(activity, R.id.documentFragment, 1);
            assertSame(activity.mProgressDialog, ShadowDialog.getLatestDialog());
            Cms.await(() -> !activity.mProgressDialog.isShowing());
            assertEquals("content://nit.parker.provider/sdcard/fittings.pdf", shadowOf(activity).getNextStartedActivity().getData().toString());
            assertArrayEquals(Files.readAllBytes(new File("stubs/cms/data/files/fittings.pdf").toPath()), Files.readAllBytes(DOWNLOADED.toPath()));

            // Row 2's file exists on neither the card nor the server, so nothing is opened and no
            // empty file is left behind.
            tap(activity, R.id.documentFragment, 2);
            Cms.await(() -> !activity.mProgressDialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(new File("/sdcard/missing.pdf").exists());
        }

        // A download that breaks off leaves no part of the file to be opened.
        DOWNLOADED.delete();
        // The scripted reply declares chunked encoding and sends one 8-byte chunk holding the PDF
        // header, but never the final zero-length chunk. The handler thread then closes the
        // socket, so the body ends early.
        try (Closeable proxy = Cms.proxyOnce(socket -> socket.getOutputStream().write(
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n8\r\n%PDF-1.4\r\n".getBytes()))) {
            tap(activity, R.id.documentFragment, 1);
            Cms.await(() -> !activity.mProgressDialog.isShowing());
        }
        // No viewer is launched, and DOWNLOADED, which was deleted before the tap, is not
        // recreated.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(DOWNLOADED.exists());
    }

    @Test
    public void rowButtonsMailTheFileOrAskForMoreInfo() throws Exception {
        DocumentActivity activity = fittings();
        ListView list = activity.<ListView>findViewById(android.R.id.list);
        // List children are the shown rows from the top, so row 0 is Present.
        list.getChildAt(0).findViewById(R.id.emailButton).performClick();
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("present.pdf", attachment.getLastPathSegment());
        // What the mail app reads.
        assertArrayEquals(Files.readAllBytes(PRESENT.toPath()), activity.getContentResolver().openInputStream(attachment).readAllBytes());

        // More info on row 1 mails a fixed address with a subject that names the document.
        list.getChildAt(1).findViewById(R.id.moreInfoButton).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@vendor.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Fittings overview"));
    }

    @Test
    public void returningFromADocumentAsksOnceForMoreInfo() throws Exception {
        DocumentActivity activity = fittings();
        tap(activity, R.id.documentFragment, 0);
        shadowOf(activity).getNextStartedActivity();
        // Leaving for the viewer and coming back must raise a question dialog.
        AlertDialog question = returnToScreen();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the click posted run before the next started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Present"));
        // A second return shows no new dialog: the latest alert is still the one already answered.
        assertSame(question, returnToScreen());

        tap(activity, R.id.documentFragment, 0);
        question = returnToScreen();
        // Declining also counts as an answer, so the next return asks nothing more.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertSame(question, returnToScreen());
    }

    private DocumentActivity start(Intent intent) {
        // setup runs create, start, postCreate and resume, and the idle call then runs posted work
        // such as the fragment commit.
        controller = Robolectric.buildActivity(DocumentActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /**
     * A category of three documents: one on the card, one on the CMS, one that neither has.
     */
    private DocumentActivity fittings() throws Exception {
        Category fittings = catalog.category(20, "Fittings", 1, false, null);
        catalog.document(41, "Present", "present.pdf", fittings);
        catalog.document(42, "Fittings overview", "fittings.pdf", fittings);
        catalog.document(43, "Missing", "missing.pdf", fittings);
        return start(new Intent().putExtra("catId", 20));
    }

    private AlertDialog returnToScreen() {
        // Steps through the lifecycle as if another app had been in front, so onRestart and
        // onResume both run.
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        // Returns the latest alert shown at any point in this test, so assertSame tells whether a
        // new one appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
