package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRResult;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.StudentResultCycleDataModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.ArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.VerticalCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDataManager;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;

public class CprTrainingSlotFragment extends Fragment {
    public BleDeviceInfoModel bleDeviceInfoModel;
    private AoKAlorithm aoKAlorithm;
    public int cprTrainingViewType;
    private SingleArcCanvasView oneArcCanvasView;
    private ArcCanvasView twoArcCanvasView;
    private VerticalCanvasView twoVerticalCanvasView;

    private ViewFlipper viewFlipper;
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;
    private RelativeLayout oneSlotPauseMainLayout;
    private boolean broadCast = false;

    private boolean isBystandard = false;

    private boolean blockDataInput = false;


    private boolean showStudentDetail = false;

    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

    private boolean viewInitState = false;

    /**
     * Stores the layout type and, once the views exist, shows the matching flipper child. Type 1
     * uses child 0, type 2 child 1, type 3 child 2, and any other value child 3. Child 4 is the
     * finished screen and child 5 the paused screen.
     */
    public void setCprTrainingViewType(int cprTrainingViewType) {
        this.cprTrainingViewType = cprTrainingViewType;
        if (viewInitState) {
            // Input is blocked but the slot has not finished, so this is the pause state. Every
            // layout except type 1 shows the pause screen, child 5.
            if (blockDataInput && !hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(5);
                }
            } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(4);
                }

                // Switching layout after the slot has finished reports the end again with key -1,
                // so the listener is not handed a second database key.
                if (iCprTrainingSlotFragment != null)
                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(1, bleDeviceInfoModel.deviceId, -1, null);
            } else {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else if (this.cprTrainingViewType == 2) {
                    // The canvases are reset for the current focus state so the new layout starts
                    // from the right scale for the manikin age.
                    if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
                        if (twoArcCanvasView != null)
                            twoArcCanvasView.initUpdateCompressionCPM(bleDeviceInfoModel.hsManikinAge);
                        if (twoVerticalCanvasView != null)
                            twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        if (twoArcCanvasView != null)
                            twoArcCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
                        if (twoVerticalCanvasView != null)
                            twoVerticalCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
                        if (twoArcCanvasView != null)
                            twoArcCanvasView.initUpdateHandOffTime(bleDeviceInfoModel.hsManikinAge);
                        // During hands-off time the vertical view shows the compression rate, the
                        // same as in the PRESS state.
                        if (twoVerticalCanvasView != null)
                            twoVerticalCanvasView.initUpdateCompressCPM(isBystandard, bleDeviceInfoModel.hsManikinAge);
                    }
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(1);
                } else if (this.cprTrainingViewType == 3) {
                    if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
                        initThreeCompressCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        initThreeBreathCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
                        initThreeHandOffTime();
                    }

                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(2);
                } else {


                    if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
                        initSixCompressCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        initSixBreathCPM();
                    } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
                        initSixHandOffTime();
                    }

                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(3);
                }
            }
        }

    }

    /**
     * Reports false while no algorithm exists, whatever the state is.
     */
    public boolean checkSlotEnd() {
        if (aoKAlorithm != null) return hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH);
        else return false;
    }

    /**
     * Ends the slot. Data input is blocked first so nothing new reaches the algorithm while it is
     * finishing and its result is being saved.
     */
    public void endSlot() {
        blockDataInput = true;
        aoKAlorithm.setState(HSCPRAlgorithmFocusingState.FINISH);
        HSCPRResult hscprResult = aoKAlorithm.finish(getActivity());
        StudentMainDbHelper studentMainDbHelper = aoKAlorithm.getStudentMainDbHelper(getActivity(), bleDeviceInfoModel);

        // The state becomes FINISH only once saving completes, in onPostExecute, so checkSlotEnd
        // keeps returning false while the save is running.
        if (hscprResult != null && studentMainDbHelper != null) {
            SaveStudentMainDataTask saveStudentMainDataTask = new SaveStudentMainDataTask(hscprResult, studentMainDbHelper);
            saveStudentMainDataTask.execute();
        } else {
            // Nothing to save, so the slot is finished at once and the callback gets -1 in place
            // of a database key.
            hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.FINISH;
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(1, bleDeviceInfoModel.deviceId, -1, null);
        }

        initOneFinishCPR();

        // Child 4 is the finished screen. While the student detail is shown, the flipper stays on
        // child 0.
        if (!showStudentDetail) viewFlipper.setDisplayedChild(4);
        if (iCprTrainingSlotFragment != null)
            iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, 3);
    }

    /**
     * Only acts while a listener is attached. It switches to the single-slot view, child 0, and
     * marks that the detail is showing.
     */
    public void slotChoose() {
        if (iCprTrainingSlotFragment != null) {
            showStudentDetail = true;
            viewFlipper.setDisplayedChild(0);

            // In layout type 2 the breath target nodes are carried over to the single arc view so
            // it shows the same targets.
            if (cprTrainingViewType == 2) {
                oneArcCanvasView.setArcTargetBreathNodeArrayList(twoArcCanvasView.getArcTargetBreathNodeArrayList());
            }
            iCprTrainingSlotFragment.iCprTrainingSlotFragment(2, bleDeviceInfoModel.deviceId, 0, null);
        }
    }

    private boolean restartShowDetail = false;

    public void restartSlotChoose() {
        restartShowDetail = true;
    }

    /**
     * Leaves the detail view and restores the screen for the current state, using the same child
     * numbers as setCprTrainingViewType.
     */
    public void recoverSlot() {
        showStudentDetail = false;
        if (viewInitState) {
            if (blockDataInput && !hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                // Makes the pause overlay visible again, since the slot is still paused.
                if (oneSlotPauseMainLayout != null)
                    oneSlotPauseMainLayout.setVisibility(RelativeLayout.VISIBLE);
                if (viewFlipper != null) {
                    if (cprTrainingViewType == 1) {
                        viewFlipper.setDisplayedChild(0);
                    } else {
                        viewFlipper.setDisplayedChild(5);
                    }
                }
            } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)) {
                if (cprTrainingViewType == 1) {
                    initOneFinishCPR();
                } else {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(4);
                }
            } else {
                if (this.cprTrainingViewType == 1) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(0);
                } else if (this.cprTrainingViewType == 2) {
                    if (viewFlipper != null)
                        viewFlipper.setDisplayedChild(1);
                    // Copies the breath target nodes back from the single arc view, the reverse of
                    // the copy made in slotChoose.
                    if (twoArcCanvasView != null)
                        twoArcCanvasView.setArcTargetBreathNodeArrayList(oneArcCanvasView.getArcTargetBreathNodeArrayList());
                } else if (this.cprTrainingViewType == 3) {
                    if (viewFlipper != null) {
                        viewFlipper.setDisplayedChild(2);
                    }
                } else {
                    if (viewFlipper != null) {
                        viewFlipper.setDisplayedChild(3);
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag keeps the receiver from being registered twice across repeated resumes without
        // a pause in between.
        if (!broadCast) {
            getActivity().registerReceiver(broadcastReceiver, gattUpdateIntentFilter(bleDeviceInfoModel));
            broadCast = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only what onResume registered. Without the flag, a second call would fail
        // because the receiver is no longer registered.
        if (broadCast) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadCast = false;
        }
    }








    /**
     * Saves one main record and then one detail record per result cycle, off the UI thread, with a
     * blocking spinner shown meanwhile.
     */
    class SaveStudentMainDataTask extends AsyncTask<Void, Void, Void> {
        private int mainDbKey;
        private HSCPRResult hscprResult;
        private StudentMainDbHelper studentMainDbHelper;
        /**
         * The dialog is built when the task is created, so the fragment must be attached to an
         * activity at that moment.
         */
        private ProgressDialog asyncDialog = new ProgressDialog(getActivity());






        public SaveStudentMainDataTask(HSCPRResult hscprResult, StudentMainDbHelper studentMainDbHelper) {
            this.hscprResult = hscprResult;
            this.studentMainDbHelper = studentMainDbHelper;
        }

        @Override
        protected void onPreExecute() {
            //progress dialog 보여주기
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            //show dialog
            asyncDialog.setMessage(getString(R.string.wait));
            // The spinner stays up until onPostExecute dismisses it.
            asyncDialog.show();


        }

        @Override
        protected Void doInBackground(Void... params) {

            // The main row is inserted first because its generated key links every detail row to
            // it. The returned long is narrowed to an int.
            mainDbKey = (int) StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().insertStudentMainDb(studentMainDbHelper);

            ArrayList<StudentResultCycleDataModel> studentResultCycleDataModel = hscprResult.getStudentResultCylceDataModel(bleDeviceInfoModel.hsManikinAge);

            for (int i = 0; i < studentResultCycleDataModel.size(); i++) {
                // handOffTime is truncated to an int before it is stored. For example, 3.9 becomes
                // 3.
                StudentDetailDbbHelper studentDetailDbbHelper = new StudentDetailDbbHelper(mainDbKey, studentResultCycleDataModel.get(i).compressRate, studentResultCycleDataModel.get(i).compressCPM, studentResultCycleDataModel.get(i).compressDepth, studentResultCycleDataModel.get(i).compressCorrectCount, studentResultCycleDataModel.get(i).compressTotalCount, studentResultCycleDataModel.get(i).breathVolume, studentResultCycleDataModel.get(i).breathCorrectCount, studentResultCycleDataModel.get(i).breathTotalCount, (int) studentResultCycleDataModel.get(i).handOffTime);
                studentDetailDbbHelper.setArrayDataStudentDetailDbbHelper(mainDbKey, studentResultCycleDataModel.get(i).compressRate, studentResultCycleDataModel.get(i).compressCPM, studentResultCycleDataModel.get(i).compressDepth, studentResultCycleDataModel.get(i).compressCorrectCount, studentResultCycleDataModel.get(i).compressTotalCount, studentResultCycleDataModel.get(i).breathVolume, studentResultCycleDataModel.get(i).breathCorrectCount, studentResultCycleDataModel.get(i).breathTotalCount, (int) studentResultCycleDataModel.get(i).handOffTime, studentResultCycleDataModel.get(i).compress_rate_array, studentResultCycleDataModel.get(i).compress_rate_cpm_array, studentResultCycleDataModel.get(i).compress_max_depth_array, studentResultCycleDataModel.get(i).compress_recoil_depth_array, studentResultCycleDataModel.get(i).breath_volume_array);

                // The graph arrays are attached after construction, before the row is inserted.
                studentDetailDbbHelper.setGraphArray(studentResultCycleDataModel.get(i).compress_graph_array, studentResultCycleDataModel.get(i).breath_graph_array);
                StudentDataManager.getInstance(getActivity()).getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(studentDetailDbbHelper);

            }

            // The log line lets the saved key be traced. It is logged even when there were no
            // detail rows.
            Log.i("DataBaseKey", mainDbKey + " Key");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            asyncDialog.dismiss();

            // The slot only counts as finished here, after both inserts have returned. Listeners
            // get the real key together with the main record.
            hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.FINISH;
            if (iCprTrainingSlotFragment != null)
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(1, bleDeviceInfoModel.deviceId, mainDbKey, studentMainDbHelper);
        }
    }

    /**
     * Callbacks to the host. The index is the device id of the slot. In the four-argument form,
     * result is the saved main key, -1 when nothing was saved, or 0 from slotChoose.
     */
    public interface ICprTrainingSlotFragment {
        public void iCprTrainingSlotFragment(int type, int index);

        public void iCprTrainingSlotFragment(int type, int index, int result, StudentMainDbHelper studentMainDbHelper);

        public void iCprTrainingSlotLedFeedbackFragment(int type, int index);

        public void iCprTrainingSlotLedFeedbackFragment(int type, int index, int result);
    }

}
