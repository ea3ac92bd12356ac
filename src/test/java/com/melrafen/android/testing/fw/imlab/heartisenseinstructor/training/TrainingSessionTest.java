package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.StartApp;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.TestHost;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration.BreathCalibrationFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.DataResultFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.standin.ManikinSensor;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The Training tab as a user runs it on stand-in kits: class assessment (search, connect, list,
 * settings lines, calibration request), a live session on 1 to 4 kits fed by the kits' frames,
 * its end, the saved results and the result screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class TrainingSessionTest {

    /**
     * Upper bound given to TestHost.waitFor for a kit to appear in the scan list, to connect, or
     * to start streaming; waitFor's result is asserted, so a slower step fails the test instead of
     * waiting on.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

    /**
     * Set afresh by TestHost.setUp before each test; settings saved through AokSenseLib,
     * permission changes and database queries all go through it.
     */
    private Application app;
    /**
     * Null until openClassAssessment builds it, so every helper that looks up views must run after
     * that call; each call replaces it with a new activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Binding happens here, before any test builds the activity, since openClassAssessment
        // runs only inside the tests.
        app = TestHost.setUp();
        TestHost.bindBleServices(app);
    }

    @Test
    public void classAssessmentListsKitsAndAsksToCalibrate() {
        // breathCalibration(0) and breathSensor(true) override the 2500 and false that kit() sets,
        // giving the uncalibrated breath sensor this test depends on.
        ManikinSensor kit = kit("Kit 1", 1).breathCalibration(0).breathSensor(true).advertise();
        openClassAssessment();
        // Read before this test changes any setting, so both lines show what TestHost.setUp
        // leaves.
        assertEquals("Adult | Unlimited Cycle", text(R.id.fragment_training_class_assessment_patient_cycle_textview));
        assertEquals("AHA 2019", text(R.id.fragment_training_class_assessment_guideline_textview));

        connect(kit);
        // An uncalibrated breath sensor opens calibration on connection; the user skips it.
        assertTrue(calibrationShown());
        activity.findViewById(R.id.fragment_breath_calibration_skip_calibration_textview).performClick();
        // The positive button of the latest alert confirms the skip; calibrationShown then needs
        // both the fragment and its container to be gone.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(calibrationShown());
        // The same taps as done(), written out here.
        activity.findViewById(R.id.fragment_training_class_assessment_search_done_textview).performClick();
        TestHost.pass(Duration.ofMillis(100));

        ListView connected = activity.findViewById(R.id.fragment_training_class_assessment_after_connection_connect_device_listview);
        // The connected list first shows student texts; tapping the manikin info layout switches
        // the same list to kit name and serial, and the toggle's label then reads the Student_list
        // string.
        assertTrue(texts(connected).containsAll(List.of("A", "Student 1")));
        activity.findViewById(R.id.fragment_training_class_assessment_after_connection_manikin_info_layout).performClick();
        TestHost.pass(Duration.ofMillis(100));
        assertTrue(texts(connected).containsAll(List.of("Kit 1", "UU02AN HS00 00000")));
        assertEquals(app.getString(R.string.Student_list), text(R.id.fragment_training_class_assessment_after_connection_manikin_info_textview));

        // One tap on the compress/breath toggle turns breaths off: the stored useBreath setting
        // becomes false and the label reads Handsonly_CPR.
        activity.findViewById(R.id.fragment_training_class_assessment_compress_breath_enable_layout).performClick();
        assertFalse(new AokSenseLib().getUseBreath(app));
        assertEquals(app.getString(R.string.Handsonly_CPR), text(R.id.fragment_training_class_assessment_compress_breath_enable_textview));

        // Tapping the uncalibrated kit asks for its calibration.
        shadowOf(connected).performItemClick(0);
        // Row 0 is the only connected kit, still uncalibrated because calibration was skipped on
        // connection.
        TestHost.pass(Duration.ofMillis(100));
        assertTrue(calibrationShown());
    }

    @Test
    public void oneKitSessionSavesScoredResult() throws Exception {
        new AokSenseLib().saveCycle(app, 0); // Settings: 1 cycle
        // Counted before anything is saved, so newResults(before) returns only the rows this test
        // adds.
        int before = savedResults().size();
        ManikinSensor kit = kit("Kit 1", 1).advertise();
        openClassAssessment();
        connect(kit);
        done();
        renameStudent(0, "Alice");
        // Switches breaths off, as in classAssessmentListsKitsAndAsksToCalibrate.
        activity.findViewById(R.id.fragment_training_class_assessment_compress_breath_enable_layout).performClick();

        // 15 compressions of 55 mm at 110 per minute, a pause; the next compression ends cycle 1.
        kit.compressions(55, 110, 0).breaths(500, 15, 1);
        start();
        TestHost.pass(Duration.ofSeconds(4));
        // After 4 simulated seconds at 110 per minute about 7 compressions have come (4 × 110 / 60
        // ≈ 7.3), so more than 3 leaves room for start-up delay.
        int early = Integer.parseInt(text(R.id.fragment_cpr_training_slot_total_one_textview));
        assertTrue(early > 3);
        // At most 200 steps of 100 ms; the session has to end by itself after its one cycle and
        // open DataResultFragment.
        assertTrue(passUntil(() -> fragment(DataResultFragment.class) != null, Duration.ofSeconds(20)));

        StudentMainDbHelper saved = only(newResults(before));
        assertEquals("Alice", saved.student_name);
        assertEquals(1, saved.cycle_count);
        assertEquals(100, saved.main_score);
        StudentDetailDbbHelper cycle = only(savedCycles(saved.key));
        assertEquals(15, cycle.compress_total_count);
        assertEquals(15, cycle.compress_correct_count);
        // 55 mm was requested; the stored depth passes anywhere from 50 to 60.
        assertTrue(cycle.compress_depth >= 50 && cycle.compress_depth <= 60);
        // The third argument is a delta, so a stored rate from 105 to 115 passes.
        assertEquals(110, cycle.compress_rate_cpm, 5);
    }

    @Test
    public void infantSessionScoresInfantDepthsInTheInfantBand() throws Exception {
        new AokSenseLib().saveCycle(app, 0);
        // Patient set to "I" along with one cycle; the kit then compresses 45 mm instead of 55,
        // and compress_main_score must still come out at 100.
        new AokSenseLib().savePatient(app, "I");
        int before = savedResults().size();
        ManikinSensor kit = kit("Kit 1", 1).advertise();
        openClassAssessment();
        connect(kit);
        done();
        activity.findViewById(R.id.fragment_training_class_assessment_compress_breath_enable_layout).performClick();

        kit.compressions(45, 110, 0).breaths(500, 15, 1);
        start();
        assertTrue(passUntil(() -> fragment(DataResultFragment.class) != null, Duration.ofSeconds(20)));
        assertEquals(100, only(newResults(before)).compress_main_score);
    }

    @Test
    public void twoKitSessionShowsBothSlotsAndSavesTwoResults() throws Exception {
        int before = savedResults().size();
        ManikinSensor poor = kit("Kit 1", 1).advertise();
        ManikinSensor good = kit("Kit 2", 2).advertise();
        openClassAssessment();
        connect(poor, good);
        done();
        // Kit 1 gets 30 mm at 80 per minute and kit 2 gets 55 mm at 110; the test only needs kit 2
        // to score higher.
        poor.compressions(30, 80, 0);
        good.compressions(55, 110, 0);
        start();

        TestHost.pass(Duration.ofSeconds(3));
        View slotA = activity.findViewById(R.id.fragment_start_cpr_training_slot_a_frame_layout);
        View slotB = activity.findViewById(R.id.fragment_start_cpr_training_slot_b_frame_layout);
        // Two kits fill slots A and B; slot C's layout is present but not shown.
        assertTrue(slotA.isShown() && slotB.isShown());
        assertFalse(activity.findViewById(R.id.fragment_start_cpr_training_slot_c_frame_layout).isShown());
        // count reads each slot's two-kit total; both totals must grow over the next 3 simulated
        // seconds, so each slot has to take frames.
        int a = count(slotA), b = count(slotB);
        TestHost.pass(Duration.ofSeconds(3));
        assertTrue(count(slotA) > a && count(slotB) > b);

        // Tapping the title and confirming ends the session early; the screen that follows is
        // CprTrainingFeedResultFragment.
        activity.findViewById(R.id.fragment_start_cpr_training_title_textview).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(passUntil(() -> fragment(CprTrainingFeedResultFragment.class) != null, Duration.ofSeconds(2)));

        List<StudentMainDbHelper> saved = newResults(before);
        assertEquals(2, saved.size());
        // With newest first, index 1 holds the earlier saved row, taken here as kit 1's.
        int poorScore = saved.get(1).main_score, goodScore = saved.get(0).main_score; // newest first
        assertTrue(goodScore > poorScore);
        List<String> shown = texts(activity.findViewById(R.id.fragment_cpr_training_feed_result_result_listview));
        assertTrue(shown.containsAll(List.of("A", "B", String.valueOf(poorScore), String.valueOf(goodScore))));
        // The circular score is the mean of both scores with one decimal: scores 40 and 100 would
        // show "70.0".
        assertEquals(String.format("%.1f", (poorScore + goodScore) / 2f), text(R.id.fragment_cpr_training_feed_result_circular_main_score_textview));
    }

    @Test
    public void addKitJoinsRunningSession() {
        ManikinSensor first = kit("Kit 1", 1).advertise();
        ManikinSensor second = kit("Kit 2", 2).advertise();
        openClassAssessment();
        connect(first);
        done();
        // The session starts with only the first kit.
        start();
        // The second kit compresses before it joins, so its slot can count strokes soon after
        // connecting.
        second.compressions(55, 110, 0);

        activity.findViewById(R.id.fragment_start_cpr_training_add_kit_imagebutton).performClick();
        TestHost.pass(Duration.ofSeconds(2));
        // The add-kit dialog is looked up by this fragment tag, spelled exactly as written.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("GUIDLINE_DIALG");
        assertTrue("the add-kit dialog is open", dialog != null);
        ListView found = ((DialogFragment) dialog).getDialog().findViewById(R.id.fragment_connect_kit_dialog_listview);
        // The dialog's list must hold exactly one text, Kit 2.
        assertEquals(List.of("Kit 2"), texts(found));
        tapRow(found, 0);
        // Joining is checked by the kit streaming, not only by it being connected.
        assertTrue(TestHost.waitFor(second::isStreaming, CONNECT_TIMEOUT));

        View slotB = activity.findViewById(R.id.fragment_start_cpr_training_slot_b_frame_layout);
        TestHost.pass(Duration.ofSeconds(3));
        assertTrue(slotB.isShown());
        assertTrue(count(slotB) > 0);
    }

    @Test
    public void searchStartsOnceThePermissionIsGranted() {
        ManikinSensor kit = kit("Kit 1", 1).advertise();
        // Fine location is denied before the screen opens, so the first search tap leaves the scan
        // list empty.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openClassAssessment();
        activity.findViewById(R.id.fragment_training_class_assessment_no_connection_device_layout).performClick();
        TestHost.pass(Duration.ofSeconds(1));
        ListView scan = activity.findViewById(R.id.fragment_training_class_assessment_device_listview);
        assertEquals(0, scan.getCount());

        // The user allows it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting through the shadow does not call back the activity, so the test passes the last
        // request's code and permissions to onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array holds zeros, and PERMISSION_GRANTED is 0, so each requested permission
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        TestHost.pass(Duration.ofSeconds(2));
        // After 2 simulated seconds the scan holds exactly the one advertised kit.
        assertEquals(1, scan.getCount());
        assertEquals(kit.getDevice(), ((ScanResult) scan.getAdapter().getItem(0)).getDevice());
    }

    @Test
    public void interruptedPermissionRequestCountsAsRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openClassAssessment();
        activity.findViewById(R.id.fragment_training_class_assessment_no_connection_device_layout).performClick();
        // Empty permission and result arrays model a request that ended without an answer; the
        // screen must then show an alert titled Permission.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void declinedBluetoothIsNotAskedForAgain() {
        // With the adapter off, the search tap asks to enable Bluetooth first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        openClassAssessment();
        activity.findViewById(R.id.fragment_training_class_assessment_no_connection_device_layout).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // The request comes back cancelled; after that no second request may be started, so the
        // next started activity for result is null.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void slotsReportGoodStrokesAsGoodAndPoorAsPoor() {
        // This kit has no compressions or breaths set.
        ManikinSensor resting = kit("Kit 1", 1).advertise();
        ManikinSensor breathing = kit("Kit 2", 2).breathSensor(true).advertise();
        ManikinSensor pressing = kit("Kit 3", 3).advertise();
        openClassAssessment();
        connect(resting, breathing, pressing);
        done();
        breathing.breaths(500, 0, 1);
        pressing.compressions(55, 110, 0);
        start();

        // Three slots: a good compression and a good breath show green.
        TestHost.pass(Duration.ofSeconds(5));
        View slotC = activity.findViewById(R.id.fragment_start_cpr_training_slot_c_frame_layout);
        // With three kits, slot C's three-color id layout is INVISIBLE.
        assertEquals(View.INVISIBLE, slotC.findViewById(R.id.fragment_cpr_training_slot_three_color_id_layout).getVisibility());
        // Both colors are resolved to ARGB ints so they compare directly with getCurrentTextColor.
        int green = ContextCompat.getColor(app, R.color.green_90), red = ContextCompat.getColor(app, R.color.hs_90);
        // Slot C shows kit 3's compressions and slot B kit 2's breaths, both green.
        assertEquals(green, shortcutColor(R.id.fragment_start_cpr_training_c_student_type_textview));
        assertEquals(green, shortcutColor(R.id.fragment_start_cpr_training_b_student_type_textview));

        // Kit 3 drops out; two slots: a weak breath shows red.
        pressing.dropLink();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Breath volume drops from 500 to 250, which slot B must show red.
        breathing.breaths(250, 0, 1);
        TestHost.pass(Duration.ofSeconds(5));
        assertFalse(slotC.isShown());
        assertEquals(red, shortcutColor(R.id.fragment_start_cpr_training_b_student_type_textview));
    }

    @Test
    public void sixSlotViewJudgesInfantBreathsInTheInfantRange() {
        // Only the first kit gets another model string and a breath sensor; with four kits the
        // six-slot view is used, and its message is read from slot A.
        ManikinSensor baby = kit("Baby", 1).model("ABY02A").breathSensor(true).advertise();
        ManikinSensor[] kits = {baby, kit("Kit 2", 2).advertise(), kit("Kit 3", 3).advertise(), kit("Kit 4", 4).advertise()};
        openClassAssessment();
        connect(kits);
        done();
        baby.breaths(480, 0, 1); // 60 on the infant scale (50 to 70 is good)
        start();

        TestHost.pass(Duration.ofSeconds(5));
        TextView message = activity.findViewById(R.id.fragment_start_cpr_training_slot_a_frame_layout)
                .findViewById(R.id.fragment_cpr_training_slot_six_msg_state_textview);
        assertEquals(app.getString(R.string.Msg_Good), message.getText().toString());
    }

    // ---- the user's steps

    /** A calibrated stand-in kit (LED feedback, no breath sensor) with a serial the manikin info can show. */
    private static ManikinSensor kit(String name, int number) {
        // The kit number ends both the address and the serial, so numbers 1 to 9 give distinct
        // one-digit last fields.
        return new ManikinSensor(name, "C0:FF:EE:00:00:0" + number).serial("HS00000000" + number)
                .breathCalibration(2500).breathSensor(false).led();
    }

    /** Starts the app's main screen and taps the Training tab's CPR tile. */
    private void openClassAssessment() {
        // setup() takes the activity through create, start and resume to visible, so its views can
        // be clicked right away.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fragment_training_main_cpr_training_layout).performClick();
        // Gives the screen 200 ms to switch before views are looked up.
        TestHost.pass(Duration.ofMillis(200));
    }

    /** Searches for kits and taps each one in the scan list, waiting until it has connected. */
    private void connect(ManikinSensor... kits) {
        activity.findViewById(R.id.fragment_training_class_assessment_no_connection_device_layout).performClick();
        ListView scan = activity.findViewById(R.id.fragment_training_class_assessment_device_listview);
        // Waits until every kit is in the scan list first, because row returns -1 for a kit not
        // yet listed.
        assertTrue(TestHost.waitFor(() -> Arrays.stream(kits).allMatch(kit -> row(scan, kit) >= 0), CONNECT_TIMEOUT));
        // Kits are tapped one at a time; each must be connected and the pending connection over
        // before the next tap, since taps are not taken while one is pending.
        for (ManikinSensor kit : kits) {
            tapRow(scan, row(scan, kit));
            assertTrue(TestHost.waitFor(() -> kit.isConnected() && scanDone(scan), CONNECT_TIMEOUT));
        }
    }

    /** The pending connection has ended (the row taps are taken again). */
    private static boolean scanDone(ListView scan) {
        // getRequestConnectionState is true while a connection is pending, so the negation means
        // taps are taken again.
        return !((BleDeviceScanAdapter) scan.getAdapter()).getRequestConnectionState();
    }

    private static int row(ListView scan, ManikinSensor kit) {
        // Linear search by device equality; a missing adapter returns -1, which keeps waitFor
        // polling.
        for (int i = 0; scan.getAdapter() != null && i < scan.getAdapter().getCount(); i++) {
            if (((ScanResult) scan.getAdapter().getItem(i)).getDevice().equals(kit.getDevice())) {
                return i;
            }
        }
        return -1;
    }

    private void done() {
        // Leaves the search view for the connected list; start() needs it.
        activity.findViewById(R.id.fragment_training_class_assessment_search_done_textview).performClick();
        TestHost.pass(Duration.ofMillis(100));
    }

    /** Swipe menu Rename on a connected kit's row, then the new student name. */
    private void renameStudent(int position, String name) {
        ListView connected = activity.findViewById(R.id.fragment_training_class_assessment_after_connection_connect_device_listview);
        // Rename is found by its text inside the row's view tree; position is the child index
        // among rows currently laid out.
        findText(connected.getChildAt(position), app.getString(R.string.Rename)).performClick();
        TestHost.pass(Duration.ofMillis(100));
        // The latest alert is the rename dialog that the tap opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.fragment_student_name_edit_dialog_name_edittextview)).setText(name);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The new name must then appear among the list's texts.
        assertTrue(texts(connected).contains(name));
    }

    private void start() {
        // Starting must leave StartCprTrainingFragment in the fragment manager within 200 ms.
        activity.findViewById(R.id.fragment_training_class_assessment_start_button).performClick();
        TestHost.pass(Duration.ofMillis(200));
        assertTrue(fragment(StartCprTrainingFragment.class) != null);
    }

    /** Scrolls the row into view and taps it. */
    private static void tapRow(ListView list, int position) {
        // setSelection scrolls; after the pass the list holds views only for visible rows, so the
        // child index is position minus the first visible position: position 5 with row 3 first
        // gives child 2.
        list.setSelection(position);
        TestHost.pass(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Lets simulated time pass (kits' frames, the session) until done holds. */
    private static boolean passUntil(BooleanSupplier done, Duration max) {
        // Checks done before each step; a 20 s limit allows up to 200 steps of 100 ms.
        for (long ms = 0; ms < max.toMillis() && !done.getAsBoolean(); ms += 100) {
            TestHost.pass(Duration.ofMillis(100));
        }
        // Checked once more, so a condition met on the last step still counts.
        return done.getAsBoolean();
    }

    private static void clickDialog(int which) {
        // Only the latest alert dialog is pressed; older dialogs are left as they are.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        TestHost.pass(Duration.ofMillis(100));
    }

    // ---- what the screens and the databases show

    private boolean calibrationShown() {
        // Both must hold: a BreathCalibrationFragment still in the manager while its container is
        // hidden counts as not shown.
        return fragment(BreathCalibrationFragment.class) != null
                && activity.findViewById(R.id.activity_main_calibration_fragment_layout).isShown();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Returns the first fragment of the type in the activity's own manager; child fragments
        // are not searched.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int shortcutColor(int id) {
        // The color as an ARGB int, compared with colors resolved through ContextCompat.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** The total count a slot shows in its view for two kits. */
    private static int count(View slot) {
        String total = ((TextView) slot.findViewById(R.id.fragment_cpr_training_slot_total_count_two_textview)).getText().toString();
        // Text that is not only digits reads as 0, so a slot that has shown no total yet still
        // compares.
        return total.matches("\\d+") ? Integer.parseInt(total) : 0;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // StartApp.collectTexts fills the list passed to it from the view tree.
        StartApp.collectTexts(view, texts);
        return texts;
    }

    private static View findText(View view, String text) {
        // contentEquals compares against a CharSequence, so styled text matches too; the search is
        // depth-first and the first match wins, null when none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows saved since there were before rows, newest first. */
    private List<StudentMainDbHelper> newResults(int before) throws Exception {
        List<StudentMainDbHelper> all = savedResults();
        // Rows come newest first, so with 7 rows now and 5 before, subList(0, 2) returns the two
        // new rows.
        return all.subList(0, all.size() - before);
    }

    private List<StudentMainDbHelper> savedResults() throws Exception {
        // All main result rows, newest first as newResults expects.
        return query(() -> StudentDataManager.getInstance(app).getStudentMainRoomDb().studentMainDao().getAllStudentMainDb());
    }

    private List<StudentDetailDbbHelper> savedCycles(int key) throws Exception {
        // Only the cycle rows stored under the given main row key.
        return query(() -> StudentDataManager.getInstance(app).getStudentDetailRoomDb().studentDetailDao().getAllStudentDetailDb(key));
    }

    /** Room refuses the main thread, so a query runs on its own thread. */
    private static <T> T query(Supplier<T> query) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // If the query throws, the thread ends without setting result and null is returned.
        Thread thread = new Thread(() -> result.set(query.get()));
        thread.start();
        // join waits for the thread, so result is set before it is read.
        thread.join();
        return result.get();
    }

    private static <T> T only(List<T> list) {
        // Fails unless the list holds exactly one entry, then returns it.
        assertEquals(1, list.size());
        return list.get(0);
    }
}
