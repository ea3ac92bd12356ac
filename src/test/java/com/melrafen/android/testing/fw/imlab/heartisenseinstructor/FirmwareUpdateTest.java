package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration.UnivModelCalibrationFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.dfu.DfuService;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.standin.ManikinSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Firmware update on connect: the prompt, the DFU command, DfuActivity and Nordic's DfuService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestHost.TABLET)
public class FirmwareUpdateTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:09";

    private Application app;
    private ManikinSensor kit;
    private MainActivity main;

    /** A universal kit with firmware 2.2.6 connects; MainActivity asks whether to update it. */
    private AlertDialog connectOldUniversalKit() {
        // The host is set up and BLE services are bound before MainActivity is built; the returned
        // Application is kept for getString and for the started-service checks.
        app = TestHost.setUp();
        TestHost.bindBleServices(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With this model, firmware and universal-model flag, connecting ends in the update
        // prompt; the wait allows up to 10 s for it to appear.
        kit = new ManikinSensor("Kit 9", ADDRESS).model("UU02UU").firmware("2.2.6").univModel().dfu(false).advertise();
        main.connectBleDevice(kit.getDevice());
        assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, Duration.ofSeconds(10)));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Firmup_alarm_title), shadowOf(prompt).getTitle().toString());
        return prompt;
    }

    @Test
    public void oldFirmwareIsUpdatedAfterOk() {
        // After OK and 1.1 s, the kit must have received the single byte 1 on its DFU
        // characteristic, and MainActivity must have started DfuActivity and be finishing.
        connectOldUniversalKit().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.pass(Duration.ofMillis(1100));
        assertArrayEquals(new byte[] {1}, kit.getWritten(ManikinSensor.DFU));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DfuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The kit restarted into its bootloader ("IMLAB"): DfuActivity finds it and starts DfuService on the zip.
        DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, next).setup().get();
        TestHost.pass(Duration.ofSeconds(1));
        // Among all services the app started, the DfuService one carries the raw firmware resource
        // id and the kit's address.
        Intent service = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(DfuService.class.getName())).findFirst().get();
        assertEquals(R.raw.uu02uu_ota_v2_2_7_2021_04_16, service.getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0));
        assertEquals(ADDRESS, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));

        // The library reports progress by local broadcasts: started at 0 %, 42 %, then completed.
        progress(0);
        progress(42);
        assertEquals(View.VISIBLE, dfu.findViewById(R.id.activity_dfu_progress_layout).getVisibility());
        assertEquals(42, ((ProgressBar) dfu.findViewById(R.id.activity_dfu_fw_update_state_progress_bar)).getProgress());
        assertEquals("42%", ((TextView) dfu.findViewById(R.id.activity_dfu_fw_update_state_textview)).getText().toString());
        progress(DfuBaseService.PROGRESS_COMPLETED);
        assertEquals(View.VISIBLE, dfu.findViewById(R.id.activity_dfu_fw_update_done_layout).getVisibility());
        assertEquals(View.INVISIBLE, dfu.findViewById(R.id.activity_dfu_progress_layout).getVisibility());

        // Done starts MainActivity again and finishes DfuActivity.
        dfu.findViewById(R.id.activity_dfu_fw_update_done_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(dfu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dfu.isFinishing());
    }

    @Test
    public void cancelContinuesToKitSetup() {
        // Cancel writes nothing to DFU and starts no activity; after 1.1 s the main flipper shows
        // child 1, which holds the universal-model calibration fragment.
        connectOldUniversalKit().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.pass(Duration.ofMillis(1100));
        assertNull(kit.getWritten(ManikinSensor.DFU));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.activity_main_view_flipper)).getDisplayedChild());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("CALIBRATION_FRAGMENT") instanceof UnivModelCalibrationFragment);
    }

    @Test
    public void kitInTheWrongModeEndsInTheUpdateError() {
        // No MainActivity here: a kit advertising the name IMLAB is present, DfuActivity is
        // started with the cube command string, and after 7 s the done layout shows text beginning
        // "Update Error".
        app = TestHost.setUp();
        new ManikinSensor("Kit 9", ADDRESS).advertise("IMLAB");
        Intent cube = new Intent(app, DfuActivity.class).putExtra(DfuActivity.FW_VERSION_PATH, app.getString(R.string.dfu_cmd_cube));
        DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, cube).setup().get();
        TestHost.pass(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, dfu.findViewById(R.id.activity_dfu_fw_update_done_layout).getVisibility());
        assertTrue(((TextView) dfu.findViewById(R.id.activity_dfu_update_textview)).getText().toString().startsWith("Update Error"));
    }

    private void progress(int value) {
        // Sends a BROADCAST_PROGRESS intent with the kit address and the value as EXTRA_DATA, then
        // passes 100 ms before the views are read.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS).putExtra(DfuBaseService.EXTRA_DATA, value));
        TestHost.pass(Duration.ofMillis(100));
    }
}
