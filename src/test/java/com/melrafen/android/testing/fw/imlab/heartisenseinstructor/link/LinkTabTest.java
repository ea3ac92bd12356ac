/*
 * Exercises the Link tab end to end with simulated kits and the app's real BLE services, bound
 * before MainActivity is created. Each test makes kits advertise, then searches, connects and
 * checks what the tab shows and what reached the kit. Simulated time passes through TestHost.pass
 * after every step. connect also waits in real time through TestHost.waitFor, because the services
 * use their own threads. Helpers read rows only from the list children currently laid out.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.MainActivity;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.TestHost;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.standin.ManikinSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Link tab on stand-in kits, through MainActivity and the real ble.BleServiceA..F: search,
 * connect, the connected list, kit info, rename, disconnect, a lost link, and two rules of the BLE
 * services (calibration check, slot of the compression calibration model).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class LinkTabTest {

    /**
     * This is the real-time limit for each connect, handed to TestHost.waitFor.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

    private Application app;
    private MainActivity activity;

    @Before
    public void startOnLinkTab() {
        app = TestHost.setUp();
        // The services must be bound before the activity is built, so its bindService calls
        // receive their binders.
        TestHost.bindBleServices(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This tab button opens the Link tab, and the 500 ms below let it lay out.
        activity.findViewById(R.id.navigation_button_1).performClick();
        TestHost.pass(Duration.ofMillis(500));
    }

    @Test
    public void connectsFoundKitsIntoSlotsAAndB() {
        // Kits advertise from creation, so the search below finds both; the scan list shows them
        // in the order they were found.
        ManikinSensor anne1 = kit("Anne 1", 1);
        ManikinSensor anne2 = kit("Anne 2", 2);
        search();
        assertEquals(Arrays.asList("Anne 1", "Anne 2"), texts(scanList(), R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview));

        connect(anne1);
        connect(anne2);
        // Done closes the search and shows the connected list.
        click(R.id.fragment_link_search_device_scan_done_textview);

        // Slots are handed out in connection order: the first kit connected takes A and the second
        // takes B.
        assertEquals(Arrays.asList("A Anne 1", "B Anne 2"), connectedRows());
        assertTrue(anne1.isConnected() && anne2.isConnected());
        // The main view flipper is back on its first child once the search is done.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.activity_main_view_flipper)).getDisplayedChild());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** A refused search goes back to the tab's page, not on to "Searching…" with no scan. */
    @Test
    public void searchAsksForPermissionsThenBluetoothThenLocation() {
        ManikinSensor anne1 = kit("Anne 1", 1);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search();
        // The refused permission is the first one requested, and the search button stays visible
        // instead of moving on to the scan.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.findViewById(R.id.fragment_link_search_connect_button).isShown());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search();
        connect(anne1);
        click(R.id.fragment_link_search_device_scan_done_textview);
        // The second kit starts advertising only now, so it is found only by the final search.
        kit("Anne 2", 2);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Clearing earlier starts ensures the next check sees only the intent this search started.
        shadowOf(activity).clearNextStartedActivities();
        search();
        // With the adapter off, the search asks to enable it through an activity started for
        // result, and the connected list is unchanged.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(Arrays.asList("A Anne 1"), connectedRows());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both location providers off, the search shows an alert dialog instead of scanning.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        search();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("A Anne 1"), connectedRows());

        // GPS alone being on is enough for the search to proceed.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        search();
        // Only the second kit is listed, since the first is already connected.
        assertEquals(Arrays.asList("Anne 2"), texts(scanList(), R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview));
    }

    @Test
    public void tappingAKitShowsItsInfo() {
        // The setters chain on the kit, and each one changes what the kit reports once connected.
        ManikinSensor anne1 = kit("Anne 1", 1).serial("201900042").firmware("2.2.8").battery(64);
        search();
        connect(anne1);
        click(R.id.fragment_link_search_device_scan_done_textview);

        tapConnected("Anne 1");

        assertEquals("Anne 1", text(R.id.fragment_link_device_info_device_name_textview));
        assertEquals("A", text(R.id.fragment_link_device_info_student_type_textview));
        assertEquals("Laerdal", text(R.id.fragment_link_device_info_manikin_manufacture_textview));
        // The kit number shown is the model code followed by the serial, split after its fourth
        // digit.
        assertEquals("UU02AN 2019 00042", text(R.id.fragment_link_device_info_device_kit_number_textview));
        assertEquals("Anne", text(R.id.fragment_link_device_info_device_manikin_textview));
        assertEquals("2.2.8", text(R.id.fragment_link_device_info_device_kit_software_state_textview));
        assertEquals("64%", text(R.id.fragment_link_device_info_device_battery_textview));

        click(R.id.fragment_link_device_info_back_imagebutton);
        // Going back leaves the connected list as it was.
        assertEquals(Arrays.asList("A Anne 1"), connectedRows());
    }

    @Test
    public void renameFromTheSwipeMenuReachesTheKit() {
        ManikinSensor anne1 = kit("Anne 1", 1);
        search();
        connect(anne1);
        click(R.id.fragment_link_search_device_scan_done_textview);

        // Menu index 0 is rename.
        swipeMenu("Anne 1", 0);
        rename("Bob");

        // The new name reaches the kit itself, not just the row.
        assertEquals("Bob", anne1.getNickname());
        assertEquals(Arrays.asList("A Bob"), connectedRows());
    }

    @Test
    public void renameWithThePencilReachesTheKit() {
        ManikinSensor anne1 = kit("Anne 1", 1);
        search();
        connect(anne1);
        click(R.id.fragment_link_search_device_scan_done_textview);
        tapConnected("Anne 1");

        click(R.id.fragment_link_device_info_device_name_edit_imagebutton);
        rename("Carla");

        assertEquals("Carla", anne1.getNickname());
        assertEquals("Carla", text(R.id.fragment_link_device_info_device_name_textview));
    }

    @Test
    public void disconnectFromTheSwipeMenuRemovesTheRow() {
        ManikinSensor anne1 = kit("Anne 1", 1);
        ManikinSensor anne2 = kit("Anne 2", 2);
        search();
        connect(anne1);
        connect(anne2);
        click(R.id.fragment_link_search_device_scan_done_textview);

        // Menu index 1 is disconnect, which first asks for confirmation.
        swipeMenu("Anne 1", 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(500));

        assertFalse(anne1.isConnected());
        assertTrue(anne2.isConnected());
        assertEquals(Arrays.asList("B Anne 2"), connectedRows());
        // The confirmation is still the latest alert, so disconnecting opened no further dialog.
        assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLostLinkIsReportedAndItsRowGoes() {
        ManikinSensor anne1 = kit("Anne 1", 1);
        search();
        connect(anne1);
        click(R.id.fragment_link_search_device_scan_done_textview);

        // The kit drops the link on its side, and the 500 ms let the app notice.
        anne1.dropLink();
        TestHost.pass(Duration.ofMillis(500));

        assertEquals(activity.getString(R.string.connection_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(connectedRows().isEmpty());
    }

    /** An unset breath sensor (0xFFFF, read ×10) does not count as calibrated in any of A..F. */
    @Test
    public void kitsWithUnsetBreathSensorsAskForCalibrationInEverySlot() {
        List<ManikinSensor> kits = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Six kits fill slots A to F, and each reports the same breath calibration value.
            kits.add(kit("Kit " + i, i).breathCalibration(0xFFFF * 10));
        }
        search();
        for (ManikinSensor kit : kits) {
            connect(kit);
            // After each connect the breath calibration screen must show. Skipping asks for
            // confirmation, which is accepted before the next kit is connected.
            View skip = activity.findViewById(R.id.fragment_breath_calibration_skip_calibration_textview);
            assertTrue(kit.getNickname() + " was taken as calibrated", skip != null && skip.isShown());
            skip.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestHost.pass(Duration.ofMillis(300));
        }
        click(R.id.fragment_link_search_device_scan_done_textview);
        // All six kits end in their own slots, in connection order.
        assertEquals(Arrays.asList("A Kit 1", "B Kit 2", "C Kit 3", "D Kit 4", "E Kit 5", "F Kit 6"), connectedRows());
    }

    /** B..F post the compression-calibrated model to their own slot's LiveData, so slot A keeps its kit. */
    @Test
    public void compressionCalibrationInSlotsBToFLeavesSlotAItsKit() {
        List<ManikinSensor> kits = new ArrayList<>();
        kits.add(kit("Anne A", 1));
        for (int i = 2; i <= 6; i++) {
            // 'A' + i - 1 gives 'B' for i = 2, up to 'F' for i = 6, so each name ends in its
            // expected slot letter.
            kits.add(kit("Buddy " + (char) ('A' + i - 1), i).model("NIB200").firmware("2.0.2").piezo());
        }
        search();
        for (ManikinSensor kit : kits) {
            connect(kit);
        }
        click(R.id.fragment_link_search_device_scan_done_textview);

        // subList(1, 6) holds the five kits in slots B to F, skipping the kit in A.
        for (ManikinSensor buddy : kits.subList(1, 6)) {
            tapConnected(buddy.getNickname());
            click(R.id.fragment_link_device_info_device_como_calibration_button_textview);
            // The kit feeds compressions, and 6 s pass before it rests. A written PIEZO_USER value
            // shows the calibration reached the kit.
            buddy.compressions(40, 100, 0);
            TestHost.pass(Duration.ofSeconds(6));
            buddy.rest();
            assertNotNull(buddy.getNickname() + " not calibrated", buddy.getWritten(ManikinSensor.PIEZO_USER));
            click(R.id.fragment_link_device_info_back_imagebutton);
        }

        // The kit in A keeps its name and slot after all five calibrations.
        assertEquals(Arrays.asList("A Anne A", "B Buddy B", "C Buddy C", "D Buddy D", "E Buddy E", "F Buddy F"), connectedRows());
    }

    /** A calibrated kit with colour ID and a known model, advertising; n gives its address. */
    private static ManikinSensor kit(String name, int n) {
        // n becomes the last byte of the address as two hex digits, so n = 10 gives 0A; n also
        // feeds the serial and the colour ID.
        return new ManikinSensor(name, String.format("C0:FF:EE:00:00:%02X", n)).model("UU02AN").serial("20190000" + n)
                .battery(90).breathCalibration(2500).breathSensor(true).colorId(n, n).advertise();
    }

    private void search() {
        // One second lets the scan report the advertising kits into the scan list.
        click(R.id.fragment_link_search_connect_button);
        TestHost.pass(Duration.ofSeconds(1));
    }

    /** Taps the kit in the scan list and waits until it is connected and the app has it in a slot. */
    private void connect(ManikinSensor kit) {
        // The row count taken before the tap makes the wait require a new connected row, not one
        // already there.
        int before = connectedList().getAdapter().getCount();
        tapRow(scanList(), R.id.fragment_training_class_assessment_device_listview_cell_device_name_textview, kit.getNickname());
        assertTrue(kit.getNickname() + " not connected", TestHost.waitFor(
                () -> kit.isConnected() && connectedList().getAdapter().getCount() > before, CONNECT_TIMEOUT));
        // The extra 300 ms let screens opened by the connection settle before the next step.
        TestHost.pass(Duration.ofMillis(300));
    }

    private void tapConnected(String name) {
        tapRow(connectedList(), R.id.fragment_link_connected_device_cell_student_name_textview, name);
        TestHost.pass(Duration.ofMillis(300));
    }

    /** Swipes the kit's row open and taps the menu button at index (0 rename, 1 disconnect). */
    private void swipeMenu(String name, int index) {
        ListView list = connectedList();
        View row = row(list, R.id.fragment_link_connected_device_cell_student_name_textview, name);
        // The swipe starts 50 px inside the list's right edge and moves 40 px left every 10 ms,
        // lifting at 400 px after 120 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 50;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 40 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // After the menu opens, the row's second child holds the menu buttons, and index picks one
        // of them.
        TestHost.pass(Duration.ofMillis(100));
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
        TestHost.pass(Duration.ofMillis(300));
    }

    /** Types the name into the open rename dialog and confirms. */
    private void rename(String name) {
        // The rename dialog is found through its fragment tag, so it must be open before this is
        // called.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EDIT_DEVICE_NAME")).getDialog();
        ((EditText) dialog.findViewById(R.id.fragment_device_name_edit_dialog_name_edittextview)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(300));
    }

    /** The connected list's rows as "slot-letter name", as far as it is on screen. */
    private List<String> connectedRows() {
        // Time passes first so that pending list updates are drawn; a hidden list counts as empty.
        TestHost.pass(Duration.ofMillis(100));
        if (!connectedList().isShown()) {
            return new ArrayList<>();
        }
        List<String> letters = texts(connectedList(), R.id.fragment_link_connected_device_cell_type_textview);
        List<String> names = texts(connectedList(), R.id.fragment_link_connected_device_cell_student_name_textview);
        List<String> rows = new ArrayList<>();
        // Letters and names are paired by position in the laid-out rows.
        for (int i = 0; i < names.size(); i++) {
            rows.add(letters.get(i) + " " + names.get(i));
        }
        return rows;
    }

    private ListView scanList() {
        return activity.findViewById(R.id.fragment_link_search_device_scan_listview);
    }

    private ListView connectedList() {
        return activity.findViewById(R.id.fragment_link_search_device_connected_listview);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // getChildCount covers only rows currently laid out, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // An unknown row fails the test at once.
        throw new AssertionError("no row " + text);
    }

    private static void tapRow(ListView list, int id, String text) {
        View row = row(list, id, text);
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item click listener as a tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by 300 ms for the screen to react.
        TestHost.pass(Duration.ofMillis(300));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
