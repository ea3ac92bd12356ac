package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.standin.ManikinSensor;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The kit setup screens a connection opens through MainActivity's ACTION_GATT_CONNECTED routing
 * (breath calibration, colour id, universal manikin model) or the Link tab's device info opens
 * (compression calibration), each on a stand-in kit, ending in what the kit holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class KitSetupScreensTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:08";
    private static final String SERIAL = "SN0000008";

    /**
     * Kept so closeApp can run the lifecycle down and a test can call recreate on it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() {
        TestHost.bindBleServices(TestHost.setUp());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One second passes after setup before each test body runs.
        TestHost.pass(Duration.ofSeconds(1));
    }

    @After
    public void closeApp() {
        // Runs pause, stop and destroy in lifecycle order.
        controller.pause().stop().destroy();
    }

    @Test
    public void breathCalibrationSavesCalibrationToKit() {
        // With breathSensor(true), the connection opens breath calibration; connect waits until
        // its skip link is visible.
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).serial(SERIAL).breathSensor(true).advertise();
        connect(kit, () -> shown(R.id.fragment_breath_calibration_skip_calibration_textview));

        // After the breaths are fed and 15 s pass, the state line shows CaliConfirm and Save can
        // be tapped.
        kit.breaths(600, 0, 6);
        TestHost.pass(Duration.ofSeconds(15));
        assertEquals(activity.getString(R.string.CaliConfirm), text(R.id.fragment_breath_calibrationb_breath_state_textview));
        tap(R.id.fragment_breath_calibration_save_button);

        // The view model's device info records the calibration; the kit receives it rounded down
        // to a multiple of ten by integer division, so 537 would arrive as 530.
        BleDeviceInfoModel model = ViewModelProviders.of(activity).get(BleDeviceViewModel.class).getBluetoothAdeviceMutableLiveData().getValue();
        assertTrue(model.breathSensorCalibrationState && model.breathCalibration > 0);
        assertEquals(model.breathCalibration / 10 * 10, kit.getBreathCalibration());
        // Saving closes the screen.
        assertFalse(shown(R.id.fragment_breath_calibration_save_button));
    }

    @Test
    public void breathCalibrationResetThenSkipAfterConfirm() {
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).serial(SERIAL).breathSensor(true).advertise();
        connect(kit, () -> shown(R.id.fragment_breath_calibration_skip_calibration_textview));
        kit.breaths(600, 0, 6);
        TestHost.pass(Duration.ofSeconds(15));

        // Reset discards the breaths already taken: Save hides and the prompt goes back to
        // TakeBreath.
        tap(R.id.fragment_breath_calibration_reset_button);
        assertFalse(shown(R.id.fragment_breath_calibration_save_button));
        assertEquals(activity.getString(R.string.TakeBreath), text(R.id.fragment_breath_calibrationb_breath_state_textview));

        // Skip asks first. The negative answer keeps the screen; the positive answer leaves it
        // with the kit still connected and no calibration written.
        tap(R.id.fragment_breath_calibration_skip_calibration_textview);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown(R.id.fragment_breath_calibration_skip_calibration_textview));
        tap(R.id.fragment_breath_calibration_skip_calibration_textview);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown(R.id.fragment_breath_calibration_skip_calibration_textview));
        assertTrue(kit.isConnected());
        assertNull(kit.getWritten(ManikinSensor.CALIBRATION));
    }

    @Test
    public void breathCalibrationBackDisconnectsUncalibratedKit() {
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).serial(SERIAL).breathSensor(true).advertise();
        connect(kit, () -> shown(R.id.fragment_breath_calibration_back_imagebutton));

        // Back on an uncalibrated kit disconnects it and writes nothing.
        tap(R.id.fragment_breath_calibration_back_imagebutton);
        assertFalse(kit.isConnected());
        assertNull(kit.getWritten(ManikinSensor.CALIBRATION));
    }

    @Test
    public void colorIdAssignsColourAndNumberToKit() {
        // A kit with colour id and buzzer opens the colour-id entry screen, and the app writes
        // byte 1 to the buzzer within 5 s of connecting.
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).serial(SERIAL).colorId(0, 0).buzzer().advertise();
        connect(kit, () -> shown(R.id.fragment_color_id_entry_next_button));
        assertTrue(TestHost.waitFor(() -> kit.getWritten(ManikinSensor.BUZZER) != null, Duration.ofSeconds(5)));
        assertArrayEquals(new byte[] {1}, kit.getWritten(ManikinSensor.BUZZER));

        // Next opens selection; colour 0 is picked, then any visible child of the number list
        // whose text is 3.
        tap(R.id.fragment_color_id_entry_next_button);
        tap(R.id.fragment_color_id_selecting_id_0_imageview);
        RecyclerView numbers = activity.findViewById(R.id.fragment_color_id_selecting_number_recyclerview);
        for (int i = 0; i < numbers.getChildCount(); i++) {
            if (((TextView) numbers.getChildAt(i)).getText().toString().equals("3")) {
                numbers.getChildAt(i).performClick();
            }
        }
        // Two seconds pass before Assign; after it the kit holds the pair 1, 3 and the assigned
        // screen shows 3.
        TestHost.pass(Duration.ofSeconds(2));
        tap(R.id.fragment_color_id_selecting_assign_button);

        assertArrayEquals(new byte[] {1, 3}, kit.getWritten(ManikinSensor.COLOR_ID));
        assertEquals("3", text(R.id.fragment_color_id_assigned_number_textview));
        // Done closes the assigned screen.
        tap(R.id.fragment_color_id_assigned_done_button);
        assertFalse(shown(R.id.fragment_color_id_assigned_done_button));
    }

    @Test
    public void colorIdChangeOpensAtTheKitsNumber() {
        // colorIdChange opens selection on a kit that already holds 2 and 5.
        ManikinSensor kit = colorIdChange();

        RecyclerView numbers = activity.findViewById(R.id.fragment_color_id_selecting_number_recyclerview);
        // LinearSnapHelper finds the child nearest the list's centre, which must show the kit's
        // number, 5; assigning with nothing changed writes 2, 5 back.
        View centred = new LinearSnapHelper().findSnapView(numbers.getLayoutManager());
        assertEquals("5", ((TextView) centred).getText().toString());
        tap(R.id.fragment_color_id_selecting_assign_button);
        assertArrayEquals(new byte[] {2, 5}, kit.getWritten(ManikinSensor.COLOR_ID));
    }

    @Test
    public void recreatedMainScreenStartsOverWithoutTheKitScreens() {
        colorIdChange();

        // recreate yields a new activity instance, so the field is replaced; the kit screens are
        // not restored, training main is shown, and the bottom navigation is back on button 0.
        activity = controller.recreate().get();
        TestHost.pass(Duration.ofSeconds(1));
        assertFalse(shown(R.id.fragment_color_id_selecting_assign_button));
        assertTrue(shown(R.id.fragment_training_main_cpr_training_layout));
        assertEquals(R.id.navigation_button_0, ((BottomNavigationView) activity.findViewById(R.id.activity_main_bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void colorIdCancelReturnsToEntryAndSkipGoesOnToBreathCalibration() {
        // With both colour id and breath sensor, the entry screen comes first.
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).serial(SERIAL).colorId(0, 0).buzzer().breathSensor(true).advertise();
        connect(kit, () -> shown(R.id.fragment_color_id_entry_skip_textview));

        tap(R.id.fragment_color_id_entry_next_button);
        // Back from selection returns to the entry screen, whose skip link then opens breath
        // calibration without writing a colour id.
        tap(R.id.fragment_color_id_selecting_back_imagebutton);
        tap(R.id.fragment_color_id_entry_skip_textview);
        assertTrue(shown(R.id.fragment_breath_calibration_skip_calibration_textview));
        assertNull(kit.getWritten(ManikinSensor.COLOR_ID));
        tap(R.id.fragment_breath_calibration_skip_calibration_textview);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void univModelChoiceWritesModelAndKitResets() {
        // A universal-model kit of model UU02UU opens the universal model screen.
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).model("UU02UU").serial(SERIAL).univModel().advertise();
        connect(kit, () -> shown(R.id.fragment_univ_model_calibration_litte_anne_layout));

        // Choosing a model row and confirming writes the single byte 13 to UNIV_MODEL, and one
        // second later the kit is disconnected.
        tap(R.id.fragment_univ_model_calibration_litte_anne_layout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[] {13}, kit.getWritten(ManikinSensor.UNIV_MODEL));
        TestHost.pass(Duration.ofSeconds(1));
        assertFalse(kit.isConnected());
    }

    @Test
    public void univModelRowsFollowFirmwareAndBackDisconnectsUnknownKit() {
        // Firmware 2.2.5 brings the update prompt first, so connect waits for a dialog, and
        // declining it continues to the model screen.
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).model("UU02UU").firmware("2.2.5").serial(SERIAL).univModel().advertise();
        connect(kit, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(DialogInterface.BUTTON_NEGATIVE); // no firmware update now

        // At this firmware one model row is shown and two others are hidden.
        assertTrue(shown(R.id.fragment_univ_model_calibration_litte_junior_qcpr_layout));
        assertFalse(shown(R.id.fragment_univ_model_calibration_bt_layout));
        assertFalse(shown(R.id.fragment_univ_model_calibration_actar_layout));
        // Back without a choice disconnects the kit and writes no model.
        tap(R.id.fragment_univ_model_calibration_back_imagebutton);
        TestHost.pass(Duration.ofSeconds(1));
        assertFalse(kit.isConnected());
        assertNull(kit.getWritten(ManikinSensor.UNIV_MODEL));
    }

    @Test
    public void compressionCalibrationWritesPiezoTable() {
        // Compression calibration is reached only through the Link tab's device info for this kit.
        ManikinSensor kit = babyKit();
        openCompressionCalibration();
        // Closing before any stroke hides the screen and writes no table.
        tap(R.id.fragment_compression_calibration_close_imagebutton);
        assertFalse(shown(R.id.fragment_compression_calibration_reset_textview));
        assertNull(kit.getWritten(ManikinSensor.PIEZO_USER));

        openCompressionCalibration();
        // After 4 s of strokes the calibration ends without a tap: a table is written with its
        // second byte above zero, and the screen closes.
        kit.compressions(30, 120, 0);
        TestHost.pass(Duration.ofSeconds(4));
        byte[] table = kit.getWritten(ManikinSensor.PIEZO_USER);
        assertNotNull(table);
        assertTrue(table[1] > 0);
        assertFalse(shown(R.id.fragment_compression_calibration_reset_textview));

        // The kit rests before the screen is reopened; init followed by confirm writes a table of
        // 20 zero bytes.
        kit.rest();
        openCompressionCalibration();
        tap(R.id.fragment_compression_calibration_init_textview);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[20], kit.getWritten(ManikinSensor.PIEZO_USER));
    }

    @Test
    public void compressionCalibrationResetStartsOver() {
        ManikinSensor kit = babyKit();
        // The reference table comes from a clean, even calibration.
        byte[] first = calibrateEvenly(kit);

        openCompressionCalibration();
        // Deeper strokes, a pause, then Reset; the even strokes that follow must give the
        // reference table, so nothing before Reset counts.
        kit.compressions(45, 120, 0);
        TestHost.pass(Duration.ofMillis(1500));
        kit.rest();
        TestHost.pass(Duration.ofMillis(300));
        tap(R.id.fragment_compression_calibration_reset_textview);
        kit.compressions(30, 120, 0);
        TestHost.pass(Duration.ofSeconds(4));
        assertArrayEquals(first, kit.getWritten(ManikinSensor.PIEZO_USER));
    }

    @Test
    public void compressionCalibrationTakesTheLastStrokesOwnPeak() {
        ManikinSensor kit = babyKit();
        byte[] even = calibrateEvenly(kit);

        openCompressionCalibration();
        // No pause or reset separates the deep strokes from the even ones, yet the table equals
        // the even one, so only the last strokes' peak counts.
        kit.compressions(45, 120, 0);
        TestHost.pass(Duration.ofMillis(1500));
        kit.compressions(30, 120, 0);
        TestHost.pass(Duration.ofSeconds(4));
        assertArrayEquals(even, kit.getWritten(ManikinSensor.PIEZO_USER));
    }

    /** Calibrates with even 30 mm strokes and returns the table the kit was sent; the kit then rests. */
    private byte[] calibrateEvenly(ManikinSensor kit) {
        // The table is read after 4 s of strokes, and the strokes are stopped with rest only after
        // it is read.
        openCompressionCalibration();
        kit.compressions(30, 120, 0);
        TestHost.pass(Duration.ofSeconds(4));
        byte[] table = kit.getWritten(ManikinSensor.PIEZO_USER);
        kit.rest();
        return table;
    }

    /** A kit coloured 2, numbered 5, connected and its notice answered; the Link tab's colour id change opened on it. */
    private ManikinSensor colorIdChange() {
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).serial(SERIAL).colorId(2, 5).buzzer().advertise();
        // Connecting ends in a notice dialog, which connect waits for; the positive answer
        // dismisses it before the Link tab is opened.
        connect(kit, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        openDeviceInfo();
        // The colour-id button in device info opens the selection screen.
        tap(R.id.fragment_link_device_info_device_color_id_button_textview);
        return kit;
    }

    /** A BabyBuddy kit (no breath module), connected and its notice answered. */
    private ManikinSensor babyKit() {
        // With piezo set and no breath sensor, connecting ends in a notice dialog rather than a
        // setup screen.
        ManikinSensor kit = new ManikinSensor("Kit 1", ADDRESS).model("NIB200").firmware("2.0.2").serial(SERIAL).piezo().advertise();
        connect(kit, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        return kit;
    }

    /** Link tab, the connected kit, its compression calibration. */
    private void openCompressionCalibration() {
        openDeviceInfo();
        // The compression-calibration button in the kit's device info.
        tap(R.id.fragment_link_device_info_device_como_calibration_button_textview);
    }

    /** Link tab, the connected kit's device info. */
    private void openDeviceInfo() {
        ((BottomNavigationView) activity.findViewById(R.id.activity_main_bottom_navigation)).setSelectedItemId(R.id.navigation_button_1);
        // If the connected-devices list is missing or hidden the tap is skipped; otherwise its
        // first row is tapped to open device info.
        TestHost.pass(Duration.ofMillis(500));
        ListView connected = activity.findViewById(R.id.fragment_link_search_device_connected_listview);
        if (connected != null && connected.isShown()) {
            connected.performItemClick(connected.getChildAt(0), 0, 0);
            TestHost.pass(Duration.ofMillis(500));
        }
    }

    private void connect(ManikinSensor kit, BooleanSupplier routed) {
        // routed is polled for up to 10 s until the connection reaches the expected screen or
        // dialog, and then 300 ms more pass.
        activity.connectBleDevice(kit.getDevice());
        assertTrue(TestHost.waitFor(routed, Duration.ofSeconds(10)));
        TestHost.pass(Duration.ofMillis(300));
    }

    private boolean shown(int id) {
        // isShown also requires every ancestor to be visible, and an id with no view counts as not
        // shown.
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        // Asserting shown first makes a test fail at the missing screen instead of clicking a
        // hidden view.
        assertTrue(shown(id));
        activity.findViewById(id).performClick();
        TestHost.pass(Duration.ofMillis(300));
    }

    private void answer(int button) {
        // Only the latest alert dialog is answered, and it must still be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        TestHost.pass(Duration.ofMillis(300));
    }
}
