/*
 * Drives the Data tab of MainActivity under Robolectric on the tablet configuration. Tests seed
 * results with SavedResults.save, open the tab, and compare what the list, the result screen and
 * the stored rows show. setUp runs before every test: it prepares TestHost, builds a new
 * MainActivity and passes 500 ms. A test then seeds data, calls openDataTab, and acts through
 * clicks, dialogs and synthetic swipes. The rows and texts helpers turn views into plain strings
 * so a whole screen can be checked with one assertEquals. swipeLeft must come before tapDelete,
 * because the Delete item is reached only on a row that was swiped open.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.DataFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.DataResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Data tab (bottom tab 3): results saved by training sessions listed under their day, one
 * opened (summary, cycles, graph), renamed, and deleted by swiping its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class DataTabTest {

    /**
     * The activity that every test and helper reads views from; setUp assigns a new instance
     * before each test.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.pass(Duration.ofMillis(500));
    }

    @Test
    public void savedResultsListedUnderTheirDayNewestFirst() throws Exception {
        // Three results over two days. The last argument is the score shown first in the row, and
        // the hour and minute become the row's time, so 15, 40 in the third call shows as 3:40 PM.
        SavedResults.save(activity, "Anna Berg", 2024, 3, 4, 9, 30, 2, 88);
        SavedResults.save(activity, "Ben Cole", 2024, 3, 4, 12, 5, 3, 62);
        SavedResults.save(activity, "Cleo Dunn", 2024, 3, 5, 15, 40, 2, 91);
        ListView list = openDataTab();
        // The later day comes first under its own header, and within one day the later time is
        // listed first, so 12:05 PM sits above 9:30 AM. Each header is its own list child, so
        // three results fill five children.
        assertEquals(Arrays.asList("March 5, 2024", "91 / Cleo Dunn / 3:40 PM | AHA 2019, Adult", "March 4, 2024",
                "62 / Ben Cole / 12:05 PM | AHA 2019, Adult", "88 / Anna Berg / 9:30 AM | AHA 2019, Adult"), rows(list));

        // A day header holds its day's first result but opens nothing.
        list.performItemClick(list.getChildAt(2), 2, 2);
        TestHost.pass(Duration.ofMillis(300));
        // Staying on DataFragment shows that the click on child 2, a header, opened no result.
        assertTrue(shownFragment() instanceof DataFragment);
    }

    @Test
    public void noSavedResultShowsEmptyPage() {
        // With nothing seeded, the flipper's current view is a TextView holding the
        // data_list_empty string.
        openDataTab();
        ViewFlipper flipper = activity.findViewById(R.id.fragment_data_viewflipper);
        assertEquals(activity.getString(R.string.data_list_empty), ((TextView) flipper.getCurrentView()).getText().toString());
    }

    @Test
    public void leavingTheTabBeforeTheListLoadsIsHarmless() {
        // Switches to the Data tab and straight back to tab 0, idling the main looper after each
        // click so both fragment switches run before any time passes.
        activity.findViewById(R.id.navigation_button_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.navigation_button_0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.pass(Duration.ofMillis(500));
        openDataTab();
        // Displayed child 1 is the empty page, the same state noSavedResultShowsEmptyPage reaches,
        // so the abandoned first visit does not change what a later visit shows.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.fragment_data_viewflipper)).getDisplayedChild());
    }

    @Test
    public void openedResultShowsScoreCyclesAndGraph() throws Exception {
        // The argument before the score, 3, is matched below by three cycle rows and by the
        // "3Cycle" text.
        SavedResults.save(activity, "Ben Cole", 2024, 3, 4, 12, 5, 3, 62);
        ListView list = openDataTab();
        // Child 1 is the only result; child 0 is its day header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestHost.pass(Duration.ofMillis(500));
        assertTrue(shownFragment() instanceof DataResultFragment);
        // texts reads, in this order: the title, score, date and time, manikin, guideline, the
        // cycle count with the time used, then the three summary scores.
        assertEquals(Arrays.asList("Ben Cole", "62", "March 4, 2024, 12:05 PM", "AmbuSam", "AHA 2019", "3Cycle, 01:01", "57", "90", "80"),
                texts(R.id.fragment_data_result_title_textview, R.id.fragment_data_result_main_score_textview,
                        R.id.fragment_data_result_main_time_textview, R.id.fragment_data_result_main_manikin_name_textview,
                        R.id.fragment_data_result_main_guideline_textview, R.id.fragment_data_result_main_cycle_using_time_textview,
                        R.id.fragment_data_result_result_summary_compress_main_score, R.id.fragment_data_result_result_summary_breath_main_score,
                        R.id.fragment_data_result_result_summary_hand_off_time_main_score));
        // The score bar is filled to the score itself, 62.
        assertEquals(62, ((ProgressBar) activity.findViewById(R.id.fragment_data_result_main_score_progress_bar)).getProgress());
        // Averages for compression rate, depth and accuracy, then breath volume and accuracy, then
        // hands-off time; the first value spans two lines through a newline.
        assertEquals(Arrays.asList("13.5s\n(110)", "4.9cm", "40%", "500ml", "100%", "4.0s"),
                texts(R.id.fragment_data_result_result_summary_compress_cpm_avg_textview, R.id.fragment_data_result_result_summary_compress_depth_avg_textview,
                        R.id.fragment_data_result_result_summary_compress_accuracy_avg_textview, R.id.fragment_data_result_result_summary_breath_volume_avg_textview,
                        R.id.fragment_data_result_result_summary_breath_accuracy_avg_textview, R.id.fragment_data_result_result_summary_hand_off_avg_time_textview));
        RecyclerView cycles = activity.findViewById(R.id.fragment_data_result_result_summary_recyclerview);
        // getChildCount counts only rows that were laid out, so all three cycles must fit on the
        // tablet screen for this to equal 3.
        assertEquals(3, cycles.getChildCount());

        // Tapping the graph area flips the result pane to child 1; a width above zero shows the
        // graph view was actually laid out, not only made visible.
        activity.findViewById(R.id.fragment_data_result_main_graph_layout).performClick();
        TestHost.pass(Duration.ofMillis(300));
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.fragment_data_result_main_view_flipper)).getDisplayedChild());
        assertTrue(activity.findViewById(R.id.fragment_data_result_graph_view).getWidth() > 0);
        // The graph opens on cycle 1 with only the right arrow visible. Two right taps reach cycle
        // 3, where the right arrow hides, and one left tap lands on cycle 2 with both arrows
        // visible. Hands-off time here rises by one second per cycle.
        assertGraphCycle("Cycle 1", "3.0 sec", View.INVISIBLE, View.VISIBLE);
        activity.findViewById(R.id.fragment_data_result_right_imaegbutton).performClick();
        activity.findViewById(R.id.fragment_data_result_right_imaegbutton).performClick();
        assertGraphCycle("Cycle 3", "5.0 sec", View.VISIBLE, View.INVISIBLE);
        activity.findViewById(R.id.fragment_data_result_left_imaegbutton).performClick();
        assertGraphCycle("Cycle 2", "4.0 sec", View.VISIBLE, View.VISIBLE);

        // Back leaves DataResultFragment and returns to the list fragment.
        activity.findViewById(R.id.fragment_data_result_back_imagebutton).performClick();
        TestHost.pass(Duration.ofMillis(500));
        assertTrue(shownFragment() instanceof DataFragment);
    }

    @Test
    public void renamePersistsAndEmptyNameKeepsOld() throws Exception {
        // save returns the key of the stored main row; mainRows reports each row as the key, a
        // space and the name, and the assertion below builds its expected row the same way.
        int key = SavedResults.save(activity, "Ben Cole", 2024, 3, 4, 12, 5, 1, 62);
        ListView list = openDataTab();
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestHost.pass(Duration.ofMillis(500));

        // An empty name is submitted through the dialog's OK button, yet the title keeps the
        // previous name.
        rename("");
        assertEquals("Ben Cole", ((TextView) activity.findViewById(R.id.fragment_data_result_title_textview)).getText().toString());
        rename("Ben Carter");
        assertEquals("Ben Carter", ((TextView) activity.findViewById(R.id.fragment_data_result_title_textview)).getText().toString());
        // The new name reaches storage as well as the title: there is exactly one main row, and it
        // keeps the same key.
        assertEquals(Arrays.asList(key + " Ben Carter"), SavedResults.mainRows(activity));

        activity.findViewById(R.id.fragment_data_result_back_imagebutton).performClick();
        TestHost.pass(Duration.ofMillis(500));
        // The list is looked up again from the activity after Back instead of reusing the earlier
        // reference; row 1, under the header, must show the new name.
        list = activity.findViewById(R.id.fragment_data_show_data_listview);
        assertEquals("62 / Ben Carter / 12:05 PM | AHA 2019, Adult", rows(list).get(1));
    }

    @Test
    public void swipeDeleteRemovesMainAndDetailRows() throws Exception {
        // Two results on different days give four children: header, result, header, result, with
        // the newer day on top, so child 1 is the newer day's result.
        int anna = SavedResults.save(activity, "Anna Berg", 2024, 3, 4, 9, 30, 2, 88);
        int cleo = SavedResults.save(activity, "Cleo Dunn", 2024, 3, 5, 15, 40, 2, 91);
        ListView list = openDataTab();

        // Day headers don't swipe open; a result row opens to its Delete item.
        swipeLeft(list, 0);
        // A day header keeps scrollX 0 after the same drag, while a result row ends scrolled by 85
        // px, not by the full 300 px dragged.
        assertEquals(0, list.getChildAt(0).getScrollX());
        swipeLeft(list, 1);
        assertEquals(85, list.getChildAt(1).getScrollX());

        // Cancel keeps the result.
        AlertDialog confirm = tapDelete(list, 1);
        // The confirmation message names the student whose result is on the row.
        assertEquals("Delete the result of Cleo Dunn?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.pass(Duration.ofMillis(300));
        // The negative button leaves all four children in place.
        assertEquals(4, rows(list).size());

        // The row is swiped open again because tapDelete leaves it closed after each tap.
        swipeLeft(list, 1);
        tapDelete(list, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(500));
        // Confirming removes the newer day together with its header, leaving one header and one
        // result.
        assertEquals(Arrays.asList("March 4, 2024", "88 / Anna Berg / 9:30 AM | AHA 2019, Adult"), rows(list));
        assertEquals(Arrays.asList(anna + " Anna Berg"), SavedResults.mainRows(activity));
        // The deleted key has no detail rows left, while the other key keeps the 2 rows its save
        // created.
        assertEquals(0, SavedResults.detailRowCount(activity, cleo));
        assertEquals(2, SavedResults.detailRowCount(activity, anna));

        // The last one gone, the empty page shows.
        swipeLeft(list, 1);
        tapDelete(list, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(500));
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.fragment_data_viewflipper)).getDisplayedChild());
        assertTrue(SavedResults.mainRows(activity).isEmpty());
    }

    /**
     * Clicks bottom navigation button 2 and passes 500 ms before looking up the list, so the
     * returned view belongs to the Data tab that is now shown.
     */
    private ListView openDataTab() {
        activity.findViewById(R.id.navigation_button_2).performClick();
        TestHost.pass(Duration.ofMillis(500));
        return activity.findViewById(R.id.fragment_data_show_data_listview);
    }

    private Fragment shownFragment() {
        // The fragment in MainActivity's content container, used to tell the list (DataFragment)
        // from an opened result (DataResultFragment).
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_layout);
    }

    /** Each list row's shown texts, "/"-joined, without its swipe menu. */
    private static List<String> rows(ListView list) {
        // Each child's first child holds the row's content; the swipe menu beside it is left out.
        // Texts within a row are joined with " / ", and U+202F, the narrow no-break space a time
        // format may put before AM or PM, becomes a plain space so expected strings can use an
        // ordinary one.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            StartApp.collectTexts(((ViewGroup) list.getChildAt(i)).getChildAt(0), texts);
            rows.add(String.join(" / ", texts).replace('\u202f', ' '));
        }
        return rows;
    }

    private List<String> texts(int... ids) {
        // Returns each id's text in argument order, with the same U+202F replacement as rows; each
        // id must name a TextView in the current layout.
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString().replace('\u202f', ' '));
        }
        return texts;
    }

    private void assertGraphCycle(String cycle, String handsOff, int left, int right) {
        // The cycle label must match exactly, while the info line only has to end with the
        // hands-off text. left and right are the expected View visibility constants of the two
        // arrows.
        assertEquals(cycle, texts(R.id.fragment_data_result_graph_cycle_textview).get(0));
        assertTrue(texts(R.id.fragment_data_result_graph_cycle_data_info_textview).get(0).endsWith("Hands-off " + handsOff));
        assertEquals(left, activity.findViewById(R.id.fragment_data_result_left_imaegbutton).getVisibility());
        assertEquals(right, activity.findViewById(R.id.fragment_data_result_right_imaegbutton).getVisibility());
    }

    private void rename(String name) {
        // Edit opens the name dialog; after 300 ms it is the dialog ShadowDialog.getLatestDialog
        // returns.
        activity.findViewById(R.id.fragment_data_result_edit_imagebutton).performClick();
        TestHost.pass(Duration.ofMillis(300));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragment_data_student_name_edit_dialog_edittextview)).setText(name);
        // OK submits whatever text was set, including an empty one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(500));
    }

    /** A finger drags the row 300 px to the left. */
    private static void swipeLeft(ListView list, int position) {
        // position is an adapter position; subtracting getFirstVisiblePosition gives the child
        // index. The touch starts 100 px in from the list's right edge, at the row's vertical
        // centre.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = list.getWidth() - 100;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Fifteen moves of 20 px each, 16 ms apart, reach x minus 300 at 240 ms; the up event at
        // 260 ms repeats that x, so the finger lifts without moving further.
        for (int step = 1; step <= 15; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x - step * 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 260, MotionEvent.ACTION_UP, x - 300, y, 0));
        TestHost.pass(Duration.ofMillis(100));
    }

    /** Taps the open row's Delete item; returns the confirmation dialog it brings up. */
    private AlertDialog tapDelete(ListView list, int position) {
        // The Delete item is found by its label text anywhere inside the row.
        String delete = activity.getString(R.string.list_delete);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View item = findText(row, delete);
        item.performClick();
        TestHost.pass(Duration.ofMillis(300));
        // After the tap the row must have scrolled shut (scrollX 0) before the dialog is returned.
        assertEquals(0, row.getScrollX());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals text,
     * or null when nothing in the subtree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
