package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceA;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceB;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceC;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceD;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.ble.BleServiceF;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that on a real tablet the OS does, for runs and tests under Robolectric: BLE
 * present and switched on, location on, the app's permissions granted, external storage mounted,
 * a PDF viewer installed, the app's BLE services given to bindService, and time passing (main
 * looper and AsyncTasks); each test a new app process.
 */
public final class TestHost {

    /**
     * Granted in setUp. A test can still deny single permissions afterwards.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET};
    /**
     * This is the granularity of pass. Delayed work runs within 10 ms of its due time.
     */
    private static final long STEP_MS = 10;

    /** A landscape tablet, for @Config(qualifiers = ...). */
    public static final String TABLET = "w1280dp-h800dp-land-mdpi";

    /**
     * Static, so the next setUp can shut down the executor the previous test left behind.
     */
    private static PausedExecutorService asyncTasks;

    private TestHost() {
    }

    /**
     * Sets up the host for the current Robolectric test (each test has a fresh application). From
     * then on AsyncTasks run when time passes through {@link #pass}.
     */
    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A PDF app that views and receives PDFs.
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.PdfActivity");
        // IfNotPresent avoids adding the activity twice when setUp runs again in the same process.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        for (String action : new String[] {Intent.ACTION_VIEW, Intent.ACTION_SEND}) {
            IntentFilter filter = IntentFilter.create(action, "application/pdf");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
        // A new app process: no database nor FileProvider roots left from an earlier test.
        StudentDataManager data = ReflectionHelpers.getStaticField(StudentDataManager.class, "studentDataManager");
        if (data != null) {
            data.getStudentMainRoomDb().close();
            data.getStudentDetailRoomDb().close();
            ReflectionHelpers.setStaticField(StudentDataManager.class, "studentDataManager", null);
        }
        // FileProvider caches path roots per authority. Clearing the cache keeps roots from an
        // earlier test's app directories from being reused.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        if (asyncTasks != null) {
            // Shutting down the old executor keeps a previous test's queued tasks from running in
            // this one.
            asyncTasks.shutdown();
        }
        asyncTasks = new PausedExecutorService();
        // From here on, AsyncTasks run only inside pass, on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
        return app;
    }

    /**
     * Gives bindService the app's ble.BleServiceA..F as the OS would: for each a real service
     * instance, created, whose onBind binder reaches the app's ServiceConnection.
     */
    public static void bindBleServices(Application app) {
        for (Class<? extends Service> cls : Arrays.asList(BleServiceA.class, BleServiceB.class, BleServiceC.class,
                BleServiceD.class, BleServiceE.class, BleServiceF.class)) {
            // create() runs onCreate before onBind is asked for a binder.
            Service service = Robolectric.buildService(cls).create().get();
            // Per intent: the plain setter keeps one binder for every bindService (the last one).
            Intent intent = new Intent(app, cls);
            // The binder is keyed by this intent. The app's bindService intent must match it,
            // explicit component included.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** Lets time pass on the main looper (in 10 ms steps), running the AsyncTasks due meanwhile. */
    public static void pass(Duration time) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // For pass(25 ms) the steps are 10, 10 and 5 ms. The last step is trimmed so that total
        // time is exact.
        for (long ms = 0; ms < time.toMillis(); ms += STEP_MS) {
            runAsyncTasks();
            main.idleFor(Duration.ofMillis(Math.min(STEP_MS, time.toMillis() - ms)));
        }
        // This final round catches tasks posted during the last step. idle() runs what is due now
        // without moving the clock.
        runAsyncTasks();
        main.idle();
    }

    /**
     * Lets time pass until done holds, also in real time, for the app's own threads (a BLE
     * service's init reads sleep 100 ms between steps). False if realTimeout ran out first.
     */
    public static boolean waitFor(BooleanSupplier done, Duration realTimeout) {
        // nanoTime is monotonic, so changes to the wall clock do not move the deadline.
        long end = System.nanoTime() + realTimeout.toNanos();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            // Each round gives 10 ms of looper time plus 10 ms of real sleep, so a 10 s timeout
            // allows at most about 1000 rounds.
            pass(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller still sees it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static void runAsyncTasks() {
        if (asyncTasks != null) {
            asyncTasks.runAll();
        }
    }
}
