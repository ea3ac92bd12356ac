/*
 * Hosts every screen of the app in one activity and owns up to six Bluetooth LE kit connections,
 * held in service slots A to F. Fragments report what the user did by calling back with a
 * SYSTEM_ENUMS value. The matching callback stores that value in the tab's state field, and a
 * change-manager method swaps the content fragment to match. A ViewFlipper lays overlays above the
 * tabs: child 1 holds calibration, color and model fragments, child 2 holds PDF creation and child
 * 3 holds onboarding. GATT broadcasts, received only while the activity is resumed, start
 * calibration or a firmware update after a kit connects, and report lost links.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceA;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceB;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceC;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceD;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceF;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration.BreathCalibrationFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration.CompressionCalibrationFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration.UnivModelCalibrationFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.colorid.ColorIdMainFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.CreateCertificagtionPdfFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.CreatePdfFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.DataFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.data.DataResultFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.SYSTEM_ENUMS;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.link.LinkDeviceInfoFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.link.LinkFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.onboard.OnBoardViewPagerAdapter;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings.AppVersionFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings.LocalHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings.PatientMultipleTypesFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings.ScoreCalculatoinFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.settings.SettingsFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training.CprTrainingFeedResultFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training.StartCprTrainingFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training.TrainingClassAssessmentFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training.TrainingMainFragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceViewModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.CprTrainingFeedResultFragmentDataModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;
import com.rd.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements one callback interface for each hosted fragment. Each fragment is created with this
 * activity passed in, and its callback is how control comes back here to change screens or to
 * reach a kit's service. Adding a fragment that calls back means adding its interface here and a
 * change-manager case for the enum values it sends.
 */
public class MainActivity extends FragmentActivity implements TrainingMainFragment.ITrainingMainFragment, TrainingClassAssessmentFragment.ITrainingClassAssessmentFragment,
        StartCprTrainingFragment.IStartCprTrainingFragment, CprTrainingFeedResultFragment.ICprTrainingFeedResultFragment, BreathCalibrationFragment.IBreatchCalibration,
        ColorIdMainFragment.IColorIdMainFragment, LinkFragment.ILInkFragmnet, LinkDeviceInfoFragment.ILinkDeviceInfoFragment, DataFragment.IDataFragment, DataResultFragment.IDataResultFragment,
        CreatePdfFragment.ICreatePdfFragment, CreateCertificagtionPdfFragment.ICreateCertificationPdfFragment, SettingsFragment.ISettingsFragment,
        PatientMultipleTypesFragment.IPatientMultipleTypesFragment, ScoreCalculatoinFragment.IScoreCalculatoinFragment, AppVersionFragment.IAppVersionFragment,
        UnivModelCalibrationFragment.IUnivModelCalibrationFragment, CompressionCalibrationFragment.ICompressionCalibrationFragment {

    /**
     * Intent action names and extra keys. The receiver below compares actions with equals on the
     * full string and reads extras by these exact keys, so any sender must use the same constants,
     * not copies of the text.
     */
    public final static String CONNECTION_DATA = "com.melrafen.bluetooth.le.CONNECTION_DATA";
    public final static String DATA_TYPE = "com.melrafen.bluetooth.le.DATA_TYPE";
    public final static String COLOR_ID_SUPPORT_DATA = "com.melrafen.bluetooth.le.COLOR_ID_DATA";
    public final static String COLOR_UNIV_MODEL_DATA = "com.melrafen.bluetooth.le.UNIV_MODEL_DATA";
    public final static String BREATH_ARRAY_DATA = "com.melrafen.bluetooth.le.BREATH_ARRAY_DATA";
    public final static String COMPRESS_ARRAY_DATA = "com.melrafen.bluetooth.le.COMPRESS_ARRAY_DATA";
    public final static String TIME_STEP = "com.melrafen.bluetooth.le.TIME_STEP";
    public final static String DFU_STATE_DATA = "com.melrafen.bluetooth.le.DFU_STATE_DATA";
    /**
     * The connected intent carries the slot id under ACTION_GATT_CONNECTED_ID and the kit's
     * capabilities under the support and DFU keys above. The disconnected intent carries only the
     * slot id, under ACTION_GATT_DISCONNECTED_ID.
     */
    public final static String ACTION_GATT_CONNECTED = "com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_CONNECTED_ID = "com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_ID";
    public final static String ACTION_GATT_CONNECTED_BREATH = "com.melrafen.bluetooth.le.ACTION_GATT_CONNECTED_BREATH";
    public final static String ACTION_GATT_DISCONNECTED = "com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_DISCONNECTED_ID = "com.melrafen.bluetooth.le.ACTION_GATT_DISCONNECTED_ID";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.melrafen.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_NOTIFY_A = "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_A";
    public final static String ACTION_DATA_NOTIFY_B = "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_B";
    public final static String ACTION_DATA_NOTIFY_C = "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_C";
    public final static String ACTION_DATA_NOTIFY_D = "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_D";
    public final static String ACTION_DATA_NOTIFY_E = "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_E";
    public final static String ACTION_DATA_NOTIFY_F = "com.melrafen.bluetooth.le.ACTION_DATA_NOTIFY_F";
    public final static String ACTION_DATA_READ = "com.melrafen.bluetooth.le.ACTION_DATA_READ";

    /**
     * GATT service and characteristic UUID strings, public so other classes can refer to them.
     * Most are full 36-character UUIDs, but the serial number and firmware entries hold only eight
     * hex digits, so code comparing against them must not expect a full UUID.
     */
    public final static String UUID00_01_DeviceManufacturerName = "00002a29-0000-1000-8000-00805f9b34fb";
    public final static String UUID01_SensorService = "f000feea-6865-6172-7469-73656e7365ae";
    public final static String UUID01_01_LedFeedBackControl = "f000feed-6865-6172-7469-73656e7365ae";
    public final static String UUID01_01_SensorNotificationConnection = "f000feec-6865-6172-7469-73656e7365ae";
    public final static String UUID01_01_SensorNotificationDistance = "f000feeb-6865-6172-7469-73656e7365ae";
    public final static String UUID02_01_DeviceName = "f0001111-6865-6172-7469-73656e7365ae";
    public final static String UUID02_02_Calibration = "f0001112-6865-6172-7469-73656e7365ae";
    public final static String UUID02_03_DeviceModelNumber = "00002a24-0000-1000-8000-00805f9b34fb";
    public final static String UUID02_04_DeviceSerialNumber = "00002a25";
    public final static String UUID02_05_DeviceFirmware = "00002a26";
    public final static String UUID02_06_DeviceBattery = "00002a19-0000-1000-8000-00805f9b34fb";
    public final static String UUID02_07_ColorNumber = "f0001113-6865-6172-7469-73656e7365ae";
    public final static String UUID02_08_PiezoCalibration = "f0001114-6865-6172-7469-73656e7365ae";
    public final static String UUID02_09_UnivModelChange = "f0001115-6865-6172-7469-73656e7365ae";
    public final static String UUID02_10_PizeoUserCalibration = "f0001116-6865-6172-7469-73656e7365ae";
    public final static String UUID03_01_DFU_UUID = "f0000001-6865-6172-7469-73656e7365ae";
    public final static String UUID03_01_CUBE_DFU_UUID = "00000001-0000-1000-8000-00805f9b34fb";
    public final static String UUID04_01_ALERT_UUID = "00001525-0000-1000-8000-00805f9b34fb";
    //FIELD
    private int bottomNavigationState = 0;
    /**
     * The current screen of each tab. Reselecting a tab, pressing back and the change managers all
     * read and rewrite these fields. training_enums also marks a run in progress: while it equals
     * TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING, tab switching is refused, color and breath
     * calibration are not opened on connect, and a lost link shows the connection-lost dialog.
     */
    private SYSTEM_ENUMS training_enums;
    private SYSTEM_ENUMS link_enums;
    private SYSTEM_ENUMS data_enums;
    private SYSTEM_ENUMS settings_enums;
    /**
     * Holds which PDF action is running. It is set before a creation fragment starts and read when
     * that fragment's result callback arrives, to choose between viewing the file and sending it.
     */
    private SYSTEM_ENUMS pdf_enums;
    /**
     * The device of the most recent connect request. A slot's service binds asynchronously, so
     * onServiceConnected reads this field later to know which address to connect. A second request
     * made before that bind completes replaces it.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Set just before bindService so that onServiceConnected knows which slot field receives the
     * binder. Every bind in this class uses the same ServiceConnection, so this field is the only
     * thing that tells the callbacks apart.
     */
    private int bleServiceConnectionState = 0; //0 : A, 1 : B, 2 : C, 3 : D, 4 : E, 5 : F
    /**
     * One bound service per kit slot; slot ids 0 to 5 map to A to F throughout the class. A null
     * field means that slot has never been bound. A non-null field can still belong to a kit that
     * has since disconnected, which connectBleDevice checks through the service's connection
     * state.
     */
    private BleServiceA bleServiceA;
    private BleServiceB bleServiceB;
    private BleServiceC bleServiceC;
    private BleServiceD bleServiceD;
    private BleServiceE bleServiceE;
    private BleServiceF bleServiceF;
    /**
     * Becomes true the first time any slot's service connects. onDestroy unbinds only when it is
     * true, because unbindService on a connection that was never bound throws
     * IllegalArgumentException.
     */
    private boolean bleServiceInitState = false;
    private BottomNavigationView bottomNavigationView;
    /**
     * Child 0 holds the tab content and bottom bar, child 1 the calibration container, child 2 the
     * PDF creation container and child 3 onboarding. onBackPressed and the overlay callbacks
     * switch on these indexes, so the layout order must stay the same.
     */
    private ViewFlipper viewFlipper;
    private BreathCalibrationFragment breathCalibrationFragment;
    private TrainingMainFragment trainingMainFragment;
    //트레이닝 점수 결과 프래그먼트.
    private CprTrainingFeedResultFragment cprTrainingFeedResultFragment;
    /**
     * The per-student results from the last training run. Its size decides whether the result list
     * screen is shown or skipped: with zero or one entry, back steps go straight to the class
     * assessment screen.
     */
    private ArrayList<CprTrainingFeedResultFragmentDataModel> cprTrainingFeedResultFragmentDataModelArrayList;
    //트레이닝 클래스 평가 프래그먼트.
    private TrainingClassAssessmentFragment trainingClassAssessmentFragment;
    //Color Frgmnet
    private ColorIdMainFragment colorIdMainFragment;
    //CPR Start 프래그먼트.
    private StartCprTrainingFragment startCprTrainingFragment;
    //트레이닝 결과 데이터 프래그먼트.
    private DataResultFragment cprTrainingDataResultFragment;
    /**
     * The database key and helper for the training result detail screen. They are taken from the
     * first training result or from the result-list callback, and passed to DataResultFragment
     * when TRAINING_MAIN_FRAGMENT_RESULT_DETAIL is shown.
     */
    private int cprTrainingDataResultMainDbKey;
    private StudentMainDbHelper cprTrainingDataResultStudentMainDbHelper;

    /**
     * Returned as is by getCheckStartTrainingState.
     */
    private boolean startTrainingState = false;
    //Link Fragment
    private LinkFragment linkFragment;
    private LinkDeviceInfoFragment linkDeviceInfoFragment;
    /**
     * The last device model handed over by a link, calibration or color callback. Reselecting the
     * Link tab and a color-ID assignment pass it back to the link change manager, so the
     * device-info screen reopens on the same kit.
     */
    private BleDeviceInfoModel linkBleDeviceInfoModel;
    //DataFragment
    private DataFragment dataFragment;
    private DataResultFragment dataResultFragment;
    /**
     * The key and helper for the Data tab's result screen, stored by iDataFragment and read by the
     * data change manager when DATA_MAIN_RESULT_FRAGMENT_MAIN is shown.
     */
    private int dataResultMainDbKey;
    private StudentMainDbHelper dataResultStudentMainDbHelper;
    //SettingsFragment
    private SettingsFragment settingsFragment;
    private PatientMultipleTypesFragment patientMultipleTypesFragment;
    private ScoreCalculatoinFragment scoreCalculatoinFragment;
    //CompressionCalibrationFragment
    private CompressionCalibrationFragment compressionCalibrationFragment;

    private boolean dfuSate = false;
    /**
     * Whether each slot accepted sensor notifications when training started. startSensorNotify
     * fills these flags and StartCprTrainingFragment receives them, so only kits that are actually
     * streaming appear in the run.
     */
    private boolean studentAconnection = false;
    private boolean studentBconnection = false;
    private boolean studentCconnection = false;
    private boolean studentDconnection = false;
    private boolean studentEconnection = false;
    private boolean studentFconnection = false;

    //univModel
    private UnivModelCalibrationFragment univModelCalibrationFragment;

    //OnBoard
    private RelativeLayout onBoardMainLayout;
    private Button onBoardSkipButton, onBoaroNexButton;
    private PageIndicatorView pageIndicatorView;
    /**
     * The onboarding pager, its page dots and its two buttons are styled for each page by
     * onPageChangeListener.
     */
    private ViewPager onBoardViewPager;
    /**
     * The index of the onboarding page now shown, updated in onPageSelected. The Next button uses
     * it to decide between advancing one page and closing onboarding.
     */
    private int onBoardPageIndex = 0;

    //WaitLayout
    private TextView waitTextView;
    /**
     * A wait overlay shown while a PDF is being built and hidden again in the PDF result
     * callbacks, whether or not a file was produced.
     */
    private RelativeLayout waitLayout;

    /**
     * Registers the connection, disconnection and services-discovered actions only. The data
     * notify and read actions are not added, so those broadcasts never reach this receiver;
     * services-discovered intents arrive but match no branch and do nothing.
     */
    private static IntentFilter gattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        return intentFilter;
    }

    /**
     * Reacts to kit connect and disconnect events sent by the BLE services. On connect it reads
     * the kit's capabilities and either starts a firmware update or opens the right setup overlay.
     * On disconnect it closes that slot's service and warns the user when the link was not dropped
     * on request.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with equals on this value, so an intent without an action
            // would fail here before any branch runs.
            final String action = intent.getAction();
            if (action.equals(ACTION_GATT_CONNECTED)) {
                Log.i("Connection", "Connect");
                // All five extras default to 0 when missing. A bare connected intent is therefore
                // treated as slot A with no DFU, no universal model and no color ID, which leads
                // to breathCalibrationSet(0, 0).
                int id = intent.getIntExtra(ACTION_GATT_CONNECTED_ID, 0);
                int colorIdSupport = intent.getIntExtra(COLOR_ID_SUPPORT_DATA, 0);
                int breathSupport = intent.getIntExtra(ACTION_GATT_CONNECTED_BREATH, 0);
                int univModelSupport = intent.getIntExtra(COLOR_UNIV_MODEL_DATA, 0);
                int dfuStateValue = intent.getIntExtra(DFU_STATE_DATA, 0);
                // A DFU state of 0 means no firmware work, so setup goes on. Values other than 0
                // to 5 match no branch and the event is ignored.
                if (dfuStateValue == 0) {
                    if (univModelSupport == 0) {
                        // The setup screen is chosen from the capability flags. Example:
                        // univModelSupport 0 and colorIdSupport 1 opens color ID assignment;
                        // colorIdSupport 0 or 2 goes to the breath check with breathSupport as its
                        // state; any other colorIdSupport value opens nothing.
                        if(colorIdSupport == 0)
                            breathCalibrationSet(id, breathSupport);
                        else if (colorIdSupport == 1)
                            colorIdCalibrationSet(id);
                        else if(colorIdSupport == 2)
                            breathCalibrationSet(id, breathSupport);
                    } else { //Univ Model
                        // Any non-zero universal-model flag takes priority over the color ID flag
                        // and opens model selection.
                        univModelCalibrationSet(id);
                    }

                } else if (dfuStateValue == 1) {
                    // States 1 and 2 start the update at once without asking, naming a firmware
                    // archive in the app for DfuActivity to load.
                    dfuCommandSend("app_dfu_buddy_6.zip", id);
                } else if (dfuStateValue == 2) {
                    dfuCommandSend("app_dfu_prompt_6.zip", id);
                } else if (dfuStateValue == 3) {
                    // States 3, 4 and 5 ask first. Each dialog differs only in the command string
                    // resource it sends when confirmed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // Not cancelable, so the user must press one of the two buttons. Touching
                    // outside or pressing back cannot dismiss the dialog and leave the kit with
                    // neither an update nor a setup screen.
                    builder.setTitle(R.string.Firmup_alarm_title)
                            .setMessage(R.string.Firmup_alarm_auto)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            // The listener uses id, univModelSupport,
                                            // colorIdSupport and breathSupport from the enclosing
                                            // onReceive call. They are locals never reassigned, so
                                            // Java lets the anonymous class capture them.
                                            dfuCommandSend(getString(R.string.dfu_cmd_uu0), id);
                                        }
                                    })
                            .setNegativeButton(R.string.Action_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            /** Action for 'Cancel' Button */
                                            if (univModelSupport == 0) {
                                                // Declining the update runs the same capability
                                                // branch as DFU state 0, so the kit still gets its
                                                // color, model or breath setup.
                                                if (colorIdSupport == 0)
                                                    breathCalibrationSet(id, breathSupport);
                                                else if (colorIdSupport == 1)
                                                    colorIdCalibrationSet(id);
                                                else if (colorIdSupport == 2)
                                                    breathCalibrationSet(id, breathSupport);
                                            } else { //Univ Model
                                                univModelCalibrationSet(id);
                                            }
                                        }
                                    });
                    builder.show();

                } else if (dfuStateValue == 4) {
                    // Same flow as state 3, but the confirmed command is the dfu_cmd_uup string
                    // resource.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.Firmup_alarm_title)
                            .setMessage(R.string.Firmup_alarm_auto)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            dfuCommandSend(getString(R.string.dfu_cmd_uup), id);
                                        }
                                    })
                            .setNegativeButton(R.string.Action_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            /** Action for 'Cancel' Button */
                                            if (univModelSupport == 0) {
                                                if (colorIdSupport == 0)
                                                    breathCalibrationSet(id, breathSupport);
                                                else if (colorIdSupport == 1)
                                                    colorIdCalibrationSet(id);
                                                else if (colorIdSupport == 2)
                                                    breathCalibrationSet(id, breathSupport);
                                            } else { //Univ Model
                                                univModelCalibrationSet(id);
                                            }
                                        }
                                    });
                    builder.show();

                } else if (dfuStateValue == 5) {
                    Log.d("MainActivity", "DFU : dfustate == 5");
                    // Same flow as state 3, but the confirmed command is the dfu_cmd_cube string
                    // resource.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.Firmup_alarm_title)
                            .setMessage(R.string.Firmup_alarm_auto)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            dfuCommandSend(getString(R.string.dfu_cmd_cube), id);
                                        }
                                    })
                            .setNegativeButton(R.string.Action_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            /** Action for 'Cancel' Button */
                                            if (univModelSupport == 0) {
                                                if (colorIdSupport == 0)
                                                    breathCalibrationSet(id, breathSupport);
                                                else if (colorIdSupport == 1)
                                                    colorIdCalibrationSet(id);
                                                else if (colorIdSupport == 2)
                                                    breathCalibrationSet(id, breathSupport);
                                            } else { //Univ Model
                                                univModelCalibrationSet(id);
                                            }
                                        }
                                    });
                    builder.show();

                }

            } else if (action.equals(ACTION_GATT_DISCONNECTED)) {
                // The disconnected slot id defaults to 0, so an intent without the extra is
                // applied to slot A.
                int id = intent.getIntExtra(ACTION_GATT_DISCONNECTED_ID, 0);
                if (id == 0) { //A
                    Log.i("ServiceA", "Disconnect");
                    if (bleServiceA != null) {
                        // close() runs before the request check for every disconnect, whether
                        // expected or not. The slot field stays non-null, so connectBleDevice can
                        // later reuse this bound service by calling connect on it.
                        bleServiceA.close();
                        // The warning dialog is shown only when the service reports that it did
                        // not request the disconnect. Disconnects started through disconnectDevice
                        // are therefore expected to pass silently, provided the service records
                        // them.
                        if (!bleServiceA.getRequestDisconnect())
                            showDisconnectionDialog();
                    }
                } else if (id == 1) { //B
                    if (bleServiceB != null) {
                        bleServiceB.close();
                        if (!bleServiceB.getRequestDisconnect())
                            showDisconnectionDialog();
                    }
                } else if (id == 2) { //C
                    if (bleServiceC != null) {
                        bleServiceC.close();
                        if (!bleServiceC.getRequestDisconnect())
                            showDisconnectionDialog();
                    }
                } else if (id == 3) { //D
                    if (bleServiceD != null) {
                        bleServiceD.close();
                        if (!bleServiceD.getRequestDisconnect())
                            showDisconnectionDialog();
                    }
                } else if (id == 4) { //E
                    if (bleServiceE != null) {
                        bleServiceE.close();
                        if (!bleServiceE.getRequestDisconnect())
                            showDisconnectionDialog();
                    }
                } else if (id == 5) { //F
                    if (bleServiceF != null) {
                        bleServiceF.close();
                        if (!bleServiceF.getRequestDisconnect())
                            showDisconnectionDialog();
                    }
                }
            }
        }
    };

    /**
     * Chooses the wording by whether a training run is in progress. Both dialogs only inform the
     * user: their OK button does nothing beyond dismissing.
     */
    private void showDisconnectionDialog() {
        if (training_enums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Title_connectionLost)
                    .setMessage(R.string.Text_connectionLost)
                    .setCancelable(false).setPositiveButton(getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                        }
                    });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.connection_failed)
                    .setMessage(R.string.connection_failed_text)
                    .setCancelable(false).setPositiveButton(getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Gives a scanned device to the first usable slot, checked in order A to F. A slot is used if
     * it was never bound, in which case it is bound now and connected later in onServiceConnected,
     * or if it is bound but not connected, in which case connect is called at once. Example: A
     * connected and B bound but idle means B.connect. With all six connected the request is
     * dropped without notice.
     */
    public void connectBleDevice(final BluetoothDevice device) {
        bluetoothDevice = device;
        // A Handler made without a Looper argument binds to the calling thread's looper, so this
        // must be called on a thread that has one, such as the main thread. The 200 ms delay runs
        // the slot search after the caller returns.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // BLE Connetion start
                if (bleServiceA == null) {
                    // The slot number must be recorded before bindService, because
                    // onServiceConnected reads it to decide which field receives the binder.
                    bleServiceConnectionState = 0;
                    Intent connectionService = new Intent(MainActivity.this, BleServiceA.class);
                    bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
                } else if (bleServiceA != null && !bleServiceA.getBleDeviceInfoModel().connectionState) {
                    bleServiceA.connect(device.getAddress());
                } else if (bleServiceB == null) {
                    bleServiceConnectionState = 1;
                    Intent connectionService = new Intent(MainActivity.this, BleServiceB.class);
                    bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
                } else if (bleServiceB != null && !bleServiceB.getBleDeviceInfoModel().connectionState) {
                    bleServiceB.connect(device.getAddress());
                } else if (bleServiceC == null) {
                    bleServiceConnectionState = 2;
                    Intent connectionService = new Intent(MainActivity.this, BleServiceC.class);
                    bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
                } else if (bleServiceC != null && !bleServiceC.getBleDeviceInfoModel().connectionState) {
                    bleServiceC.connect(device.getAddress());
                } else if (bleServiceD == null) {
                    bleServiceConnectionState = 3;
                    Intent connectionService = new Intent(MainActivity.this, BleServiceD.class);
                    bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
                } else if (bleServiceD != null && !bleServiceD.getBleDeviceInfoModel().connectionState) {
                    bleServiceD.connect(device.getAddress());
                } else if (bleServiceE == null) {
                    bleServiceConnectionState = 4;
                    Intent connectionService = new Intent(MainActivity.this, BleServiceE.class);
                    bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
                } else if (bleServiceE != null && !bleServiceE.getBleDeviceInfoModel().connectionState) {
                    bleServiceE.connect(device.getAddress());
                } else if (bleServiceF == null) {
                    bleServiceConnectionState = 5;
                    Intent connectionService = new Intent(MainActivity.this, BleServiceF.class);
                    bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
                } else if (bleServiceF != null && !bleServiceF.getBleDeviceInfoModel().connectionState) {
                    bleServiceF.connect(device.getAddress());
                }
            }
        }, 200);
    }


    /**
     * One connection object serves all six service classes, which is why bleServiceConnectionState
     * must name the slot being bound. If two binds overlap, both callbacks read the latest value.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Records that at least one bind succeeded, so onDestroy knows it may unbind.
            bleServiceInitState = true;
            // Each case casts the binder to its own class's LocalBinder. The slot number and the
            // service class bound for it in connectBleDevice must match, or the cast throws
            // ClassCastException.
            switch (bleServiceConnectionState) {
                case 0:
                    Log.i("BLE", "ServiceA Connection");
                    // The service is reached directly through its local binder, so every later
                    // call in this class runs in-process on the service object.
                    bleServiceA = ((BleServiceA.LocalBinder) iBinder).getService();
                    // A failed initialize finishes the activity, since no kit can be handled
                    // without a working service.
                    if (!bleServiceA.initialize(MainActivity.this)) {
                        finish();
                    }
                    // Connects to the address saved by connectBleDevice. The bind itself only
                    // makes the service available; this call starts the actual kit connection.
                    bleServiceA.connect(bluetoothDevice.getAddress());
                    break;
                case 1:
                    Log.i("BLE", "ServiceB Connection");
                    bleServiceB = ((BleServiceB.LocalBinder) iBinder).getService();
                    if (!bleServiceB.initialize(MainActivity.this)) {
                        finish();
                    }
                    bleServiceB.connect(bluetoothDevice.getAddress());
                    break;
                case 2:
                    Log.i("BLE", "ServiceC Connection");
                    bleServiceC = ((BleServiceC.LocalBinder) iBinder).getService();
                    if (!bleServiceC.initialize(MainActivity.this)) {
                        finish();
                    }
                    bleServiceC.connect(bluetoothDevice.getAddress());
                    break;
                case 3:
                    Log.i("BLE", "ServiceC Connection");
                    bleServiceD = ((BleServiceD.LocalBinder) iBinder).getService();
                    if (!bleServiceD.initialize(MainActivity.this)) {
                        finish();
                    }
                    bleServiceD.connect(bluetoothDevice.getAddress());
                    break;
                case 4:
                    Log.i("BLE", "ServiceC Connection");
                    bleServiceE = ((BleServiceE.LocalBinder) iBinder).getService();
                    if (!bleServiceE.initialize(MainActivity.this)) {
                        finish();
                    }
                    bleServiceE.connect(bluetoothDevice.getAddress());
                    break;
                case 5:
                    Log.i("BLE", "ServiceC Connection");
                    bleServiceF = ((BleServiceF.LocalBinder) iBinder).getService();
                    if (!bleServiceF.initialize(MainActivity.this)) {
                        finish();
                    }

                    bleServiceF.connect(bluetoothDevice.getAddress());
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Sends an LED feedback color to one kit by slot id. An id outside 0 to 5, or a slot that is
     * not bound, makes the call do nothing.
     */
    public void setLedFeedbackControl(int id, int color) {
        if (id == 0) { //A
            if (bleServiceA != null)
                bleServiceA.setLedFeedBackControl(color);
        } else if (id == 1) { //B
            if (bleServiceB != null)
                bleServiceB.setLedFeedBackControl(color);
        } else if (id == 2) { //C
            if (bleServiceC != null)
                bleServiceC.setLedFeedBackControl(color);
        } else if (id == 3) { //D
            if (bleServiceD != null)
                bleServiceD.setLedFeedBackControl(color);
        } else if (id == 4) { //E
            if (bleServiceE != null)
                bleServiceE.setLedFeedBackControl(color);
        } else if (id == 5) { //F
            if (bleServiceF != null)
                bleServiceF.setLedFeedBackControl(color);
        }
    }

    /**
     * Same routing as the two-argument form, but it also passes a technique value through to the
     * service with the color.
     */
    public void setLedFeedbackControl(int id, int technic, int color) {
        if (id == 0) { //A
            if (bleServiceA != null)
                bleServiceA.setLedFeedBackControl(technic, color);
        } else if (id == 1) { //B
            if (bleServiceB != null)
                bleServiceB.setLedFeedBackControl(technic, color);
        } else if (id == 2) { //C
            if (bleServiceC != null)
                bleServiceC.setLedFeedBackControl(technic, color);
        } else if (id == 3) { //D
            if (bleServiceD != null)
                bleServiceD.setLedFeedBackControl(technic, color);
        } else if (id == 4) { //E
            if (bleServiceE != null)
                bleServiceE.setLedFeedBackControl(technic, color);
        } else if (id == 5) { //F
            if (bleServiceF != null)
                bleServiceF.setLedFeedBackControl(technic, color);
        }
    }


    /**
     * Opens color ID assignment for a newly connected kit. During a training run it does nothing,
     * so a kit reconnecting mid-run does not cover the training screen.
     */
    private void colorIdCalibrationSet(int id) {
        if (training_enums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING)) {
        } else {
            BleDeviceInfoModel bleDeviceInfoModel = null;
            if (id == 0) { //A
                if (bleServiceA != null)
                    bleDeviceInfoModel = bleServiceA.getBleDeviceInfoModel();
            } else if (id == 1) { //B
                if (bleServiceB != null)
                    bleDeviceInfoModel = bleServiceB.getBleDeviceInfoModel();
            } else if (id == 2) { //C
                if (bleServiceC != null)
                    bleDeviceInfoModel = bleServiceC.getBleDeviceInfoModel();
            } else if (id == 3) { //D
                if (bleServiceD != null)
                    bleDeviceInfoModel = bleServiceD.getBleDeviceInfoModel();
            } else if (id == 4) { //E
                if (bleServiceE != null)
                    bleDeviceInfoModel = bleServiceE.getBleDeviceInfoModel();
            } else if (id == 5) { //F
                if (bleServiceF != null)
                    bleDeviceInfoModel = bleServiceF.getBleDeviceInfoModel();
            }

            // A null model means the slot id was out of range or the slot is not bound; then no
            // overlay is opened.
            if (bleDeviceInfoModel != null) {
                // The true flag marks the first-connection path. The same fragment opened from the
                // link tab gets false, and iColorIdMainFragment branches on that flag when it
                // calls back.
                colorIdMainFragment = ColorIdMainFragment.newInstance(this, bleDeviceInfoModel, true);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout, colorIdMainFragment, "COLOR_FRAGMENT").commit();
                viewFlipper.setDisplayedChild(1);
            }
        }

    }

    /**
     * State 0 means the kit reports no breath sensor, state 1 a sensor that is not yet calibrated,
     * and state 2 a calibrated sensor, which needs nothing more. Example: iColorIdMainFragment
     * passes 2 after a calibrated kit finishes color setup, and this method then returns without
     * showing anything.
     */
    private void breathCalibrationSet(int id, int state) {
        if (state == 0) {
            BleDeviceInfoModel bleDeviceInfoModel = null;
            if (id == 0) { //A
                if (bleServiceA != null)
                    bleDeviceInfoModel = bleServiceA.getBleDeviceInfoModel();
            } else if (id == 1) { //B
                if (bleServiceB != null) {
                    bleDeviceInfoModel = bleServiceB.getBleDeviceInfoModel();
                }
            } else if (id == 2) { //C
                if (bleServiceC != null) {
                    bleDeviceInfoModel = bleServiceC.getBleDeviceInfoModel();
                }
            } else if (id == 3) { //D
                if (bleServiceD != null)
                    bleDeviceInfoModel = bleServiceD.getBleDeviceInfoModel();
            } else if (id == 4) { //E
                if (bleServiceE != null)
                    bleDeviceInfoModel = bleServiceE.getBleDeviceInfoModel();
            } else if (id == 5) { //F
                if (bleServiceF != null)
                    bleDeviceInfoModel = bleServiceF.getBleDeviceInfoModel();
            }

            if (bleDeviceInfoModel != null) {
                // Without a breath sensor the user is warned about the missing module, except for
                // Cube_pro manikins, which get no dialog.
                if (!bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube_pro)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Msg_nomoduleShort)
                            .setMessage(R.string.Text_noModule)
                            .setCancelable(false).setPositiveButton(getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                }
                            });
                    builder.show();
                }
            }

        } else if (state == 1) {
            // During a training run calibration cannot be opened, so the user is only told the kit
            // is uncalibrated.
            if (training_enums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Title_noCali)
                        .setMessage(R.string.Text_noCali)
                        .setCancelable(false).setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                            }
                        });
                builder.show();
            } else {
                BleDeviceInfoModel bleDeviceInfoModel = null;
                if (id == 0) { //A
                    if (bleServiceA != null) {
                        bleDeviceInfoModel = bleServiceA.getBleDeviceInfoModel();
                        // Notifications are enabled before the calibration screen opens, so it has
                        // sensor data from the start. iBreathCalibration turns them off again for
                        // every slot when calibration ends.
                        bleServiceA.setSensoreNotify();
                    }

                } else if (id == 1) { //B
                    if (bleServiceB != null) {
                        bleDeviceInfoModel = bleServiceB.getBleDeviceInfoModel();
                        bleServiceB.setSensoreNotify();
                    }
                } else if (id == 2) { //C
                    if (bleServiceC != null) {
                        bleDeviceInfoModel = bleServiceC.getBleDeviceInfoModel();
                        bleServiceC.setSensoreNotify();
                    }
                } else if (id == 3) { //D
                    if (bleServiceD != null) {
                        bleDeviceInfoModel = bleServiceD.getBleDeviceInfoModel();
                        bleServiceD.setSensoreNotify();
                    }
                } else if (id == 4) { //E
                    if (bleServiceE != null) {
                        bleDeviceInfoModel = bleServiceE.getBleDeviceInfoModel();
                        bleServiceE.setSensoreNotify();
                    }
                } else if (id == 5) { //F
                    if (bleServiceF != null) {
                        bleDeviceInfoModel = bleServiceF.getBleDeviceInfoModel();
                        bleServiceF.setSensoreNotify();
                    }
                }

                if (bleDeviceInfoModel != null) {
                    // The true flag tells the fragment this is a first connection. If that
                    // calibration is cancelled and the sensor is still uncalibrated,
                    // iBreathCalibration disconnects the kit.
                    breathCalibrationFragment = BreathCalibrationFragment.newInstance(true, bleDeviceInfoModel, this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout,
                            breathCalibrationFragment, "CALIBRATION_FRAGMENT").commit();
                    viewFlipper.setDisplayedChild(1);
                }
            }
        }
    }

    /**
     * Opens universal model selection for a newly connected kit. The true flag marks the
     * first-connection path, which decides in iUnivModelCalibrationFragment whether cancelling
     * disconnects a kit whose manikin is still Unknown.
     */
    private void univModelCalibrationSet(int id) {
        BleDeviceInfoModel bleDeviceInfoModel = null;
        if (id == 0) { //A
            if (bleServiceA != null)
                bleDeviceInfoModel = bleServiceA.getBleDeviceInfoModel();
        } else if (id == 1) { //B
            if (bleServiceB != null) {
                bleDeviceInfoModel = bleServiceB.getBleDeviceInfoModel();
            }
        } else if (id == 2) { //C
            if (bleServiceC != null) {
                bleDeviceInfoModel = bleServiceC.getBleDeviceInfoModel();
            }
        } else if (id == 3) { //D
            if (bleServiceD != null)
                bleDeviceInfoModel = bleServiceD.getBleDeviceInfoModel();
        } else if (id == 4) { //E
            if (bleServiceE != null)
                bleDeviceInfoModel = bleServiceE.getBleDeviceInfoModel();
        } else if (id == 5) { //F
            if (bleServiceF != null)
                bleDeviceInfoModel = bleServiceF.getBleDeviceInfoModel();
        }

        if (bleDeviceInfoModel != null) {
            // Uses the same CALIBRATION_FRAGMENT tag and container as the breath and compression
            // screens, so it replaces whichever of them is showing.
            univModelCalibrationFragment = UnivModelCalibrationFragment.newInstance(this, bleDeviceInfoModel, true);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout, univModelCalibrationFragment,
                    "CALIBRATION_FRAGMENT").commit();
            viewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Tells one kit to enter update mode, then hands control to DfuActivity. The firmware name
     * travels in the FW_VERSION_NAME extra. An unbound slot or unknown id launches nothing.
     */
    private void dfuCommandSend(final String pathName, int id) {
        dfuSate = true;
        if (id == 0) { //A
            if (bleServiceA != null) {
                Log.i("DFU", "DFU Start");
                // The command goes to the kit first; DfuActivity is started only after the delay
                // below.
                bleServiceA.setDfuCommandSend();
                // The 1000 ms delay gives the kit time to act on the command before the update
                // screen takes over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent connectServiceInent = new Intent(MainActivity.this, DfuActivity.class);
                        connectServiceInent.putExtra("FW_VERSION_NAME", pathName);
                        Log.i("MainActivity", "DFU Start pathName : " + pathName);
                        startActivity(connectServiceInent);
                        // Finishing ends this activity. Its onDestroy then unbinds the shared
                        // service connection, so every kit connection in this activity is given up
                        // for the update.
                        finish();

                    }
                }, 1000);
            }
        } else if (id == 1) { //B
            if (bleServiceB != null) {
                Log.i("DFU", "DFU Start");
                bleServiceB.setDfuCommandSend();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent connectServiceInent = new Intent(MainActivity.this, DfuActivity.class);
                        connectServiceInent.putExtra("FW_VERSION_NAME", pathName);
                        startActivity(connectServiceInent);
                        finish();

                    }
                }, 1000);
            }
        } else if (id == 2) { //C
            if (bleServiceC != null) {
                Log.i("DFU", "DFU Start");
                bleServiceC.setDfuCommandSend();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent connectServiceInent = new Intent(MainActivity.this, DfuActivity.class);
                        connectServiceInent.putExtra("FW_VERSION_NAME", pathName);
                        startActivity(connectServiceInent);
                        finish();

                    }
                }, 1000);
            }
        } else if (id == 3) { //D
            if (bleServiceD != null) {
                Log.i("DFU", "DFU Start");
                bleServiceD.setDfuCommandSend();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent connectServiceInent = new Intent(MainActivity.this, DfuActivity.class);
                        connectServiceInent.putExtra("FW_VERSION_NAME", pathName);
                        startActivity(connectServiceInent);
                        finish();

                    }
                }, 1000);
            }
        } else if (id == 4) { //E
            if (bleServiceE != null) {
                Log.i("DFU", "DFU Start");
                bleServiceE.setDfuCommandSend();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent connectServiceInent = new Intent(MainActivity.this, DfuActivity.class);
                        connectServiceInent.putExtra("FW_VERSION_NAME", pathName);
                        startActivity(connectServiceInent);
                        finish();

                    }
                }, 1000);
            }
        } else if (id == 5) { //F
            if (bleServiceF != null) {
                Log.i("DFU", "DFU Start");
                bleServiceF.setDfuCommandSend();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent connectServiceInent = new Intent(MainActivity.this, DfuActivity.class);
                        connectServiceInent.putExtra("FW_VERSION_NAME", pathName);
                        startActivity(connectServiceInent);
                        finish();

                    }
                }, 1000);
            }
        }
    }

    /**
     * Stores the requested training screen and shows it. The other stateless training callbacks
     * below follow the same two steps.
     */
    @Override
    public void iTrainingMainFragment(SYSTEM_ENUMS training_enums) {
        this.training_enums = training_enums;
        onTrainingFragmentChangeManager(this.training_enums);
    }

    @Override
    public void iTrainingClassAssessmentFragment(SYSTEM_ENUMS training_enums) {
        this.training_enums = training_enums;
        onTrainingFragmentChangeManager(this.training_enums);
    }

    /**
     * Only a connection request is acted on here; any other enum value passed with a device is
     * ignored.
     */
    @Override
    public void iTrainingClassAssessmentFragment(SYSTEM_ENUMS training_enums, BluetoothDevice device) {
        switch (training_enums) {
            case TRAINING_MAIN_REQUEST_BLE_CONNECTION:
                connectBleDevice(device);
                break;
        }
    }

    /**
     * Opens breath calibration for the chosen kit from the class assessment screen, whatever enum
     * is passed. The false flag means cancelling never disconnects the kit.
     */
    @Override
    public void iTrainingClassAssessmentFragment(SYSTEM_ENUMS training_enums, BleDeviceInfoModel bleDeviceInfoModelValue) {
        if (bleDeviceInfoModelValue.deviceId == 0) { //A
            if (bleServiceA != null)
                bleServiceA.setSensoreNotify();
        } else if (bleDeviceInfoModelValue.deviceId == 1) { //B
            if (bleServiceB != null)
                bleServiceB.setSensoreNotify();
        } else if (bleDeviceInfoModelValue.deviceId == 2) { //C
            if (bleServiceC != null)
                bleServiceC.setSensoreNotify();
        } else if (bleDeviceInfoModelValue.deviceId == 3) { //D
            if (bleServiceD != null)
                bleServiceD.setSensoreNotify();
        } else if (bleDeviceInfoModelValue.deviceId == 4) { //E
            if (bleServiceE != null)
                bleServiceE.setSensoreNotify();
        } else if (bleDeviceInfoModelValue.deviceId == 5) { //F
            if (bleServiceF != null)
                bleServiceF.setSensoreNotify();
        }
        // Replacing into the shared calibration container drops any color or model overlay that
        // was there.
        breathCalibrationFragment = BreathCalibrationFragment.newInstance(false, bleDeviceInfoModelValue, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout, breathCalibrationFragment, "CALIBRATION_FRAGMENT").commit();
        viewFlipper.setDisplayedChild(1);
    }

    /**
     * Called when a training run ends. It turns off sensor streams, drops the run screen, keeps
     * the per-student results and shows the next training screen.
     */
    @Override
    public void iStartCprTrainingFragment(SYSTEM_ENUMS syStemEnums, ArrayList<CprTrainingFeedResultFragmentDataModel> trainingDataList) {
        // Stops notifications on every bound slot, not only the kits that took part.
        stopSensorNotify();
        if (startCprTrainingFragment != null) {
            // commitAllowingStateLoss lets this removal go through even if the activity's state
            // has already been saved when the run ends, where commit would throw.
            getSupportFragmentManager().beginTransaction().remove(startCprTrainingFragment).commitAllowingStateLoss();
        }
        startCprTrainingFragment = null;
        cprTrainingFeedResultFragmentDataModelArrayList = trainingDataList;
        training_enums = syStemEnums;
        // The first result's key and helper become the detail-screen source, so a single-student
        // run can open its detail without passing through the result list.
        if (cprTrainingFeedResultFragmentDataModelArrayList.size() > 0) {
            cprTrainingDataResultMainDbKey = trainingDataList.get(0).getMainDbKey();
            cprTrainingDataResultStudentMainDbHelper = trainingDataList.get(0).getStudentMainDbHelper();
        }
        onTrainingFragmentChangeManager(training_enums);
        //네비게이션 뷰 투명도 및 이벤트 핸들링
        bottomNavigationView.setAlpha(1.0f);
        // Restores the bar that the start-training case hid and dimmed.
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the compression calibration overlay. Only BABY_COMP_CALIBRATION_INIT and
     * BABY_COMP_CALIBRATION_OK write results back; any other value just closes it.
     */
    @Override
    public void iCompressionCalibrationFragment(SYSTEM_ENUMS syStemEnums, BleDeviceInfoModel bleDeviceInfoModel) {
        // Returns to the tab content before removing the fragment, so no blank overlay is left
        // showing.
        viewFlipper.setDisplayedChild(0);
        if (compressionCalibrationFragment != null) {
            Log.i("Calibration Fragmnet", "Delete");
            getSupportFragmentManager().beginTransaction().remove(compressionCalibrationFragment).commit();
            compressionCalibrationFragment = null;
        }
        if (bleDeviceInfoModel != null)
            this.linkBleDeviceInfoModel = bleDeviceInfoModel;
        // On these two values the model is dereferenced without a null check, so callers must pass
        // a model with these values.
        if (syStemEnums.equals(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_INIT) || syStemEnums.equals(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_OK)) {
            if (bleDeviceInfoModel.deviceId == 0) {
                if (bleServiceA != null) {
                    // The kit receives the user piezo calibration, its stream is stopped, and the
                    // updated model goes to the slot's LiveData.
                    bleServiceA.setPiezoUserCalibrationData(bleDeviceInfoModel);
                    bleServiceA.deleteSensorNotify();
                    // ViewModelProviders.of(this) returns the activity-scoped instance, so
                    // fragments observing this ViewModel from the same activity receive the new
                    // model.
                    BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                    bleDeviceViewModel.setBluetootAhdeviceMutableLiveData(bleDeviceInfoModel);
                }

            } else if (bleDeviceInfoModel.deviceId == 1) {
                if (bleServiceB != null) {
                    bleServiceB.setPiezoUserCalibrationData(bleDeviceInfoModel);
                    bleServiceB.deleteSensorNotify();
                    BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                    bleDeviceViewModel.setBluetootBhdeviceMutableLiveData(bleDeviceInfoModel);
                }

            } else if (bleDeviceInfoModel.deviceId == 2) {
                if (bleServiceC != null) {
                    bleServiceC.setPiezoUserCalibrationData(bleDeviceInfoModel);
                    bleServiceC.deleteSensorNotify();
                    BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                    bleDeviceViewModel.setBluetootChdeviceMutableLiveData(bleDeviceInfoModel);
                }
            } else if (bleDeviceInfoModel.deviceId == 3) {
                if (bleServiceD != null) {
                    bleServiceD.setPiezoUserCalibrationData(bleDeviceInfoModel);
                    bleServiceD.deleteSensorNotify();
                    BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                    bleDeviceViewModel.setBluetootDhdeviceMutableLiveData(bleDeviceInfoModel);
                }
            } else if (bleDeviceInfoModel.deviceId == 4) {
                if (bleServiceE != null) {
                    bleServiceE.setPiezoUserCalibrationData(bleDeviceInfoModel);
                    bleServiceE.deleteSensorNotify();
                    BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                    bleDeviceViewModel.setBluetootEhdeviceMutableLiveData(bleDeviceInfoModel);
                }
            } else if (bleDeviceInfoModel.deviceId == 5) {
                if (bleServiceF != null) {
                    bleServiceF.setPiezoUserCalibrationData(bleDeviceInfoModel);
                    bleServiceF.deleteSensorNotify();
                    BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                    bleDeviceViewModel.setBluetootFhdeviceMutableLiveData(bleDeviceInfoModel);
                }
            }
        }
    }

    /**
     * Stores the key and helper of the chosen student result so that the training change manager
     * can build the detail screen from them.
     */
    @Override
    public void iCprTrainingFeedResultFragment(SYSTEM_ENUMS syStemEnums, int mainDbKey, StudentMainDbHelper studentMainDbHelper) {
        training_enums = syStemEnums;
        cprTrainingDataResultMainDbKey = mainDbKey;
        cprTrainingDataResultStudentMainDbHelper = studentMainDbHelper;
        onTrainingFragmentChangeManager(training_enums);
    }

    /**
     * Handles requests from the Link tab's main screen: connecting a scanned device, opening a
     * kit's info screen, or starting compression calibration. Any other value is ignored.
     */
    @Override
    public void iLinkFragment(SYSTEM_ENUMS syStemEnums, BluetoothDevice bluetoothDevice, BleDeviceInfoModel bleDeviceInfoModel) {
        switch (syStemEnums) {
            case LINK_MAIN_REQUEST_BLE_CONNECTION:
                connectBleDevice(bluetoothDevice);
                break;
            // The chosen kit is remembered so that reselecting the Link tab can reopen its info
            // screen.
            case LINK_MAIN_DEVICE_INFO_FRAGMENT:
                link_enums = syStemEnums;
                linkBleDeviceInfoModel = bleDeviceInfoModel;
                onLinkFragmentChangeManager(link_enums, bleDeviceInfoModel);
                break;
            case LINK_MAIN_BABY_COMP_CALIBRATION:
                linkBleDeviceInfoModel = bleDeviceInfoModel;
                // Forwarded to the device-info handler, which enables the kit's notifications and
                // opens compression calibration.
                iLinkDeviceInfoFragment(syStemEnums, bleDeviceInfoModel);
                break;
        }
    }

    /**
     * Handles requests from a kit's info screen. Calibration, color and model requests open an
     * overlay. Anything else is treated as a Link tab screen change.
     */
    @Override
    public void iLinkDeviceInfoFragment(SYSTEM_ENUMS syStemEnums, BleDeviceInfoModel bleDeviceInfoModel) {
        // Both calibration kinds enable the kit's notifications before the overlay opens; the
        // value then decides breath or compression calibration.
        if (syStemEnums.equals(SYSTEM_ENUMS.LINK_MAIN_REQUEST_CALIBRATION) ||
                syStemEnums.equals(SYSTEM_ENUMS.LINK_MAIN_BABY_COMP_CALIBRATION)) {
            if (bleDeviceInfoModel.deviceId == 0) { //A
                if (bleServiceA != null)
                    bleServiceA.setSensoreNotify();
            } else if (bleDeviceInfoModel.deviceId == 1) { //B
                if (bleServiceB != null)
                    bleServiceB.setSensoreNotify();
            } else if (bleDeviceInfoModel.deviceId == 2) { //C
                if (bleServiceC != null)
                    bleServiceC.setSensoreNotify();
            } else if (bleDeviceInfoModel.deviceId == 3) { //D
                if (bleServiceD != null)
                    bleServiceD.setSensoreNotify();
            } else if (bleDeviceInfoModel.deviceId == 4) { //E
                if (bleServiceE != null)
                    bleServiceE.setSensoreNotify();
            } else if (bleDeviceInfoModel.deviceId == 5) { //F
                if (bleServiceF != null)
                    bleServiceF.setSensoreNotify();
            }
            // The false flag here means this is not a first connection, so cancelling breath
            // calibration never disconnects the kit.
            if (syStemEnums.equals(SYSTEM_ENUMS.LINK_MAIN_REQUEST_CALIBRATION)) {
                breathCalibrationFragment = BreathCalibrationFragment.newInstance(false, bleDeviceInfoModel, this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout, breathCalibrationFragment, "CALIBRATION_FRAGMENT").commit();
                viewFlipper.setDisplayedChild(1);
            } else {
                // Compression calibration reports back through iCompressionCalibrationFragment,
                // which closes the overlay and stores the result.
                compressionCalibrationFragment = CompressionCalibrationFragment.newInstance(this, bleDeviceInfoModel);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout, compressionCalibrationFragment, "CALIBRATION_FRAGMENT").commit();
                viewFlipper.setDisplayedChild(1);
            }
        } else if (syStemEnums.equals(SYSTEM_ENUMS.LINK_MAIN_REQUEST_COLOR_CHANGE)) {
            // The false flag selects the link-tab path in iColorIdMainFragment, where skip, cancel
            // and done only close the overlay.
            colorIdMainFragment = ColorIdMainFragment.newInstance(this, bleDeviceInfoModel, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout, colorIdMainFragment, "COLOR_FRAGMENT").commit();
            viewFlipper.setDisplayedChild(1);
        } else if (syStemEnums.equals(SYSTEM_ENUMS.LINK_MAIN_REQUEST_MODEL_CHANGE)) {
            if (bleDeviceInfoModel != null) {
                univModelCalibrationFragment = UnivModelCalibrationFragment.newInstance(this, bleDeviceInfoModel, false);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_calibration_fragment_layout, univModelCalibrationFragment,
                        "CALIBRATION_FRAGMENT").commit();
                viewFlipper.setDisplayedChild(1);
            }
        } else {
            // Screen changes are applied only while the Link tab is selected, so a late callback
            // does not replace another tab's content.
            if (bottomNavigationView.getSelectedItemId() == R.id.navigation_button_1) {
                link_enums = syStemEnums;
                onLinkFragmentChangeManager(link_enums, null);
            }
        }
    }

    /**
     * Closes breath calibration, stops every sensor stream and keeps the kit's model for the Link
     * tab.
     */
    @Override
    public void iBreathCalibration(boolean firstConnection, SYSTEM_ENUMS syStemEnums, BleDeviceInfoModel bleDeviceInfoModel) {
        viewFlipper.setDisplayedChild(0);
        if (breathCalibrationFragment != null) {
            Log.i("Calibration Fragmnet", "Delete");
            getSupportFragmentManager().beginTransaction().remove(breathCalibrationFragment).commit();
            breathCalibrationFragment = null;
        }
        // Notifications were turned on for this calibration, and stopping them on all slots leaves
        // no kit streaming once the overlay is gone.
        stopSensorNotify();
        if (bleDeviceInfoModel != null)
            this.linkBleDeviceInfoModel = bleDeviceInfoModel;
        // A kit cancelled out of its first-connection calibration while still uncalibrated is
        // disconnected, so no uncalibrated kit stays connected from that path. Example:
        // firstConnection true, BREATH_CALIBRATION_CANCEL and breathSensorCalibrationState false
        // leads to disconnectDevice.
        if (firstConnection && syStemEnums.equals(SYSTEM_ENUMS.BREATH_CALIBRATION_CANCEL)) {
            if (!bleDeviceInfoModel.breathSensorCalibrationState) {
                disconnectDevice(bleDeviceInfoModel);
            }

        }
    }

    /**
     * Handles the end of color ID assignment. The state flag is true on the first-connection path
     * and false when opened from the link tab. Only on the first-connection path does finishing
     * lead on to the breath check.
     */
    @Override
    public void iColorIdMainFragment(SYSTEM_ENUMS syStemEnums, BleDeviceInfoModel bleDeviceInfoModel, boolean state) {
        if (state) {
            // The step is the state value passed to breathCalibrationSet at the end.
            int step = 0; //0 : 호흡,압박 센서 없음. 1 : 호흡 캘리 안한 상태. 2 : 호흡 캘리 한 상태.
            if (syStemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN)) {
                if (bleDeviceInfoModel != null)
                    linkBleDeviceInfoModel = bleDeviceInfoModel;
                // Refreshes whichever tab is current so it shows the new color, then writes the
                // color to the kit. The overlay itself is not closed here.
                if (bottomNavigationState == 0) {
                    onTrainingFragmentChangeManager(training_enums);
                } else {
                    onLinkFragmentChangeManager(link_enums, linkBleDeviceInfoModel);
                }
                setColorIdvalue(bleDeviceInfoModel);
            } else if (syStemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_SKIP) || syStemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL) || syStemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE)) {
                // Example: a kit with a breath sensor that is not yet calibrated gets step 1, and
                // the overlay stays open. breathCalibrationSet then replaces the color screen with
                // breath calibration in the same container.
                if (bleDeviceInfoModel.breathSensorConnection) {
                    //호흡, 압박센서 있음.
                    if (!bleDeviceInfoModel.breathSensorCalibrationState) {
                        //호흡 캘리 안함 모드
                        step = 1;
                    } else {
                        //호흡 캘리 한상태.
                        viewFlipper.setDisplayedChild(0);
                        if (colorIdMainFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(colorIdMainFragment).commit();
                            colorIdMainFragment = null;
                        }
                        step = 2;
                    }
                } else {
                    //호홉, 압박센서 없음.
                    viewFlipper.setDisplayedChild(0);
                    if (colorIdMainFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(colorIdMainFragment).commit();
                        colorIdMainFragment = null;
                    }
                }
                // With no breath sensor, step stays 0, so the user sees the missing-module warning
                // unless the kit is a Cube_pro.
                breathCalibrationSet(bleDeviceInfoModel.deviceId, step);
            }
        } else {
            // On the link-tab path, assignment refreshes the tab and writes the color, cancel and
            // done close the overlay, and skip does nothing.
            if (syStemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN)) {
                if (bleDeviceInfoModel != null)
                    linkBleDeviceInfoModel = bleDeviceInfoModel;
                if (bottomNavigationState == 0) {
                    onTrainingFragmentChangeManager(training_enums);
                } else {
                    onLinkFragmentChangeManager(link_enums, linkBleDeviceInfoModel);
                }
                setColorIdvalue(bleDeviceInfoModel);
            } else if (syStemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_CANCEL)) {
                viewFlipper.setDisplayedChild(0);
                if (colorIdMainFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(colorIdMainFragment).commit();
                    colorIdMainFragment = null;
                }
            } else if (syStemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE)) {
                viewFlipper.setDisplayedChild(0);
                if (colorIdMainFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(colorIdMainFragment).commit();
                    colorIdMainFragment = null;
                }
            }
        }
    }

    /**
     * Closes model selection and, for a manikin still Unknown, disconnects the kit after 500 ms.
     * On cancel this happens only on the first-connection path (state true); after any other value
     * it happens whatever the state.
     */
    @Override
    public void iUnivModelCalibrationFragment(BleDeviceInfoModel bleDeviceInfoModel, SYSTEM_ENUMS syStemEnums, boolean state) {
        viewFlipper.setDisplayedChild(0);
        if (univModelCalibrationFragment != null) {
            Log.i("Calibration Fragmnet", "Delete");
            getSupportFragmentManager().beginTransaction().remove(univModelCalibrationFragment).commit();
            univModelCalibrationFragment = null;
        }
        if (syStemEnums.equals(SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL)) {
            if (state) {
                if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                    // The 500 ms delay lets the overlay removal commit before the kit is dropped.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disconnectDevice(bleDeviceInfoModel);
                        }
                    }, 500);

                }
            }
        } else {
            if (bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Unknown)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        disconnectDevice(bleDeviceInfoModel);
                    }
                }, 500);

            }
        }
    }

    /**
     * Stores the chosen record's key and helper, which the data change manager needs when it
     * builds the result screen.
     */
    @Override
    public void iDataFragment(SYSTEM_ENUMS syStemEnums, int mainDbKey, StudentMainDbHelper studentMainDbHelper) {
        data_enums = syStemEnums;
        dataResultMainDbKey = mainDbKey;
        dataResultStudentMainDbHelper = studentMainDbHelper;
        onDataFragmentChangeManager(data_enums);
    }


    /**
     * Handles results-screen requests from both the Data and Training tabs. These cover going
     * back, leaving a training detail, and printing or sharing a record as a PDF.
     */
    @Override
    public void iDataResultFragment(SYSTEM_ENUMS syStemEnums, int mainDbKey, StudentMainDbHelper studentMainDbHelper, List<StudentDetailDbbHelper> studentDetailDbbHelperList) {
        if (syStemEnums.equals(SYSTEM_ENUMS.DATA_MAIN_FRAGMENT_MAIN)) {
            data_enums = syStemEnums;
            onDataFragmentChangeManager(data_enums);
        } else if (syStemEnums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT)) {
            // Back from a training detail skips the result list when there were zero or one
            // results. Example: a one-student run returns to class assessment, while a
            // three-student run returns to the result list.
            if (cprTrainingFeedResultFragmentDataModelArrayList != null) {
                if (cprTrainingFeedResultFragmentDataModelArrayList.size() == 0) {
                    training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING;
                    onTrainingFragmentChangeManager(training_enums);
                } else if (cprTrainingFeedResultFragmentDataModelArrayList.size() == 1) {
                    training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING;
                    onTrainingFragmentChangeManager(training_enums);
                } else {
                    training_enums = syStemEnums;
                    onTrainingFragmentChangeManager(training_enums);
                }
            } else {
                training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING;
                onTrainingFragmentChangeManager(training_enums);
            }
        } else if (syStemEnums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_PRINT_DATA)) {
            // Shows the wait overlay before the PDF fragment starts. The PDF callbacks hide it
            // again.
            if (waitLayout != null) {
                if (waitTextView != null)
                    waitTextView.setText(getString(R.string.wait));
                waitLayout.setVisibility(View.VISIBLE);
            }
            // pdf_enums must be set before creation starts, because the result callback reads it
            // to choose between opening and sending the file.
            pdf_enums = syStemEnums;
            onCreatePdfOnChangeManager(syStemEnums, mainDbKey, studentMainDbHelper, studentDetailDbbHelperList);
        } else if (syStemEnums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_SHARE_DATA)) {
            if (waitLayout != null) {
                if (waitTextView != null)
                    waitTextView.setText(getString(R.string.wait));
                waitLayout.setVisibility(View.VISIBLE);
            }
            pdf_enums = syStemEnums;
            onCreatePdfOnChangeManager(syStemEnums, mainDbKey, studentMainDbHelper, studentDetailDbbHelperList);
        } else if (syStemEnums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_SHARE_CERTIFICATION)) {
            if (waitLayout != null) {
                if (waitTextView != null)
                    waitTextView.setText(getString(R.string.wait));
                waitLayout.setVisibility(View.VISIBLE);
            }
            pdf_enums = syStemEnums;
            onCreatePdfOnChangeManager(syStemEnums, mainDbKey, studentMainDbHelper, studentDetailDbbHelperList);
        }
    }

    /**
     * Receives the built PDF and either opens it in a viewer (print) or sends it (share). A null
     * file or name only closes the overlays. In every case the flipper returns to the tab content.
     */
    @Override
    public void iCreatePdfFragment(String fileName, File pdffile) {
        if (waitLayout != null) {
            waitLayout.setVisibility(View.GONE);
        }
        if (fileName != null && pdffile != null) {
            if (pdf_enums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_PRINT_DATA)) {
                // The file is exposed through FileProvider as a content URI, not a file path. The
                // authority is the package name plus ".provider", so it must match the provider
                // declared for the app.
                try {
                    //api24 방식 및 fileuri
                    Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdffile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it,
                    // and the read grant lets the viewer open the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A chooser lets the user pick the PDF app. Only ActivityNotFoundException is
                    // caught here, and it is reported in a toast.
                    MainActivity.this.startActivity(Intent.createChooser(intent, "Open File"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (pdf_enums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_SHARE_DATA)) { //공유하기로 진행시.
                // Sharing sends the URI as EXTRA_STREAM with a read grant. Any exception is caught
                // and shown as a toast.
                try {
                    Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdffile);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, path);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("application/pdf");
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Leaves the PDF overlay, even when no file was produced.
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Same flow as iCreatePdfFragment for the certificate PDF. A shared certificate
     * (SHARE_CERTIFICATION) is sent, and a SHARE_DATA value opens a viewer instead.
     */
    @Override
    public void iCreateCertificationPdfFragment(String fileName, File pdffile) {
        if (waitLayout != null) {
            waitLayout.setVisibility(View.GONE);
        }
        if (fileName != null && pdffile != null) {
            if (pdf_enums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_SHARE_DATA)) {
                try {
                    //api24 방식 및 fileuri
                    Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdffile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    MainActivity.this.startActivity(Intent.createChooser(intent, "Open File"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (pdf_enums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_SHARE_CERTIFICATION)) { //공유하기로 진행시.
                try {
                    Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdffile);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, path);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("application/pdf");
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Stores the settings screen and shows it. The three settings callbacks below do the same.
     */
    @Override
    public void iSettingsFragment(SYSTEM_ENUMS syStemEnums) {
        settings_enums = syStemEnums;
        onSettingsFragmentChangeManager(settings_enums);
    }

    @Override
    public void iPatientMultipleTypesFragment(SYSTEM_ENUMS syStemEnums) {
        settings_enums = syStemEnums;
        onSettingsFragmentChangeManager(settings_enums);
    }

    @Override
    public void iScoreCalculatoinFragment(SYSTEM_ENUMS syStemEnums) {
        settings_enums = syStemEnums;
        onSettingsFragmentChangeManager(settings_enums);
    }

    @Override
    public void iAppVersionFragment(SYSTEM_ENUMS syStemEnums) {
        settings_enums = syStemEnums;
        onSettingsFragmentChangeManager(settings_enums);
    }

    public boolean getCheckStartTrainingState() {
        return startTrainingState;
    }

    /**
     * Pushes the model's student name to that kit's service. An unknown id or unbound slot is
     * ignored.
     */
    public void editStudentName(BleDeviceInfoModel bleDeviceInfoModel) {
        if (bleDeviceInfoModel.deviceId == 0) {
            if (bleServiceA != null)
                bleServiceA.setStudentName(bleDeviceInfoModel.studentName);
        } else if (bleDeviceInfoModel.deviceId == 1) {
            if (bleServiceB != null)
                bleServiceB.setStudentName(bleDeviceInfoModel.studentName);
        } else if (bleDeviceInfoModel.deviceId == 2) {
            if (bleServiceC != null)
                bleServiceC.setStudentName(bleDeviceInfoModel.studentName);
        } else if (bleDeviceInfoModel.deviceId == 3) {
            if (bleServiceD != null)
                bleServiceD.setStudentName(bleDeviceInfoModel.studentName);
        } else if (bleDeviceInfoModel.deviceId == 4) {
            if (bleServiceE != null)
                bleServiceE.setStudentName(bleDeviceInfoModel.studentName);
        } else if (bleDeviceInfoModel.deviceId == 5) {
            if (bleServiceF != null)
                bleServiceF.setStudentName(bleDeviceInfoModel.studentName);
        }
    }

    /**
     * Pushes the model's nickname to that kit's service, routed by the model's slot id in the same
     * way.
     */
    public void editDeviceName(BleDeviceInfoModel bleDeviceInfoModel) {
        if (bleDeviceInfoModel.deviceId == 0) {
            if (bleServiceA != null)
                bleServiceA.setNickName(bleDeviceInfoModel.nickName);
        } else if (bleDeviceInfoModel.deviceId == 1) {
            if (bleServiceB != null)
                bleServiceB.setNickName(bleDeviceInfoModel.nickName);
        } else if (bleDeviceInfoModel.deviceId == 2) {
            if (bleServiceC != null)
                bleServiceC.setNickName(bleDeviceInfoModel.nickName);
        } else if (bleDeviceInfoModel.deviceId == 3) {
            if (bleServiceD != null)
                bleServiceD.setNickName(bleDeviceInfoModel.nickName);
        } else if (bleDeviceInfoModel.deviceId == 4) {
            if (bleServiceE != null)
                bleServiceE.setNickName(bleDeviceInfoModel.nickName);
        } else if (bleDeviceInfoModel.deviceId == 5) {
            if (bleServiceF != null)
                bleServiceF.setNickName(bleDeviceInfoModel.nickName);
        }
    }

    /**
     * Writes the model's color ID to its kit; color assignment calls this after refreshing the
     * current tab.
     */
    public void setColorIdvalue(BleDeviceInfoModel bleDeviceInfoModel) {
        if (bleDeviceInfoModel.deviceId == 0) { //A
            if (bleServiceA != null)
                bleServiceA.setColorIdValue(bleDeviceInfoModel);
        } else if (bleDeviceInfoModel.deviceId == 1) { //B
            if (bleServiceB != null)
                bleServiceB.setColorIdValue(bleDeviceInfoModel);
        } else if (bleDeviceInfoModel.deviceId == 2) { //C
            if (bleServiceC != null)
                bleServiceC.setColorIdValue(bleDeviceInfoModel);
        } else if (bleDeviceInfoModel.deviceId == 3) { //D
            if (bleServiceD != null)
                bleServiceD.setColorIdValue(bleDeviceInfoModel);
        } else if (bleDeviceInfoModel.deviceId == 4) { //E
            if (bleServiceE != null)
                bleServiceE.setColorIdValue(bleDeviceInfoModel);
        } else if (bleDeviceInfoModel.deviceId == 5) { //F
            if (bleServiceF != null)
                bleServiceF.setColorIdValue(bleDeviceInfoModel);
        }
    }


    /**
     * Sends a universal model value to the kit in the model's slot.
     */
    public void setUnivModel(BleDeviceInfoModel bleDeviceInfoModel, int value) {
        if (bleDeviceInfoModel.deviceId == 0) { //A
            if (bleServiceA != null)
                bleServiceA.setUnivModelValue(value);
        } else if (bleDeviceInfoModel.deviceId == 1) { //B
            if (bleServiceB != null)
                bleServiceB.setUnivModelValue(value);
        } else if (bleDeviceInfoModel.deviceId == 2) { //C
            if (bleServiceC != null)
                bleServiceC.setUnivModelValue(value);
        } else if (bleDeviceInfoModel.deviceId == 3) { //D
            if (bleServiceD != null)
                bleServiceD.setUnivModelValue(value);
        } else if (bleDeviceInfoModel.deviceId == 4) { //E
            if (bleServiceE != null)
                bleServiceE.setUnivModelValue(value);
        } else if (bleDeviceInfoModel.deviceId == 5) { //F
            if (bleServiceF != null)
                bleServiceF.setUnivModelValue(value);
        }
    }

    /**
     * Asks the kit in the model's slot to sound its color ID buzzer.
     */
    public void setBuzzerSound(BleDeviceInfoModel bleDeviceInfoModel) {
        if (bleDeviceInfoModel.deviceId == 0) { //A
            if (bleServiceA != null)
                bleServiceA.sendColorIdBuzzerSound();
        } else if (bleDeviceInfoModel.deviceId == 1) { //B
            if (bleServiceB != null)
                bleServiceB.sendColorIdBuzzerSound();
        } else if (bleDeviceInfoModel.deviceId == 2) { //C
            if (bleServiceC != null)
                bleServiceC.sendColorIdBuzzerSound();
        } else if (bleDeviceInfoModel.deviceId == 3) { //D
            if (bleServiceD != null)
                bleServiceD.sendColorIdBuzzerSound();
        } else if (bleDeviceInfoModel.deviceId == 4) { //E
            if (bleServiceE != null)
                bleServiceE.sendColorIdBuzzerSound();
        } else if (bleDeviceInfoModel.deviceId == 5) { //F
            if (bleServiceF != null)
                bleServiceF.sendColorIdBuzzerSound();
        }
    }

    /**
     * Stores a finished breath calibration: writes it to the kit, stops that kit's stream and
     * publishes the model. Calibration fragments can call this because the activity is passed to
     * them.
     */
    public void setBreathCalibration(BleDeviceInfoModel bleDeviceInfoModel) {
        if (bleDeviceInfoModel.deviceId == 0) { //A
            if (bleServiceA != null) {
                bleServiceA.setBreathCalibrationValue(bleDeviceInfoModel);
                // Only this slot's notifications stop here; iBreathCalibration later stops the
                // rest when the overlay closes.
                bleServiceA.deleteSensorNotify();
                // Publishing to the activity-scoped ViewModel lets screens observing that slot
                // pick up the new calibration state.
                BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                bleDeviceViewModel.setBluetootAhdeviceMutableLiveData(bleDeviceInfoModel);
            }

        } else if (bleDeviceInfoModel.deviceId == 1) { //B
            if (bleServiceB != null) {
                bleServiceB.setBreathCalibrationValue(bleDeviceInfoModel);
                bleServiceB.deleteSensorNotify();
                BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                bleDeviceViewModel.setBluetootBhdeviceMutableLiveData(bleDeviceInfoModel);
            }

        } else if (bleDeviceInfoModel.deviceId == 2) { //c
            if (bleServiceC != null) {
                bleServiceC.setBreathCalibrationValue(bleDeviceInfoModel);
                bleServiceC.deleteSensorNotify();
                BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                bleDeviceViewModel.setBluetootChdeviceMutableLiveData(bleDeviceInfoModel);
            }
        } else if (bleDeviceInfoModel.deviceId == 3) { //D
            if (bleServiceD != null) {
                bleServiceD.setBreathCalibrationValue(bleDeviceInfoModel);
                bleServiceD.deleteSensorNotify();
                BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                bleDeviceViewModel.setBluetootDhdeviceMutableLiveData(bleDeviceInfoModel);
            }
        } else if (bleDeviceInfoModel.deviceId == 4) { //E
            if (bleServiceE != null) {
                bleServiceE.setBreathCalibrationValue(bleDeviceInfoModel);
                bleServiceE.deleteSensorNotify();
                BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                bleDeviceViewModel.setBluetootEhdeviceMutableLiveData(bleDeviceInfoModel);
            }
        } else if (bleDeviceInfoModel.deviceId == 5) { //F
            if (bleServiceF != null) {
                bleServiceF.setBreathCalibrationValue(bleDeviceInfoModel);
                bleServiceF.deleteSensorNotify();
                BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(this).get(BleDeviceViewModel.class);
                bleDeviceViewModel.setBluetootFhdeviceMutableLiveData(bleDeviceInfoModel);
            }
        }
    }

    /**
     * Asks the slot's service to drop the kit. The DISCONNECTED broadcast that follows then closes
     * the service and checks its request state before any warning.
     */
    public void disconnectDevice(BleDeviceInfoModel disModel) {
        if (disModel.deviceId == 0) { //A
            if (bleServiceA != null) {
                bleServiceA.disconnect();
            }
        } else if (disModel.deviceId == 1) { //B
            if (bleServiceB != null) {
                bleServiceB.disconnect();
            }
        } else if (disModel.deviceId == 2) { //C
            if (bleServiceC != null) {
                bleServiceC.disconnect();
            }
        } else if (disModel.deviceId == 3) { //D
            if (bleServiceD != null) {
                bleServiceD.disconnect();
            }
        } else if (disModel.deviceId == 4) { //E
            if (bleServiceE != null) {
                bleServiceE.disconnect();
            }
        } else if (disModel.deviceId == 5) { //F
            if (bleServiceF != null) {
                bleServiceF.disconnect();
            }
        }

    }

    /**
     * Starts sensor streaming on every bound kit and records which ones accepted. The flags are
     * cleared first, so a slot that is unbound or refuses ends up false. Example: A accepts and B
     * is not bound gives A true and B false.
     */
    public void startSensorNotify() {
        studentAconnection = false;
        studentBconnection = false;
        studentCconnection = false;
        studentDconnection = false;
        studentEconnection = false;
        studentFconnection = false;
        if (bleServiceA != null) {
            if (bleServiceA.setSensoreNotify()) {
                studentAconnection = true;
            }
        }
        if (bleServiceB != null) {
            if (bleServiceB.setSensoreNotify()) {
                studentBconnection = true;
            }
        }

        if (bleServiceC != null) {
            if (bleServiceC.setSensoreNotify()) {
                studentCconnection = true;
            }
        }

        if (bleServiceD != null) {
            if (bleServiceD.setSensoreNotify()) {
                studentDconnection = true;
            }
        }

        if (bleServiceE != null) {
            if (bleServiceE.setSensoreNotify()) {
                studentEconnection = true;
            }
        }
        if (bleServiceF != null) {
            if (bleServiceF.setSensoreNotify()) {
                studentFconnection = true;
            }
        }
    }

    /**
     * Counts bound slots that report a live connection, giving 0 to 6. Bound but disconnected
     * services are not counted.
     */
    public int getConnectionCount() {
        int connectionCount = 0;
        if (bleServiceA != null) {
            if (bleServiceA.getConnectionState()) {
                connectionCount++;
            }
        }

        if (bleServiceB != null) {
            if (bleServiceB.getConnectionState()) {
                connectionCount++;
            }
        }

        if (bleServiceC != null) {
            if (bleServiceC.getConnectionState()) {
                connectionCount++;
            }
        }

        if (bleServiceD != null) {
            if (bleServiceD.getConnectionState()) {
                connectionCount++;
            }
        }

        if (bleServiceE != null) {
            if (bleServiceE.getConnectionState()) {
                connectionCount++;
            }
        }

        if (bleServiceF != null) {
            if (bleServiceF.getConnectionState()) {
                connectionCount++;
            }
        }

        return connectionCount;
    }

    /**
     * Stops sensor streaming on every bound slot, connected or not.
     */
    public void stopSensorNotify() {
        if (bleServiceA != null)
            bleServiceA.deleteSensorNotify();
        if (bleServiceB != null)
            bleServiceB.deleteSensorNotify();
        if (bleServiceC != null)
            bleServiceC.deleteSensorNotify();
        if (bleServiceD != null)
            bleServiceD.deleteSensorNotify();
        if (bleServiceE != null)
            bleServiceE.deleteSensorNotify();
        if (bleServiceF != null)
            bleServiceF.deleteSensorNotify();
    }


    /**
     * Switches tabs, keeping each tab's last screen. Selecting the current tab again steps that
     * tab back one level. Returning true keeps the tapped item selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Returning false during a training run refuses the selection, so the run
                    // screen cannot be left through the bar.
                    if (training_enums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING)) {
                        return false;
                    }

                    switch (item.getItemId()) {
                        case R.id.navigation_button_0:
                            // Example: in RESULT_DETAIL after a three-student run, tapping
                            // Training again shows RESULT; after a one-student run it shows
                            // CPR_TRAINING, since the list was skipped.
                            if (bottomNavigationState == 0) {
                                if (training_enums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING)) {
                                    training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_MAIN;
                                } else if (training_enums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT)) {
                                    training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING;
                                } else if (training_enums.equals(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT_DETAIL)) {
                                    if (cprTrainingFeedResultFragmentDataModelArrayList != null) {
                                        if (cprTrainingFeedResultFragmentDataModelArrayList.size() == 1) {
                                            training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING;
                                        } else {
                                            training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT;
                                        }
                                    } else {
                                        training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING;
                                    }
                                }
                                bottomNavigationState = 0;
                                onTrainingFragmentChangeManager(training_enums);
                            } else {
                                // Coming from another tab restores the training screen as it was
                                // left.
                                bottomNavigationState = 0;
                                onTrainingFragmentChangeManager(training_enums);
                            }
                            break;
                        case R.id.navigation_button_1:
                            // Reselecting Link steps from a kit's info screen back to the scan
                            // list; coming from another tab restores the last Link screen with the
                            // remembered kit.
                            if (bottomNavigationState == 1) {
                                if (link_enums.equals(SYSTEM_ENUMS.LINK_MAIN_DEVICE_INFO_FRAGMENT)) {
                                    link_enums = SYSTEM_ENUMS.LINK_MAIN_FRAGMENT_MAIN;
                                }
                                bottomNavigationState = 1;
                                onLinkFragmentChangeManager(link_enums, linkBleDeviceInfoModel);
                            } else {
                                bottomNavigationState = 1;
                                onLinkFragmentChangeManager(link_enums, linkBleDeviceInfoModel);
                            }
                            break;
                        case R.id.navigation_button_2:
                            // Reselecting Data steps from a result back to the list; coming from
                            // another tab restores the last Data screen.
                            if (bottomNavigationState == 2) {
                                if (data_enums.equals(SYSTEM_ENUMS.DATA_MAIN_RESULT_FRAGMENT_MAIN)) {
                                    data_enums = SYSTEM_ENUMS.DATA_MAIN_FRAGMENT_MAIN;
                                }
                                bottomNavigationState = 2;
                                onDataFragmentChangeManager(data_enums);
                            } else {
                                bottomNavigationState = 2;
                                onDataFragmentChangeManager(data_enums);
                            }
                            break;
                        case R.id.navigation_button_3:
                            // Reselecting Settings always shows its main screen; coming from
                            // another tab restores whichever settings screen was last open.
                            if (bottomNavigationState == 3) {
                                bottomNavigationState = 3;
                                settings_enums = SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_MAIN;
                                onSettingsFragmentChangeManager(settings_enums);
                            } else {
                                bottomNavigationState = 3;
                                onSettingsFragmentChangeManager(settings_enums);
                            }
                            break;
                    }
                    return true;
                }
            };


    //TabBar Local Update
    public void updateTabBarLocal() {
        // Reapplies the four tab titles from string resources, so they follow the locale that
        // onCreate sets through LocalHelper.
        bottomNavigationView.getMenu().findItem(R.id.navigation_button_0).setTitle(R.string.Tab_Training);
        bottomNavigationView.getMenu().findItem(R.id.navigation_button_1).setTitle(R.string.Tab_Link);
        bottomNavigationView.getMenu().findItem(R.id.navigation_button_2).setTitle(R.string.Tab_Data);
        bottomNavigationView.getMenu().findItem(R.id.navigation_button_3).setTitle(R.string.Tab_Settings);
    }


    /**
     * Restyles the onboarding controls for each page. Only page selection matters; the scroll
     * callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        // The index is saved first so the Next button acts on the page now shown.
        @Override
        public void onPageSelected(int i) {
            onBoardPageIndex = i;
            // Page 0 uses a colored background with white controls. Skip is shown and Next is
            // hidden.
            if (i == 0) {
                pageIndicatorView.setSelectedColor(Color.parseColor("#FFFFFF"));
                pageIndicatorView.setUnselectedColor(Color.parseColor("#60FFFFFF"));
                onBoardMainLayout.setBackgroundColor(getResources().getColor(R.color.hs_90));
                onBoardSkipButton.setVisibility(View.VISIBLE);
                onBoardSkipButton.setTextColor(getResources().getColor(R.color.white));
                onBoardSkipButton.setText(getString(R.string.Skip));
                onBoaroNexButton.setVisibility(View.INVISIBLE);
                onBoaroNexButton.setText(R.string.Next);
                onBoaroNexButton.setTextColor(getResources().getColor(R.color.white));
                onBoaroNexButton.setBackgroundColor(Color.parseColor("#00000000"));
            } else if (i == 6) {
                pageIndicatorView.setSelectedColor(Color.parseColor("#c84637"));
                pageIndicatorView.setUnselectedColor(Color.parseColor("#b3b3b3"));
                onBoardMainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                onBoardSkipButton.setVisibility(View.INVISIBLE);
                onBoardSkipButton.setTextColor(getResources().getColor(R.color.hs_100));
                onBoardSkipButton.setText(getString(R.string.Skip));
                onBoaroNexButton.setVisibility(View.VISIBLE);
                onBoaroNexButton.setText(R.string.Get_Start);
                onBoaroNexButton.setTextColor(getResources().getColor(R.color.white));
                onBoaroNexButton.setBackgroundColor(Color.parseColor("#c84637"));
            } else {
                pageIndicatorView.setSelectedColor(Color.parseColor("#c84637"));
                pageIndicatorView.setUnselectedColor(Color.parseColor("#b3b3b3"));
                onBoardMainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                onBoardSkipButton.setVisibility(View.VISIBLE);
                onBoardSkipButton.setTextColor(getResources().getColor(R.color.hs_100));
                onBoardSkipButton.setText(getString(R.string.Skip));
                onBoaroNexButton.setVisibility(View.INVISIBLE);
                onBoaroNexButton.setText(R.string.Next);
                onBoaroNexButton.setTextColor(getResources().getColor(R.color.hs_100));
                onBoaroNexButton.setBackgroundColor(Color.parseColor("#00000000"));
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * On the final page this closes onboarding by returning to child 0; on any other page it moves
     * one page forward.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onBoardPageIndex == 6) {
                if (viewFlipper != null) {
                    viewFlipper.setDisplayedChild(0);
                }
            } else {
                if (onBoardViewPager != null) {
                    onBoardViewPager.setCurrentItem(onBoardPageIndex+1);
                }
            }
        }
    };

    /**
     * Skip leaves onboarding from any page, back to the tab content.
     */
    private View.OnClickListener onSkipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (viewFlipper != null) {
                viewFlipper.setDisplayedChild(0);
            }
        }
    };

    /**
     * Shows onboarding from its beginning. A new adapter is set so the pager starts over, and the
     * page 0 styling from onPageSelected is applied directly.
     */
    public void showOnBoardView() {
        if (viewFlipper != null) {
            if(onBoardViewPager != null) {
                pageIndicatorView.setSelectedColor(Color.parseColor("#FFFFFF"));
                pageIndicatorView.setUnselectedColor(Color.parseColor("#60FFFFFF"));
                onBoaroNexButton.setVisibility(View.INVISIBLE);
                OnBoardViewPagerAdapter onBoardViewPagerAdapter = new OnBoardViewPagerAdapter(this);
                onBoardViewPager.setAdapter(onBoardViewPagerAdapter);
                onBoardSkipButton.setText(getString(R.string.Skip));
            }
            // Child 3 is shown even when the pager is missing, in which case the pager is not
            // reset.
            viewFlipper.setDisplayedChild(3);
        }
    }


    ///Training Fragment ChangeManager
    private void onTrainingFragmentChangeManager(SYSTEM_ENUMS syStemEnums) {
        // Shows one training screen in the shared content container. Each case clears the fields
        // of screens no longer shown, so later null checks do not act on a fragment that has been
        // replaced. Values not listed change nothing.
        switch (syStemEnums) {
            case TRAINING_MAIN_FRAGMENT_MAIN:
                // The new fragment replaces whatever screen occupied the container, from any tab.
                trainingMainFragment = TrainingMainFragment.newInstance(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, trainingMainFragment, "CPR_TRAINING_RESULT").commit();
                trainingClassAssessmentFragment = null;
                startCprTrainingFragment = null;
                linkFragment = null;
                linkDeviceInfoFragment = null;
                dataFragment = null;
                dataResultFragment = null;
                settingsFragment = null;
                break;
            case TRAINING_MAIN_FRAGMENT_CPR_TRAINING:
                trainingClassAssessmentFragment = TrainingClassAssessmentFragment.newInstance(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, trainingClassAssessmentFragment, "CPR_TRAINING_RESULT").commit();
                trainingMainFragment = null;

                startCprTrainingFragment = null;
                linkFragment = null;
                linkDeviceInfoFragment = null;
                dataFragment = null;
                dataResultFragment = null;
                settingsFragment = null;
                break;
            case TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING:
                // Streaming must start first, since the connection flags it sets are passed to the
                // run screen created below.
                startSensorNotify();
                // The class assessment screen is removed explicitly; this case is reached from
                // that screen, which its field still references.
                getSupportFragmentManager().beginTransaction().remove(trainingClassAssessmentFragment).commit();
                // The run screen receives one flag per slot, so only kits that accepted
                // notifications take part.
                startCprTrainingFragment = StartCprTrainingFragment.newInstance(studentAconnection, studentBconnection, studentCconnection, studentDconnection, studentEconnection, studentFconnection, this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, startCprTrainingFragment, "CPR_TRAINING_RESULT").commit();
                trainingMainFragment = null;
                trainingClassAssessmentFragment = null;
                linkFragment = null;
                linkDeviceInfoFragment = null;
                dataFragment = null;
                dataResultFragment = null;
                settingsFragment = null;
                //네비게이션 뷰 투명도 및 이벤트 핸들링
                bottomNavigationView.setAlpha(0.3f);
                // Hiding the bar leaves the run screen as the only way out;
                // iStartCprTrainingFragment shows the bar again when the run ends.
                bottomNavigationView.setVisibility(View.GONE);
                break;
            case TRAINING_MAIN_FRAGMENT_RESULT:
                // Built from the stored result list, which the run-end callback must have set.
                cprTrainingFeedResultFragment = CprTrainingFeedResultFragment.newInstance(this, cprTrainingFeedResultFragmentDataModelArrayList);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, cprTrainingFeedResultFragment, "CPR_TRAINING_RESULT").commit();
                trainingMainFragment = null;

                startCprTrainingFragment = null;
                trainingClassAssessmentFragment = null;
                linkFragment = null;
                linkDeviceInfoFragment = null;
                dataFragment = null;
                dataResultFragment = null;
                settingsFragment = null;
                break;
            case TRAINING_MAIN_FRAGMENT_RESULT_DETAIL:
                // Reuses the Data tab's result screen in training mode, with the key and helper
                // stored from the first result or the chosen list entry.
                cprTrainingDataResultFragment = DataResultFragment.newInstance(this, SYSTEM_ENUMS.DATA_MAIN_RESULT_TRAINING_TYPE, null, cprTrainingDataResultMainDbKey, cprTrainingDataResultStudentMainDbHelper);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, cprTrainingDataResultFragment, "CPR_TRAINING_RESULT").commit();
                trainingMainFragment = null;

                startCprTrainingFragment = null;
                trainingClassAssessmentFragment = null;
                linkFragment = null;
                linkDeviceInfoFragment = null;
                dataFragment = null;
                dataResultFragment = null;
                settingsFragment = null;
                break;
        }

    }

    ///Link Fragment ChangeManager
    private void onLinkFragmentChangeManager(SYSTEM_ENUMS syStemEnums, BleDeviceInfoModel bleDeviceInfoModel) {
        // Shows one Link screen in the shared content container and clears the fields of screens
        // it replaces.
        switch (syStemEnums) {
            // The info screen is built for the given model. A null model is only passed here
            // through onBackPressed, where the value is the main-screen enum, so it never reaches
            // this case.
            case LINK_MAIN_DEVICE_INFO_FRAGMENT:
                linkDeviceInfoFragment = LinkDeviceInfoFragment.newInstance(this, bleDeviceInfoModel);

                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, linkDeviceInfoFragment, "CPR_TRAINING_RESULT").commit();
                trainingMainFragment = null;
                trainingClassAssessmentFragment = null;
                linkFragment = null;
                dataFragment = null;
                settingsFragment = null;
                break;
            // The scan list needs no device model.
            case LINK_MAIN_FRAGMENT_MAIN:
                linkFragment = LinkFragment.newInstance(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, linkFragment, "CPR_TRAINING_RESULT").commit();
                trainingMainFragment = null;

                trainingClassAssessmentFragment = null;
                linkDeviceInfoFragment = null;
                dataFragment = null;
                break;
        }
    }

    ///Data Fragment ChangeManager
    private void onDataFragmentChangeManager(SYSTEM_ENUMS syStemEnums) {
        // Shows one Data screen in the shared content container.
        switch (syStemEnums) {
            case DATA_MAIN_FRAGMENT_MAIN:
                dataFragment = DataFragment.newInstance(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, dataFragment, "CPR_TRAINING_RESULT").commit();
                trainingMainFragment = null;

                trainingClassAssessmentFragment = null;
                linkFragment = null;
                linkDeviceInfoFragment = null;
                break;
            // The result screen is built from the key and helper stored by iDataFragment, in data
            // mode rather than training mode.
            case DATA_MAIN_RESULT_FRAGMENT_MAIN:
                dataResultFragment = DataResultFragment.newInstance(this, SYSTEM_ENUMS.DATA_MAIN_RESULT_DATA_TYPE, null, dataResultMainDbKey, dataResultStudentMainDbHelper);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, dataResultFragment, "CPR_TRAINING_RESULT").commit();
                dataFragment = null;
                break;
        }
    }

    ///PDF CreatePdfFragment ChangeManager
    private void onCreatePdfOnChangeManager(SYSTEM_ENUMS syStemEnums, int mainDbKey, StudentMainDbHelper studentMainDbHelper, List<StudentDetailDbbHelper> studentDetailDbbHelperList) {
        // Starts PDF creation in its own container on child 2, so the tab content stays
        // underneath. The fragment reports back through iCreatePdfFragment or
        // iCreateCertificationPdfFragment.
        switch (syStemEnums) {
            case DATA_MAIN_RESULT_DATA_PRINT_DATA:
                // Print and share build the same record PDF; they differ only in what the result
                // callback does with the file.
                viewFlipper.setDisplayedChild(2);
                CreatePdfFragment createPdfFragment = CreatePdfFragment.newInstance(this, mainDbKey, studentMainDbHelper, studentDetailDbbHelperList);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_create_pdf_fragment_layout, createPdfFragment, "CALIBRATION_FRAGMENT").commit();
                break;
            case DATA_MAIN_RESULT_DATA_SHARE_DATA:
                viewFlipper.setDisplayedChild(2);
                CreatePdfFragment createPdfFragmentShare = CreatePdfFragment.newInstance(this, mainDbKey, studentMainDbHelper, studentDetailDbbHelperList);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_create_pdf_fragment_layout, createPdfFragmentShare, "CALIBRATION_FRAGMENT").commit();
                break;
            case DATA_MAIN_RESULT_DATA_SHARE_CERTIFICATION:
                viewFlipper.setDisplayedChild(2);
                // The certificate is built from the student helper alone, without the record key
                // or the detail list.
                CreateCertificagtionPdfFragment createCertificagtionPdfFragment = CreateCertificagtionPdfFragment.newInstance(this, studentMainDbHelper);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_create_pdf_fragment_layout, createCertificagtionPdfFragment, "CALIBRATION_FRAGMENT").commit();
                break;
        }

    }

    ///Settings Fragment ChangeManager
    private void onSettingsFragmentChangeManager(SYSTEM_ENUMS syStemEnums) {
        // Shows one Settings screen. The main screen receives the number of connected kits, and
        // when exactly one kit is connected it also receives that kit's model.
        switch (syStemEnums) {
            case SETTINGS_MAIN_FRAGMENT_MAIN:
                // With exactly one connection, the model passed is that of the slot holding it.
                if (getConnectionCount() == 0) {
                    // With no connection no model is passed, and the same happens with two or
                    // more.
                    settingsFragment = SettingsFragment.newInstance(this, getConnectionCount(), null);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, settingsFragment, "CPR_TRAINING_RESULT").commit();
                } else if (getConnectionCount() == 1) {
                    // Example: with only C connected, A and B fail their checks and C's model is
                    // chosen. The last branch takes F without a check, because a count of one with
                    // A to E all unconnected leaves F as the connected slot.
                    BleDeviceInfoModel bleDeviceInfoModel = bleServiceA != null && bleServiceA.getConnectionState() ? bleServiceA.getBleDeviceInfoModel()
                            : bleServiceB != null && bleServiceB.getConnectionState() ? bleServiceB.getBleDeviceInfoModel()
                            : bleServiceC != null && bleServiceC.getConnectionState() ? bleServiceC.getBleDeviceInfoModel()
                            : bleServiceD != null && bleServiceD.getConnectionState() ? bleServiceD.getBleDeviceInfoModel()
                            : bleServiceE != null && bleServiceE.getConnectionState() ? bleServiceE.getBleDeviceInfoModel()
                            : bleServiceF.getBleDeviceInfoModel();
                    settingsFragment = SettingsFragment.newInstance(this, getConnectionCount(), bleDeviceInfoModel);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, settingsFragment, "CPR_TRAINING_RESULT").commit();
                } else {
                    settingsFragment = SettingsFragment.newInstance(this, getConnectionCount(), null);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, settingsFragment, "CPR_TRAINING_RESULT").commit();
                }


                // Other tabs' fields are cleared here as in the other main-screen cases.
                trainingMainFragment = null;
                trainingClassAssessmentFragment = null;
                linkFragment = null;
                linkDeviceInfoFragment = null;
                dataFragment = null;
                break;

            // The sub-screens only replace the content; their fragment fields are kept.
            case SETTINGS_MAIN_MULTIPLE_TYPE:
                patientMultipleTypesFragment = PatientMultipleTypesFragment.newInstance(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, patientMultipleTypesFragment, "CPR_TRAINING_RESULT").commit();

                break;

            case SETTINGS_MAIN_FRAGMENT_SCORE:

                scoreCalculatoinFragment = ScoreCalculatoinFragment.newInstance(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, scoreCalculatoinFragment, "CPR_TRAINING_RESULT").commit();

                break;

            case SETTINGS_MAIN_APP_VERSION:

                AppVersionFragment appVersionFragment = AppVersionFragment.newInstance(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, appVersionFragment, "CPR_TRAINING_RESULT").commit();

                break;
        }
    }

    /**
     * Builds the activity: sets locale and library defaults, shows the Training tab's main screen,
     * wires up onboarding and hides the wait overlay. Onboarding is prepared here but shown only
     * through showOnBoardView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens below are built fresh from the kits' live models, which no saved state
        // holds, so the fragments of an earlier instance are not restored, nor (saveEnabled off
        // in the layout) its selected tab.
        super.onCreate(null);
        // The layout must be set before any findViewById below, or they return null.
        setContentView(R.layout.activity_main);
        // Keeps the display on while this activity is in front, so the screen does not sleep
        // during a training run.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Library Default Set
        AokSenseLib aokSenseLib = new AokSenseLib();
        // Applies the language saved in AokSenseLib to this activity before the tab titles are set
        // at the end of onCreate.
        LocalHelper.setAppLocale(this, aokSenseLib.getLanguageInfo(this));
        // Turns breath measurement on in the library settings on every start.
        aokSenseLib.setUseBreath(this, true);

        //guideline 값이 7이하라면 AHA_2019로 만들어준다.
        CPR_GUIDELINE cprGuideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(this));
        // The stored int goes through getGuidelineFromRawInt first, so the comparison uses the raw
        // value of whichever enum that method returns; values above seven are kept.
        if (cprGuideline.getRawValue() <= 7) {
            aokSenseLib.saveGuideLine(this, CPR_GUIDELINE.AHA_2019.getRawValue());
        }

        // The flipper and bar must be found before the first screen is shown, since the change
        // managers and the listener use them.
        viewFlipper = (ViewFlipper) findViewById(R.id.activity_main_view_flipper);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.activity_main_bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);
        // Each tab starts on its main screen, so every state field is non-null before the listener
        // or onBackPressed compares it with equals.
        training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_MAIN;
        link_enums = SYSTEM_ENUMS.LINK_MAIN_FRAGMENT_MAIN;
        data_enums = SYSTEM_ENUMS.DATA_MAIN_FRAGMENT_MAIN;
        settings_enums = SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_MAIN;
        // The Training main screen is the first content shown.
        onTrainingFragmentChangeManager(SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_MAIN);

        //ON_BOARDING_INIT
        onBoardMainLayout = (RelativeLayout)findViewById(R.id.activity_main_on_boarding_main_layout);
        // Initial dot colors match page 0's styling in onPageSelected.
        pageIndicatorView = (PageIndicatorView)findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setSelectedColor(Color.parseColor("#FFFFFF"));
        pageIndicatorView.setUnselectedColor(Color.parseColor("#60FFFFFF"));
        onBoardViewPager = (ViewPager)findViewById(R.id.activity_main_on_boarding_viewpager);
        // The page listener is attached after the adapter, so later page changes restyle the
        // controls.
        OnBoardViewPagerAdapter onBoardViewPagerAdapter = new OnBoardViewPagerAdapter(this);
        onBoardViewPager.setAdapter(onBoardViewPagerAdapter);
        onBoardViewPager.setOnPageChangeListener(onPageChangeListener);
        onBoardSkipButton = (Button)findViewById(R.id.activity_main_on_boarding_skip_button);
        onBoardSkipButton.setOnClickListener(onSkipOnClickListener);
        onBoaroNexButton = (Button)findViewById(R.id.activity_main_on_boarding_next_button);
        onBoaroNexButton.setOnClickListener(buttonClickListener);

        //WAIT LAYOUT
        waitTextView = (TextView)findViewById(R.id.activity_main_wait_textview);
        waitLayout = (RelativeLayout)findViewById(R.id.activity_main_wait_layout);
        // Hidden at start; the PDF request handlers show it.
        waitLayout.setVisibility(View.GONE);

        // Titles are reapplied last, after the locale set above.
        updateTabBarLocal();

    }

    /**
     * Back moves one level up inside the visible layer. On the tab content it follows the current
     * tab's screen state. In overlays, back is handled only by breath calibration and onboarding.
     * Screens with no case here leave back doing nothing.
     */
    @Override
    public void onBackPressed() {
        Log.i("BackPress", "BackPress " + viewFlipper.getDisplayedChild());
        // Child 0 is the tab content; the selected menu item decides which tab's state is read.
        if (viewFlipper.getDisplayedChild() == 0) {
            if (bottomNavigationView.getSelectedItemId() == R.id.navigation_button_0) {
                switch (training_enums) {
                    // From the Training main screen, back asks before finishing the activity.
                    case TRAINING_MAIN_FRAGMENT_MAIN:
                        //Exit Dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.exit)
                                .setMessage(R.string.quit_application)
                                .setCancelable(false).setPositiveButton(getString(R.string.exit),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int which) {
                                        finish();
                                    }
                                }).setNegativeButton(getString(R.string.Action_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int which) {
                                        di.cancel();
                                    }

                                });
                        builder.show();
                        break;
                    // During a run, back is passed to the run screen, which decides how to leave.
                    case TRAINING_MAIN_FRAGMENT_START_CPR_TRAINING:
                        if (startCprTrainingFragment != null) {
                            startCprTrainingFragment.backButtonOnClickEvent();
                        }
                        break;
                    // Back walks up the training chain: class assessment to main, result list to
                    // class assessment, detail to result list.
                    case TRAINING_MAIN_FRAGMENT_CPR_TRAINING:
                        training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_MAIN;
                        onTrainingFragmentChangeManager(training_enums);

                        break;
                    case TRAINING_MAIN_FRAGMENT_RESULT:
                        training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_CPR_TRAINING;
                        onTrainingFragmentChangeManager(training_enums);
                        break;
                    case TRAINING_MAIN_FRAGMENT_RESULT_DETAIL:
                        training_enums = SYSTEM_ENUMS.TRAINING_MAIN_FRAGMENT_RESULT;
                        onTrainingFragmentChangeManager(training_enums);
                        break;
                }

            } else if (bottomNavigationView.getSelectedItemId() == R.id.navigation_button_1) {
                // The Link scan list gets first use of back while scanning; otherwise back moves
                // to the Training tab.
                switch (link_enums) {
                    case LINK_MAIN_FRAGMENT_MAIN:
                        if (linkFragment != null) {
                            if (linkFragment.getDeviceScanState()) {
                                linkFragment.setBackButtonAction();
                            } else {
                                // setSelectedItemId runs the same listener as a tap, so the
                                // Training tab's screen is restored through it.
                                bottomNavigationView.setSelectedItemId(R.id.navigation_button_0);
                            }
                        } else {
                            bottomNavigationView.setSelectedItemId(R.id.navigation_button_0);
                        }
                        break;
                    case LINK_MAIN_DEVICE_INFO_FRAGMENT:
                        link_enums = SYSTEM_ENUMS.LINK_MAIN_FRAGMENT_MAIN;
                        onLinkFragmentChangeManager(link_enums, null);
                        break;
                }
            } else if (bottomNavigationView.getSelectedItemId() == R.id.navigation_button_2) {
                // The Data list returns to Training; a result returns to the list.
                switch (data_enums) {
                    case DATA_MAIN_FRAGMENT_MAIN:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_button_0);
                        break;
                    case DATA_MAIN_RESULT_FRAGMENT_MAIN:
                        data_enums = SYSTEM_ENUMS.DATA_MAIN_FRAGMENT_MAIN;
                        onDataFragmentChangeManager(data_enums);
                        break;
                }
            } else if (bottomNavigationView.getSelectedItemId() == R.id.navigation_button_3) {
                // The Settings main screen returns to Training, while the score and app-version
                // screens return to Settings main.
                switch (settings_enums) {
                    case SETTINGS_MAIN_FRAGMENT_MAIN:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_button_0);
                        break;
                    case SETTINGS_MAIN_FRAGMENT_SCORE:
                        settings_enums = SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_MAIN;
                        onSettingsFragmentChangeManager(settings_enums);
                        break;
                    case SETTINGS_MAIN_APP_VERSION:
                        settings_enums = SYSTEM_ENUMS.SETTINGS_MAIN_FRAGMENT_MAIN;
                        onSettingsFragmentChangeManager(settings_enums);
                        break;
                }
            }
        } else if (viewFlipper.getDisplayedChild() == 1) {
            // Only breath calibration handles back among the overlays; the color, model and
            // compression screens ignore it.
            if (breathCalibrationFragment != null) {
                if (breathCalibrationFragment != null) {
                    breathCalibrationFragment.onBackButtonOnClickListener();
                }
            }
        } else if (viewFlipper.getDisplayedChild() == 3) {
            // Back closes onboarding and shows the tab content.
            if(viewFlipper != null) {
                viewFlipper.setDisplayedChild(0);
            }
        }
    }

    @Override
    protected void onResume() {
        // The receiver is registered not exported, so only broadcasts from this app reach it. It
        // is active only while resumed; connect and disconnect events sent while paused are not
        // seen.
        ContextCompat.registerReceiver(this, broadcastReceiver, gattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters in the matching callback to onResume, so each registration has exactly one
        // unregister.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All slots share one ServiceConnection, so a single unbind releases every service bound
        // through it.
        if (bleServiceInitState)
            unbindService(serviceConnection);
    }

}
