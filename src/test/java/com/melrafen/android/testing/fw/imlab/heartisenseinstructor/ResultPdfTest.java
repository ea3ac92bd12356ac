/*
 * Exercises the three exports of a saved result end to end through the UI under Robolectric. Each
 * test saves a result with saveResult and drives the Data tab to the export with
 * exportFromDataTab. It then counts the written PDF's pages, checks the intent started for it, and
 * checks the main screen is back. The result PDF is named from the saved key, the certificate from
 * the student's name; TestHost.setUp runs before each test.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PDF exports of a saved result, from the result's option menu in the Data tab: the result
 * PDF opened in a viewer or shared, and the certificate shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET, shadows = ShadowPdfDocument.class)
public class ResultPdfTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @Test
    public void printFileOpensTheResultPdfInAViewer() throws Exception {
        // The key saveResult returns names the result PDF, AoK-<key>.pdf, in external storage.
        int key = saveResult("Mia Jones", 3);
        Activity activity = exportFromDataTab(1, R.id.print_file);

        // One summary page, then 3 graph slices a cycle, five a page: 9 slices on 2 pages.
        File pdf = new File(Environment.getExternalStorageDirectory(), "AoK-" + key + ".pdf");
        assertEquals(3, pageCount(pdf));
        // Print goes through a chooser, so the viewer intent is the chooser's EXTRA_INTENT, not
        // the started intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertSharedFile(view.getData(), view.getFlags(), pdf);
        assertMainContentBack(activity);
    }

    @Test
    public void sendFileSharesTheResultPdf() throws Exception {
        int key = saveResult("Mia Jones", 3);
        Activity activity = exportFromDataTab(1, R.id.send_file);

        File pdf = new File(Environment.getExternalStorageDirectory(), "AoK-" + key + ".pdf");
        // Unlike print, send starts ACTION_SEND directly, with the file as EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertSharedFile(send.getParcelableExtra(Intent.EXTRA_STREAM), send.getFlags(), pdf);
        assertMainContentBack(activity);
    }

    @Test
    public void sendCertificationSharesTheOnePageCertificate() throws Exception {
        saveResult("Mia Jones", 3);
        Activity activity = exportFromDataTab(1, R.id.send_certification);

        // The certificate is named by the student rather than by the key.
        File pdf = new File(Environment.getExternalStorageDirectory(), "AoK-Certification-Mia Jones.pdf");
        assertEquals(1, pageCount(pdf));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertSharedFile(send.getParcelableExtra(Intent.EXTRA_STREAM), send.getFlags(), pdf);
        assertMainContentBack(activity);
    }

    /** 31 cycles: summary pages of 15, 15 and 1 rows, each numbered out of 3, then the graph pages. */
    @Test
    public void resultPdfOf31CyclesCountsItsSummaryPages() throws Exception {
        int key = saveResult("Mia Jones", 31);
        Activity activity = exportFromDataTab(1, R.id.print_file);

        // The on-screen page view is expected to end on the last summary page, so its label gives
        // the summary page count.
        TextView pageNumber = activity.findViewById(R.id.fragment_create_pdf_page_number_textview);
        assertEquals("Page 3 of 3", pageNumber.getText().toString());
        // 93 graph slices, five a page: 19 graph pages.
        assertEquals(3 + 19, pageCount(new File(Environment.getExternalStorageDirectory(), "AoK-" + key + ".pdf")));
    }

    @Test
    public void withoutMountedStorageNothingIsWrittenOrSent() throws Exception {
        saveResult("Mia Jones", 3);
        // Set after the result is saved and before the export, so only the export sees storage
        // unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity activity = exportFromDataTab(1, R.id.send_certification);

        // The wait screen still ends (exportFromDataTab waits for it), but no file is left and no
        // activity is started.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AoK-Certification-Mia Jones.pdf").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertMainContentBack(activity);
    }

    /**
     * Starts the main screen, opens the Data tab, taps the result at the list position, opens the
     * result's option menu and chooses the item; then lets the export run to its end.
     */
    static Activity exportFromDataTab(int position, int menuItem) {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // navigation_button_2 opens the Data tab; the list and its adapter may not exist yet, so
        // they are waited for up to 20 seconds.
        activity.findViewById(R.id.navigation_button_2).performClick();
        assertTrue(TestHost.waitFor(() -> activity.findViewById(R.id.fragment_data_show_data_listview) != null
                && ((ListView) activity.findViewById(R.id.fragment_data_show_data_listview)).getAdapter() != null, Duration.ofSeconds(20)));
        ListView list = activity.findViewById(R.id.fragment_data_show_data_listview);
        // Clicks with a freshly built row view and the position passed as both position and id, so
        // the click does not depend on the list having laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(TestHost.waitFor(() -> activity.findViewById(R.id.fragment_data_result_result_summary_recyclerview) != null
                && ((RecyclerView) activity.findViewById(R.id.fragment_data_result_result_summary_recyclerview)).getAdapter() != null, Duration.ofSeconds(20)));
        // The option button opens a PopupMenu; ShadowPopupMenu returns the latest one so the item
        // can be chosen by id.
        activity.findViewById(R.id.fragment_data_result_option_imagebutton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(menuItem, 0);

        // Checked straight after choosing the item: the export is expected to show the wait layout
        // and flipper child 2 first, and the wait below ends only once the wait layout is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_wait_layout).getVisibility());
        assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.activity_main_view_flipper)).getDisplayedChild());
        assertTrue(TestHost.waitFor(() -> activity.findViewById(R.id.activity_main_wait_layout).getVisibility() == View.GONE, Duration.ofSeconds(20)));
        return activity;
    }

    /** The Uri is the app's FileProvider's, readable by the receiver, and names the file. */
    static void assertSharedFile(Uri uri, int flags, File pdf) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A content Uri under authority <package>.provider, not a file Uri, with a read grant so
        // the receiving app can open it.
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Comparing the provider's display name and size with the file on disk ties the Uri to
        // exactly that PDF; try-with-resources closes the cursor.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(pdf.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    static void assertMainContentBack(Activity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_wait_layout).getVisibility());
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.activity_main_view_flipper)).getDisplayedChild());
    }

    /** The number of page objects in a PDF file. */
    static int pageCount(File pdf) throws Exception {
        // ISO-8859-1 maps every byte to one char, so binary streams decode without error; the word
        // boundary keeps /Type /Pages, the page tree node, from being counted.
        Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
        int count = 0;
        while (page.find()) {
            count++;
        }
        return count;
    }

    /** A result of the given cycles saved as a finished session saves it; returns its key. */
    static int saveResult(String student, int cycles) throws Exception {
        // Only the cycle count varies across these tests; the other arguments are fixed.
        return SavedResults.save(RuntimeEnvironment.getApplication(), student, 2026, 12, 14, 10, 30, cycles, 82);
    }
}
