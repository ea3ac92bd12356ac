/*
 * Builds a synthetic CPR session in memory and stores it through the app's Room DAOs, so tests can
 * read saved training results back. save lays every compression and breath on one running
 * millisecond clock. It lets HSCPRResult derive the main row and the per-cycle models, then
 * inserts the main row and its detail rows together on a worker thread, so each detail row carries
 * the main row's generated key. mainRows and detailRowCount read the same databases back, also
 * through offMainThread.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import android.content.Context;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.BreathStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.CompStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRCycle;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRScore;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.StudentResultCycleDataModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.HSModelIdentifier;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Training results saved as a finished session saves them (CprTrainingSlotFragment's
 * SaveStudentMainDataTask): a session's HSCPRResult gives the main row (HSCPRResult.save) and one
 * detail row per cycle (getStudentResultCylceDataModel), inserted through StudentDataManager's
 * DAOs. Each cycle is 30 compressions at 110/min, 45 to 53 mm deep, then two breaths of 450 and
 * 550 ml; cycle n has 3 + n s hands-off (3, 4, 5 ...). The kit is an AmbuSam adult manikin.
 */
final class SavedResults {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SavedResults() {
    }

    /** Saves a session started at the given local time (month 1-12); returns its main row key. */
    static int save(Context context, String student, int year, int month, int day, int hour, int minute,
                    int cycles, int score) throws Exception {
        HSCPRResult result = new HSCPRResult();
        result.setGuideline(context);
        // Calendar months are zero-based, hence month - 1: month 3 gives index 2, March, in the
        // default time zone.
        result.date = new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
        // The running clock starts at the session start and only moves forward; every stroke and
        // breath takes its times from it.
        long time = result.date.getTime();
        // A cycles value of zero or less adds no cycles, but a main row is still saved.
        for (int n = 0; n < cycles; n++) {
            HSCPRCycle cycle = new HSCPRCycle();
            cycle.startTime = new Date(time);
            CompStroke previous = null;
            // Each compression starts at time, has its falling edge 300 ms later and ends at 450
            // ms. The next one starts 545 ms on, and 60000 / 545 is about 110 per minute; 30
            // strokes take 16350 ms.
            for (int i = 0; i < 30; i++) {
                CompStroke stroke = new CompStroke();
                stroke.start = new Date(time);
                stroke.fallingEdgeTime = new Date(time + 300);
                stroke.end = new Date(time + 450);
                // i % 5 runs 0 to 4, so depths repeat 45, 47, 49, 51, 53 mm.
                stroke.maxDepth = 45 + (i % 5) * 2;
                stroke.recoilDepth = 2;
                // Since previous is reset per cycle, the first stroke of every cycle has no
                // predecessor; the others link to the stroke just before.
                stroke.prevStroke = previous;
                cycle.addToCompStrokes(stroke);
                previous = stroke;
                time += 545;
            }
            // Each breath inhales for 1000 ms and the next starts 2000 ms later; i = 0 gives 450
            // ml and i = 1 gives 550 ml.
            for (int i = 0; i < 2; i++) {
                BreathStroke breath = new BreathStroke();
                breath.start = new Date(time);
                breath.end = new Date(time + 1000);
                breath.inhale = 450 + 100 * i;
                cycle.addToBreathStrokes(breath);
                time += 2000;
            }
            cycle.correctBreathCount = 2;
            // Cycle index n gives 3 + n, so the first cycle has 3 and the third has 5.
            cycle.handsofftime = 3 + n;
            result.addToCycles(cycle);
        }
        // With one cycle the end is 16350 + 4000 = 20350 ms after the start.
        result.end = new Date(time);
        result.score = new HSCPRScore();
        result.score.overall = score;
        // The compression score is kept five below overall, while breath and fraction are fixed.
        result.score.compression = score - 5;
        result.score.breath = 90;
        result.score.fraction = 80;

        BleDeviceInfoModel kit = new BleDeviceInfoModel(1, student);
        kit.nickName = "Kit 1";
        kit.hsModelIdentifier = new HSModelIdentifier("UU02AS");
        kit.hsManikinAge = HSManikinAge.Adult;
        // The main row and the cycle models are derived here on the calling thread; only the
        // database work goes to the worker.
        StudentMainDbHelper main = result.save(context, kit);
        // The models depend on the manikin age, so hsManikinAge must be set on the kit before this
        // call.
        List<StudentResultCycleDataModel> models = result.getStudentResultCylceDataModel(kit.hsManikinAge);
        StudentDataManager manager = StudentDataManager.getInstance(context);
        return offMainThread(() -> {
            // The insert returns the new row id as a long, cast to int, and it becomes the foreign
            // key of every detail row below.
            int key = (int) manager.getStudentMainRoomDb().studentMainDao().insertStudentMainDb(main);
            for (StudentResultCycleDataModel m : models) {
                // The constructor and setArrayDataStudentDetailDbbHelper get the same scalars;
                // handOffTime is cast to int, which drops any fraction.
                StudentDetailDbbHelper detail = new StudentDetailDbbHelper(key, m.compressRate, m.compressCPM, m.compressDepth,
                        m.compressCorrectCount, m.compressTotalCount, m.breathVolume, m.breathCorrectCount, m.breathTotalCount,
                        (int) m.handOffTime);
                detail.setArrayDataStudentDetailDbbHelper(key, m.compressRate, m.compressCPM, m.compressDepth,
                        m.compressCorrectCount, m.compressTotalCount, m.breathVolume, m.breathCorrectCount, m.breathTotalCount,
                        (int) m.handOffTime, m.compress_rate_array, m.compress_rate_cpm_array, m.compress_max_depth_array,
                        m.compress_recoil_depth_array, m.breath_volume_array);
                detail.setGraphArray(m.compress_graph_array, m.breath_graph_array);
                manager.getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(detail);
            }
            // Callers pass this key to detailRowCount to check that one detail row exists per
            // cycle.
            return key;
        });
    }

    /** The saved results as the Data tab reads them: "key name" per main row, newest first. */
    static List<String> mainRows(Context context) throws Exception {
        return offMainThread(() -> {
            List<String> rows = new ArrayList<>();
            for (StudentMainDbHelper row : StudentDataManager.getInstance(context).getStudentMainRoomDb().studentMainDao().getAllStudentMainDb()) {
                // Each row reads as key, a space, then the student name, such as "7 Student".
                rows.add(row.key + " " + row.student_name);
            }
            return rows;
        });
    }

    /**
     * Counts the detail rows stored under a main row key, which save writes as one per cycle.
     */
    static int detailRowCount(Context context, int key) throws Exception {
        return offMainThread(() -> StudentDataManager.getInstance(context).getStudentDetailRoomDb().studentDetailDao()
                .getAllStudentDetailDb(key).size());
    }

    /** Room refuses the main thread, which a Robolectric test runs on. */
    private static <T> T offMainThread(Callable<T> work) throws Exception {
        // A new single-thread executor per call; get blocks the test until the work ends and
        // rethrows its failure wrapped in an ExecutionException. shutdown in finally lets the
        // thread end either way.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }
}
